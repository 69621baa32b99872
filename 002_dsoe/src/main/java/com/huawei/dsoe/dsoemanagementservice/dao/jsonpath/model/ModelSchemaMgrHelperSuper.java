/*
 * Shared helpers for the model schema cache. They read a package's category from its service
 * description and turn comma-separated metadata strings into sets of wrapped paths or into
 * per-path changes on a schema. They also derive attribute names and cache keys, decide when and
 * how a stored path record takes new special index settings, and look up the two DAOs from the
 * Spring context.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.ModelDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ModelJsonPathDao;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.JsonPathInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.Metadata;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelJsonPath;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelSchema;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelSpecialIndexConfig;
import com.huawei.dsoe.dsoemanagementservice.dao.util.JsonNodeUtil;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/*
 * The super class of ModelSchemaMgrHelper
 */

public class ModelSchemaMgrHelperSuper {

    /**
     * service Desc
     */
    private static final String SERVICE_DESC = "service.desc";

    /**
     * 类别属性在服务描述文件中对应的键
     */
    private static final String CATEGORY_ATTR_IN_SERVICE_DESC = "type";

    /**
     * 服务描述文件中，类别属性对应的字符串最大长度
     */
    private static final int SERVICE_DESC_TYPE_LENGTH = 64;

    private static final String TOKEN_SEPARATOR = ",";

    private static final char CHAR_SEPARATOR = '/';

    private static final String SECOND_SEPARATOR = "::";

    /**
     * The package name is built from type and version, then "service.desc" is loaded and parsed as
     * JSON. An IOException becomes BadReqException carrying the package name.
     */
    protected String getCategory(String serviceType, String serviceTypeVersion) throws ServiceException {
        String packageName = ServiceTypeParser.buildPackageName(serviceType, serviceTypeVersion);
        try {
            String serviceDesc = IESCatalogLoaderUnite.getInstance().loadFile(packageName, SERVICE_DESC);
            JsonNode serviceDescNode = JsonUtil.toJsonNode(serviceDesc);
            return getCategoryFromServiceDesc(packageName, serviceDescNode);
        } catch (IOException e) {
            throw new BadReqException(ExceptionErrorCode.MODELSHCEMA_PARSE_ERROR, packageName, "parse desc file error");
        }
    }

    /**
     * get type in service description.
     *
     * @param packageName    the package name
     * @param serviceDescNode   the json node of service description
     * @return the type value in service desc
     * @throws BadReqException in the case of bad request
     */
    private String getCategoryFromServiceDesc(String packageName, JsonNode serviceDescNode) throws BadReqException {
        // Checked in this order: a missing "type" key, then a blank value, then more than 64
        // characters. A 64-character value passes and a 65-character value is rejected.
        JsonNode type = serviceDescNode.get(CATEGORY_ATTR_IN_SERVICE_DESC);
        if (JsonNodeUtil.isNodeNotExist(type)) {
            throw new BadReqException(ExceptionErrorCode.PACKAGE_SERVICE_DESC_NONE_TYPE, packageName);
        }
        String category = type.asText();
        if (StringUtils.isBlank(category)) {
            throw new BadReqException(ExceptionErrorCode.PACKAGE_SERVICE_DESC_EMPTY_TYPE, packageName);
        }
        if (StringUtils.length(category) > SERVICE_DESC_TYPE_LENGTH) {
            throw new BadReqException(ExceptionErrorCode.PKG_SRV_DESC_TYPE_MAX_64, packageName);
        }
        return category;
    }

    /**
     * 解析元数据特殊索引配置
     */
    void parseSpecialIndexConfig(Metadata metadata, ModelSpecialIndexConfig specialIndexConfig) {
        String specialIndexStr = metadata.getSpecialIndex();
        if (StringUtils.isNotEmpty(specialIndexStr)) {
            String newSpecialIndexStr = specialIndexStr.replace(" ", "");
            List<String> specialIndexList = Arrays.asList(newSpecialIndexStr.split(TOKEN_SEPARATOR));
            specialIndexList.forEach(e -> {
                specialIndexConfig.getIndexL2().add(CHAR_SEPARATOR + e + CHAR_SEPARATOR);
            });
        }
        String fastStatSpecialIndexStr = metadata.getFastStatisticsSpecialIndex();
        if (StringUtils.isNotEmpty(fastStatSpecialIndexStr)) {
            String newFastStatSpecialIndexStr = fastStatSpecialIndexStr.replace(" ", "");
            List<String> fastStatSpecialIndexList = Arrays.asList(newFastStatSpecialIndexStr.split(TOKEN_SEPARATOR));
            fastStatSpecialIndexList.forEach(e -> {
                specialIndexConfig.getFastStatisticsIndexL2().add(CHAR_SEPARATOR + e + CHAR_SEPARATOR);
            });
        }
        String  indexListWithSort = metadata.getIndexListWithSort();
        if (StringUtils.isNotEmpty(indexListWithSort)) {
            String newIndexListWithSortStr = indexListWithSort.replace(" ", "");
            List<String> indexListWithSorts = Arrays.asList(newIndexListWithSortStr.split(TOKEN_SEPARATOR));
            indexListWithSorts.forEach(e ->
                    specialIndexConfig.getIndexListWithSort().add(CHAR_SEPARATOR + e + CHAR_SEPARATOR));
        }

        String indexL2FromIntent = metadata.getIndexL2FromIntent();
        if (StringUtils.isNotEmpty(indexL2FromIntent)) {
            String newIndexL2FromIntentStr = indexL2FromIntent.replace(" ", "");
            List<String> indexL2FromIntents = Arrays.asList(newIndexL2FromIntentStr.split(TOKEN_SEPARATOR));
            indexL2FromIntents.forEach(e ->
                    specialIndexConfig.getIndexL2FromIntent().add(CHAR_SEPARATOR + e + CHAR_SEPARATOR));
        }
    }

