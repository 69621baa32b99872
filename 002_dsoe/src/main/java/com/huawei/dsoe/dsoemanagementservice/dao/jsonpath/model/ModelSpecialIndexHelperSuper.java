/*
 * Adds the special index columns that a parsed model schema needs to the tables that hold them. A
 * non-null node type sends the work to the node's own special index table. It adds a column for
 * every JSON path with a special index field name, then does the same for each related intent
 * index path and records that path's mapping row. A null node type sends each such field to both
 * the committed and the uncommitted intent tables of the service DAO. Every add tolerates failure
 * when a follow-up check shows the column or row already exists, so a repeat run over the same
 * schema succeeds.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.model;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplIntentSpecialIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplSpecialIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceSpecialIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplIntentIndexJsonPath;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IsIndexed;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.JsonPathInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelSchema;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.SpecialIndexField;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.SpecialIndexType;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.exception.BusinessThreadLocal;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * special index table update
 *
 */
@SuppressWarnings("squid:S2629")
public final class ModelSpecialIndexHelperSuper {
    /**
     * Logger instance.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ModelSpecialIndexHelperSuper.class);

    private ModelSpecialIndexHelperSuper() {
    }

    /**
     * Node type null versus non-null picks between the service-level and the node-level tables. No
     * other input affects the choice.
     */
    public static void alterTableFields(ModelSchema modelSchema, String nodeType) throws ServiceException {
        if (nodeType != null) {
            alterNodeTableFields(nodeType, modelSchema);
        } else {
            alterServiceTableFields(modelSchema);
        }
    }

    private static void alterServiceTableFields(ModelSchema modelSchema) throws ServiceException {
        for (JsonPathInfo jsonPathInfo : modelSchema.getJsonPathInfoList()) {
            if (StringUtils.isNotEmpty(jsonPathInfo.getSpecialIndexFieldName())) {
                // The field gets a name, index type and statistics flag but no table name. The
                // target table is chosen by the SpecialIndexType passed to addField.
                SpecialIndexField field = new SpecialIndexField();
                field.setFieldName(jsonPathInfo.getSpecialIndexFieldName());
                field.setIndexType(IsIndexed.fromValue(jsonPathInfo.getJudgeIsIndexed()));
                field.setStatisticsField(jsonPathInfo.isStatisticsField());
                try {
                    LOGGER.warn("Add Node nodeType null jsonPath {} Field {} Table {} IndexType {}.",
                        jsonPathInfo.getJsonPath(), field.getFieldName(), field.getTableName(), field.getIndexType());
                    getServiceSpecialIndexDao().addField(field, SpecialIndexType.SPECIAL_INDEX_INTENT);
                } catch (ServiceException e) {
                    // A failed add is accepted if the column now exists, for example from an
                    // earlier run or a concurrent one. Otherwise it turns into a
                    // MODELSHCEMA_PARSE_ERROR.
                    if (!getServiceSpecialIndexDao().isFieldExist(jsonPathInfo.getSpecialIndexFieldName(), SpecialIndexType.SPECIAL_INDEX_INTENT)) {
                        LOGGER.error("alterServiceTableFields error, field name {}", field.getFieldName());
                        throw new BadReqException(ExceptionErrorCode.MODELSHCEMA_PARSE_ERROR,
                            new String[] {BusinessThreadLocal.getPackageNameLocal(), "alterServiceTableFields error"});
                    }
                }
                try {
                    LOGGER.warn("Add Node nodeType null jsonPath {} Field {} Table {} IndexType {}.",
                        jsonPathInfo.getJsonPath(), field.getFieldName(), field.getTableName(), field.getIndexType());
                    // The same field is added a second time, to the uncommitted intent table, with
                    // the same rule that failure is accepted if the field exists.
                    getServiceSpecialIndexDao().addField(field, SpecialIndexType.SPECIAL_INDEX_INTENT_UNCOMMITTED);
                } catch (ServiceException e) {
                    if (!getServiceSpecialIndexDao().isFieldExist(jsonPathInfo.getSpecialIndexFieldName(), SpecialIndexType.SPECIAL_INDEX_INTENT_UNCOMMITTED)) {
                        LOGGER.error("alterServiceTableFields uncommitted error, field name {}", field.getFieldName());
                        throw new BadReqException(ExceptionErrorCode.MODELSHCEMA_PARSE_ERROR,
                            new String[] {BusinessThreadLocal.getPackageNameLocal(), "alterServiceTableFields uncommitted error"});
                    }

                }
            }
        }
    }

