/*
 * Folds the index settings of a model schema into its JSON path entries, stores a new schema row,
 * and collects intent paths for cascading indexes. handleMetadataIndex turns a comma list of
 * simple paths into "/path/" keys. It creates or updates a JsonPathInfo for each key through the
 * caller's SetIndexFunction, then writes the result back into the schema's path-to-schema map.
 * saveModelToDB inserts the schema, and after a failed insert it falls back to a record already
 * stored. handleMetadataNodeIntentIndex fills the related-intent list that
 * ModelSpecialIndexHelperSuper.alterNodeIntentIndexFields later turns into columns.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.model;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplIntentIndexJsonPath;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexHandleInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexMode;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.JsonPathInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelSchema;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelSpecialIndexConfig;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ModelSchema管理的helper类抽象对外函数，供子类使用
 *
 */
@SuppressWarnings("squid:S2629")
public class ModelSchemaMgrSuper extends ModelSchemaMgrHelper {
    /**
     * Logger instance.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ModelSchemaMgrHelper.class);

    private static final char CHAR_SEPARATOR = '/';

    private static final String TOKEN_SEPARATOR = ",";


    void handleMetadataIndex(ModelSchema modelSchema, IndexHandleInfo indexHandleInfo,
        ModelSpecialIndexConfig specialIndexConfig, String nodeType, boolean isUpgrade) throws ServiceException {
        final String indexMetadataValue = indexHandleInfo.getIndexMetadataValue();
        // A null or empty value returns at once, so the schema keeps its current index settings
        // rather than having them cleared.
        if (StringUtils.isEmpty(indexMetadataValue)) {
            // 如果字段空，不更新索引配置
            return;
        }
        final SetIndexFunction modifyAction = indexHandleInfo.getModifyFunction();
        // All spaces are removed before splitting. For example, "a, b/c" becomes "a,b/c", which
        // gives the tokens "a" and "b/c" and the keys "/a/" and "/b/c/". An empty token, as in
        // "a,,b", still yields the key "//".
        final String newMetadataValue = indexMetadataValue.replace(" ", "");
        for (String simpleJsonPath : newMetadataValue.split(TOKEN_SEPARATOR)) {
            final String fullJsonPath = String.valueOf(CHAR_SEPARATOR) + simpleJsonPath + CHAR_SEPARATOR;
            // Keys always carry a leading and a trailing '/', so a lookup only matches entries
            // stored in that same wrapped form.
            JsonPathInfo jsonPathInfo = modelSchema.getByJsonPath(fullJsonPath);
            if (Objects.isNull(jsonPathInfo)) {
                jsonPathInfo = new JsonPathInfo();
                jsonPathInfo.setJsonPath(fullJsonPath);
                // For a new entry the modify function runs first and buildBasicJsonPathInfo runs
                // after it. Both receive the same object before it is registered under the key.
                modifyAction.apply(jsonPathInfo, nodeType, specialIndexConfig, modelSchema.getSpecialIndexTable());
                //不存在配置一个新的
                buildBasicJsonPathInfo(jsonPathInfo, nodeType, simpleJsonPath, isUpgrade);
                modelSchema.addJsonPathInfo(fullJsonPath, jsonPathInfo);
            } else {
                //存在更新内容
                modifyAction.apply(jsonPathInfo, nodeType, specialIndexConfig, modelSchema.getSpecialIndexTable());
            }
            // Runs for new and existing entries alike, so the schema's path-to-schema map always
            // reflects the JsonPathInfo as changed by the modify function.
            modelSchema.updateJsonPathSchema(fullJsonPath, jsonPathInfo.getJsonPathSchema());
        }
    }

    /**
     * save to db
     *
     * @param serviceType        serviceType
     * @param serviceTypeVersion serviceTypeVersion
     * @param nodeType           nodeType
     * @param modelSchema        modelSchema
     * @return modelSchema
     */
    ModelSchema saveModelToDB(String serviceType, String serviceTypeVersion, String nodeType,
        ModelSchema modelSchema) throws ServiceException {
        LOGGER.warn("null dbModelSchema so insert {},{},{},{}", serviceType, serviceTypeVersion, nodeType, modelSchema);
        try {
            LOGGER.warn("Add modelSchema data {}.", JsonUtil.toJson(modelSchema));
            // The schema is inserted as a one-element batch. On success the same object passed in
            // is returned.
            getModelDao().insert(Collections.singletonList(modelSchema));
            return modelSchema;
        } catch (ServiceException e) {
            // After a failed insert, the record is read back by service type, version and node
            // type. If one is found, it is returned in place of the caller's object, so callers
            // must use the return value.
            ModelSchema newModelSchema = getModelSchema(serviceType, serviceTypeVersion, nodeType);
            if (Objects.nonNull(newModelSchema)) {
                // 插入失败但数据库中已存在，直接返回已有记录
                LOGGER.warn("dbModelSchema already exist. {},{},{},{}",
                    serviceType, serviceTypeVersion, nodeType, newModelSchema);
                return newModelSchema;
            }
            LOGGER.error("dbModelSchema insert failed. {},{},{}", serviceType, serviceTypeVersion, nodeType);
            // Reached only when the insert failed and nothing is stored under those three keys.
            // The original ServiceException is replaced by an OPERATE_DB_FAILED error.
            throw new InnerServiceException(ExceptionErrorCode.OPERATE_DB_FAILED,
                new String[] {"save template to database error"});
        }
    }

    /**
     * 解析节点级联索引Intent的属性索引
     *
     * @param modelSchema 模板json
     */
    void handleMetadataNodeIntentIndex(ModelSchema modelSchema, List<String> indexL2FromIntents)
        throws ServiceException {
        if (CollectionUtils.isEmpty(indexL2FromIntents)) {
            return;
        }
        // Without a special index table on the schema there is no table to hold intent index
        // columns, so the list is left untouched.
        if (StringUtils.isEmpty(modelSchema.getSpecialIndexTable())) {
            return;
        }
        for (String fullJsonPath : indexL2FromIntents) {
            // Each entry is resolved to its stored root-model JsonPathInfo. Paths with no stored
            // entry are logged and skipped instead of failing the whole call.
            JsonPathInfo intentJsonPathInfo = getRootModelJsonPath(fullJsonPath);
            if (null == intentJsonPathInfo) {
                LOGGER.warn("intent jsonPath not exist in db. jsonPath: {}", fullJsonPath);
                continue;
            }
            // Only paths that already have a special index field name and use the NORMALINDEXL2
            // mode are copied. Their path, indexed type and field name are carried into an
            // ImplIntentIndexJsonPath.
            if (!StringUtils.isEmpty(intentJsonPathInfo.getSpecialIndexFieldName())
                && (intentJsonPathInfo.getIndexMode() == IndexMode.NORMALINDEXL2.getValue())) {
                ImplIntentIndexJsonPath intentIndexJsonPath = new ImplIntentIndexJsonPath();
                intentIndexJsonPath.setJsonPath(intentJsonPathInfo.getJsonPath());
                intentIndexJsonPath.setIndexedType(intentJsonPathInfo.getJudgeIsIndexed());
                intentIndexJsonPath.setSpecialIndexFieldName(intentJsonPathInfo.getSpecialIndexFieldName());
                modelSchema.addRelatedIntentIndexL2(intentIndexJsonPath);
            } else {
                LOGGER.warn("intent jsonPath is not special index. jsonPath: {}", fullJsonPath);
            }
        }
    }


}