    /**
     * A value such as "a/b::x, c::y" is split on commas with tokens trimmed and empties dropped,
     * then each token is split on "::". Part 0 is the path, wrapped as "/a/b/". A path missing
     * from the schema gets a new info with a fresh id, built locally without a data layer query.
     * The action gets the whole split array and its return value is ignored, so it must change the
     * info in place. The schema's path entry is then refreshed from it.
     */
    void handleMetadata(ModelSchema modelSchema,
                               String metadataValue,
                               BiFunction<JsonPathInfo, String[], JsonPathInfo> modifyAction) {
        if (StringUtils.isNotBlank(metadataValue)) {
            Splitter.on(TOKEN_SEPARATOR).trimResults().omitEmptyStrings().split(metadataValue).forEach(e -> {
                String[] metadataValueList = e.split(SECOND_SEPARATOR);
                String fullJsonPath = CHAR_SEPARATOR + metadataValueList[0] + CHAR_SEPARATOR;
                JsonPathInfo jsonPathInfo = modelSchema.getByJsonPath(fullJsonPath);
                if (Objects.isNull(jsonPathInfo)) {
                    // jsonPathInfo 为空 则需要去在表中进行查找对比
                    jsonPathInfo = buildBasicJsonPathInfo(metadataValueList[0]);
                    modelSchema.addJsonPathInfo(fullJsonPath, jsonPathInfo);
                }
                modifyAction.apply(jsonPathInfo, metadataValueList);
                modelSchema.updateJsonPathSchema(fullJsonPath, jsonPathInfo.getJsonPathSchema());
            });
        }
        new File("filePath").listFiles();
    }

    /**
     * Uses the unwrapped path for the attribute name, so "a/b" gives attrName "b" while jsonPath
     * is "/a/b/".
     */
    private JsonPathInfo buildBasicJsonPathInfo(final String jsonPath) {
        JsonPathInfo jsonPathInfo = new JsonPathInfo();
        jsonPathInfo.setJsonPath(CHAR_SEPARATOR + jsonPath + CHAR_SEPARATOR);
        jsonPathInfo.setJsonPathId(UUIDUtils.createUuid());
        buildAttributeName(jsonPathInfo, jsonPath);
        return jsonPathInfo;
    }

    /**
     * The split keeps empty segments, so the result is the text after the last '/'. "a/b" gives
     * "b", and a trailing slash as in "a/b/" gives "".
     */
    void buildAttributeName(JsonPathInfo jsonPathInfo, final String jsonPath) {
        List<String> pathList = Lists.newArrayList();
        Splitter.on(CHAR_SEPARATOR).split(jsonPath).forEach(e -> {
            pathList.add(e);
        });
        String attrName = jsonPath;
        if (CollectionUtils.isNotEmpty(pathList)) {
            attrName = pathList.get(pathList.size() - 1);
        }
        jsonPathInfo.setAttrName(attrName);
    }

    /**
     * Joins the three parts with "_", so a null part appears as "null" in the key.
     */
    String constructModelSchemaKey(final String serviceType, final String serviceTypeVersion, final String nodeType) {
        return serviceType + "_" + serviceTypeVersion + "_" + nodeType;
    }

    boolean needUpgradeSpecialIndex(JsonPathInfo jsonPathInfo, JsonPathInfo curJsonPathInfo, boolean isUpgrade) {
        //非升级逻辑 不需要更新特殊索引
        if (!isUpgrade) {
            return false;
        }
        // True only when the caller brings a special index field name and the stored record has
        // none, so existing special index settings are never replaced.
        return StringUtils.isNotEmpty(jsonPathInfo.getSpecialIndexFieldName()) &&
                StringUtils.isEmpty(curJsonPathInfo.getSpecialIndexFieldName());
    }

    /**
     * Writes the caller's special index settings onto curJsonPathInfo, which may be the same
     * object held in the path cache, so the cache reflects the change. It then persists the change
     * while keeping the stored id, path and index type.
     */
    void upgradeSpecialIndex(JsonPathInfo jsonPathInfo, JsonPathInfo curJsonPathInfo,
                             final String nodeType) throws ServiceException {
        curJsonPathInfo.setSpecialIndexTable(jsonPathInfo.getSpecialIndexTable());
        curJsonPathInfo.setSpecialIndexFieldName(jsonPathInfo.getSpecialIndexFieldName());
        curJsonPathInfo.setIndexMode(jsonPathInfo.getIndexMode());
        curJsonPathInfo.setStatisticsField(jsonPathInfo.isStatisticsField());
        ModelJsonPath modelJsonPath = new ModelJsonPath()
                .setNodeType(nodeType)
                .setJsonPath(curJsonPathInfo.getJsonPath())
                .setJsonPathId(curJsonPathInfo.getJsonPathId())
                .setIndexType(curJsonPathInfo.getJudgeIsIndexed())
                .setSpecialIndexTable(curJsonPathInfo.getSpecialIndexTable())
                .setSpecialIndexFieldName(curJsonPathInfo.getSpecialIndexFieldName())
                .setIndexMode(curJsonPathInfo.getIndexMode())
                .setStatisticsField(curJsonPathInfo.isStatisticsField());
        getModelJsonPathDao().updateIndexMode(modelJsonPath);
    }

    /**
     * The bean is fetched from the Spring context on every call; no reference is kept.
     */
    ModelDao getModelDao() {
        return SpringContextUtil.getBean(ModelDao.class);
    }

    ModelJsonPathDao getModelJsonPathDao() {
        return SpringContextUtil.getBean(ModelJsonPathDao.class);
    }
}