    private static void alterNodeTableFields(String nodeType, ModelSchema modelSchema) throws ServiceException {
        for (JsonPathInfo jsonPathInfo : modelSchema.getJsonPathInfoList()) {
            if (StringUtils.isNotEmpty(jsonPathInfo.getSpecialIndexFieldName())) {
                SpecialIndexField field = new SpecialIndexField();
                // The table name copied from the JSON path entry is only shown in the logs. The
                // column is actually added to the schema's own special index table, passed as the
                // second argument.
                field.setTableName(jsonPathInfo.getSpecialIndexTable());
                field.setFieldName(jsonPathInfo.getSpecialIndexFieldName());
                field.setIndexType(IsIndexed.fromValue(jsonPathInfo.getJudgeIsIndexed()));
                try {
                    LOGGER.warn("Add Node nodeType {} jsonPath {} Field {} Table {} IndexType {}.",
                        nodeType, jsonPathInfo.getJsonPath(), field.getFieldName(), field.getTableName(), field.getIndexType());
                    getImplSpecialIndexDao().addField(field, modelSchema.getSpecialIndexTable());
                } catch (ServiceException e) {
                    LOGGER.warn("Add Node nodeType {} jsonPath {} Field {} Table {} IndexType {}.",
                        nodeType, jsonPathInfo.getJsonPath(), field.getFieldName(), field.getTableName(), field.getIndexType());
                    // The existence check uses the schema's table and the entry's field name. Only
                    // a missing column after a failed add aborts the parse.
                    if (!getImplSpecialIndexDao().isFieldExist(modelSchema.getSpecialIndexTable(), jsonPathInfo.getSpecialIndexFieldName())) {
                        LOGGER.error("alterNodeTableFields error table name {}, field name {}", modelSchema.getSpecialIndexTable(), field.getFieldName());
                        throw new BadReqException(ExceptionErrorCode.MODELSHCEMA_PARSE_ERROR,
                            new String[] {BusinessThreadLocal.getPackageNameLocal(), "alterNodeTableFields error"});
                    }
                }
            }
        }
        // Runs after every plain path column has been added, using the list filled by
        // ModelSchemaMgrSuper.handleMetadataNodeIntentIndex. An empty list adds nothing.
        alterNodeIntentIndexFields(nodeType, modelSchema);
    }

    private static void alterNodeIntentIndexFields(String nodeType, ModelSchema modelSchema) throws ServiceException {
        // Each related intent path needs two things in the node's special index table: a column
        // named by its special index field name, and a mapping row from that field to the intent
        // JSON path.
        for (ImplIntentIndexJsonPath intentIndexJsonPath : modelSchema.getRelatedIntentIndexL2List()) {
            SpecialIndexField field = new SpecialIndexField();
            field.setFieldName(intentIndexJsonPath.getSpecialIndexFieldName());
            field.setIndexType(IsIndexed.fromValue(intentIndexJsonPath.getIndexedType()));
            try {
                LOGGER.warn("Add NodeIntentIndexField nodeType {} jsonPath {} Field {} Table {} IndexType {}.",
                    nodeType, intentIndexJsonPath.getJsonPath(), field.getFieldName(), field.getTableName(), field.getIndexType());
                // Adds the column to the schema's special index table, with the same rule that
                // failure is accepted if the column then exists.
                getImplSpecialIndexDao().addField(field, modelSchema.getSpecialIndexTable());
            } catch (ServiceException e) {
                if (!getImplSpecialIndexDao().isFieldExist(modelSchema.getSpecialIndexTable(), intentIndexJsonPath.getSpecialIndexFieldName())) {
                    LOGGER.error("alterNodeIntentIndexFields for intentIndex error table name {}, field name {}", modelSchema.getSpecialIndexTable(), field.getFieldName());
                    throw new BadReqException(ExceptionErrorCode.MODELSHCEMA_PARSE_ERROR,
                        new String[] {BusinessThreadLocal.getPackageNameLocal(), "alterNodeIntentIndexFields error"});
                }
            }
            try {
                // The mapping row is inserted only when none exists for this table and field. A
                // repeat run therefore never writes a duplicate.
                if (!getImplIntentSpecialIndexDao().exists(modelSchema.getSpecialIndexTable(), intentIndexJsonPath.getSpecialIndexFieldName())) {
                    LOGGER.warn("Add ImplIntentIndexField nodeType {} jsonPath {} Field {} Table {} IndexType {}.",
                        nodeType, intentIndexJsonPath.getJsonPath(), field.getFieldName(), field.getTableName(), field.getIndexType());
                    getImplIntentSpecialIndexDao().insert(modelSchema.getSpecialIndexTable(),
                        intentIndexJsonPath.getSpecialIndexFieldName(), intentIndexJsonPath.getJsonPath());
                }
            } catch (ServiceException e) {
                // An insert that failed but left a row in place, for example one written
                // concurrently, is treated as success. Only a still-missing row raises
                // MODELSHCEMA_PARSE_ERROR.
                if (!getImplIntentSpecialIndexDao().exists(modelSchema.getSpecialIndexTable(), intentIndexJsonPath.getSpecialIndexFieldName())) {
                    LOGGER.error("alterNodeIntentIndexFields for intentIndex insert error table name {}, field name {}",
                        modelSchema.getSpecialIndexTable(), intentIndexJsonPath.getSpecialIndexFieldName());
                    throw new BadReqException(ExceptionErrorCode.MODELSHCEMA_PARSE_ERROR,
                        new String[] {BusinessThreadLocal.getPackageNameLocal(), "alterNodeIntentIndexFields error"});
                }
            }
        }
    }


    private static ServiceSpecialIndexDao getServiceSpecialIndexDao() {
        return SpringContextUtil.getBean(ServiceSpecialIndexDao.class);
    }

    private static ImplSpecialIndexDao getImplSpecialIndexDao() {
        return SpringContextUtil.getBean(ImplSpecialIndexDao.class);
    }

    private static ImplIntentSpecialIndexDao getImplIntentSpecialIndexDao() {
        return SpringContextUtil.getBean(ImplIntentSpecialIndexDao.class);
    }

}
