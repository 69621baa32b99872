/*
 * Caches model schemas, JSON path records, special index table names and known special index
 * fields in concurrent maps, loading each from the data layer on a miss. Every load takes the
 * instance lock, checks the map again where a second check is coded, and records the stored
 * special index cache version first through setCacheVersionIfNull. resetSpecialIndexCacheIfExpired
 * compares that recorded version with the stored one and clears all four maps together when they
 * differ. buildBasicJsonPathInfo finds or inserts the record for a path, then copies the stored
 * attributes back into the caller's object.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.dao.field.ServiceFieldUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.helper.ModelJsonPathHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IsIndexed;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.JsonPathInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.JsonPathSchema;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelJsonPath;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelSchema;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.exception.BusinessThreadLocal;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据查询 数据构造并插入数据层
 *
 */

public class ModelSchemaMgrHelper extends ModelSchemaMgrHelperSuper {

    private static final Logger LOGGER = LoggerFactory.getLogger(ModelSchemaMgrHelper.class);

    /**
     * Paths are wrapped on both sides with this character, so "a/b" is stored and looked up as
     * "/a/b/".
     */
    private static final char CHAR_SEPARATOR = '/';

    // json key --> jsonPathInfo
    private volatile Map<String, JsonPathInfo> jsonPathInfoMap = Maps.newConcurrentMap();

    // 加载过的package
    private volatile Map<String, ModelSchema> modelSchemaMap = Maps.newConcurrentMap();

    // 已创建过的特殊索引表字段
    private volatile Map<String, List<String>> specialIndexCreatedMap = Maps.newConcurrentMap();

    // nodeType --> specialIndexTable
    private volatile Map<String, String> specialIndexTableMap = Maps.newConcurrentMap();

    // 特殊索引元数据版本号
    private Long specialIndexCacheVersion;

    /**
     * Only a non-empty table name is cached, so a node type with no table goes to the data layer
     * again on every call.
     */
    public String getAndSaveSpecialIndexTable(final String nodeType) throws ServiceException {
        String specialIndexTable = specialIndexTableMap.get(nodeType);
        if (StringUtils.isNotEmpty(specialIndexTable)) {
            return specialIndexTable;
        }
        // The version is recorded before the query, so a later expiry check compares against the
        // version in force when this entry was loaded.
        synchronized (this) {
            setCacheVersionIfNull();
            specialIndexTable = getModelJsonPathDao().querySpecialIndexTable(nodeType);
            if (StringUtils.isNotEmpty(specialIndexTable)) {
                specialIndexTableMap.put(nodeType, specialIndexTable);
            }
        }
        return specialIndexTable;
    }

    /**
     * Schemas are cached under constructModelSchemaKey, so ("svc", "1.0", "node") becomes
     * "svc_1.0_node". A null result from the data layer is returned but not cached.
     */
    public ModelSchema getModelSchema(final String serviceType, final String serviceTypeVersion, final String nodeType)
            throws ServiceException {
        final String modelSchemaKey = constructModelSchemaKey(serviceType, serviceTypeVersion, nodeType);
        ModelSchema curModelSchema = modelSchemaMap.get(modelSchemaKey);
        if (null != curModelSchema) {
            return curModelSchema;
        }
        synchronized (this) {
            setCacheVersionIfNull();
            // Checked again under the lock because another thread may have loaded and stored the
            // same key while this one waited.
            curModelSchema = modelSchemaMap.get(modelSchemaKey);
            if (null != curModelSchema) {
                return curModelSchema;
            }
            curModelSchema = getModelDao().query(serviceType, serviceTypeVersion, nodeType);
            if (null == curModelSchema) {
                return curModelSchema;
            }
            // When nodeType equals serviceType the schema is the root model, so null is passed and
            // the fill uses root path lookups.
            fillModelSchemaJsonPathInfo(serviceType.equals(nodeType) ? null : nodeType, curModelSchema);
            // Stored only after the fill succeeds, so no reader gets a schema without its path
            // info. A failed fill leaves nothing cached.
            modelSchemaMap.put(modelSchemaKey, curModelSchema);
            return curModelSchema;
        }
    }

    /**
     * Gives every entry of the schema's path map a fresh JsonPathInfo. Entries that are not
     * indexed keep only the schema values. Indexed entries also take compression, special index
     * table and field, index mode and statistics flag from the stored path record. If that record
     * is missing, BadReqException is thrown partway through the loop.
     */
    private void fillModelSchemaJsonPathInfo(final String nodeType,
            final ModelSchema modelSchema) throws ServiceException {
        for (Map.Entry<String, JsonPathSchema> entry : modelSchema.getJsonPathSchemaMap().entrySet()) {
            JsonPathSchema jsonPathSchema = entry.getValue();
            JsonPathInfo jsonPathInfo = new JsonPathInfo();
            jsonPathInfo.copyFromJsonPathSchema(jsonPathSchema);
            if (jsonPathSchema.getJudgeIsIndexed() == IsIndexed.NOTINDEXED.getValue()) {
                // 非索引数据不需要获取
                modelSchema.addJsonPathInfo(entry.getKey(), jsonPathInfo);
                continue;
            }
            String fullJsonPath = entry.getKey();
            JsonPathInfo curJsonPathInfo = StringUtils.isEmpty(nodeType) ?
                    getRootModelJsonPath(fullJsonPath) : getNodeModelJsonPath(nodeType, fullJsonPath);
            if (null == curJsonPathInfo) {
                LOGGER.error("Can not query current jsonPathInfo, nodeType:{} fullJsonPath:{}.", nodeType, fullJsonPath);
                throw new BadReqException(ExceptionErrorCode.MODELSHCEMA_PARSE_ERROR,
                        BusinessThreadLocal.getPackageNameLocal(), "parse jsonPathId error");
            }
            jsonPathInfo.setCompressed(curJsonPathInfo.isCompressed());
            jsonPathInfo.setSpecialIndexTable(curJsonPathInfo.getSpecialIndexTable());
            jsonPathInfo.setSpecialIndexFieldName(curJsonPathInfo.getSpecialIndexFieldName());
            jsonPathInfo.setIndexMode(curJsonPathInfo.getIndexMode());
            jsonPathInfo.setStatisticsField(curJsonPathInfo.isStatisticsField());
            modelSchema.addJsonPathInfo(entry.getKey(), jsonPathInfo);
        }
    }

    /**
     * The key is built with a null first argument and the node type. A record missing from the
     * data layer is returned as null and not cached, so it is queried again on the next call.
     */
    public JsonPathInfo getNodeModelJsonPath(final String nodeType, final String jsonPath) throws ServiceException {
        String uniqueKey = ModelJsonPathHelper.constructUniqueKey(null, nodeType, jsonPath);
        JsonPathInfo jsonPathInfoCache = jsonPathInfoMap.get(uniqueKey);
        if (null != jsonPathInfoCache) {
            return jsonPathInfoCache;
        }
        synchronized (this) {
            setCacheVersionIfNull();
            jsonPathInfoCache = jsonPathInfoMap.get(uniqueKey);
            if (null != jsonPathInfoCache) {
                return jsonPathInfoCache;
            }
            JsonPathInfo dbJsonPathInfo = getModelJsonPathDao().queryNodeJsonPath(nodeType, jsonPath);
            if (null != dbJsonPathInfo) {
                jsonPathInfoMap.put(uniqueKey, dbJsonPathInfo);
            }
            return dbJsonPathInfo;
        }
    }

    /**
     * Same as the node lookup, but the key also has a null node type, which keeps root paths apart
     * from node paths in the shared map.
     */
    public JsonPathInfo getRootModelJsonPath(final String jsonPath) throws ServiceException {
        String uniqueKey = ModelJsonPathHelper.constructUniqueKey(null, null, jsonPath);
        JsonPathInfo jsonPathInfoCache = jsonPathInfoMap.get(uniqueKey);
        if (null != jsonPathInfoCache) {
            return jsonPathInfoCache;
        }
        synchronized (this) {
            setCacheVersionIfNull();
            jsonPathInfoCache = jsonPathInfoMap.get(uniqueKey);
            if (null != jsonPathInfoCache) {
                return jsonPathInfoCache;
            }
            JsonPathInfo dbJsonPathInfo = getModelJsonPathDao().queryRootJsonPath(jsonPath);
            if (null != dbJsonPathInfo) {
                jsonPathInfoMap.put(uniqueKey, dbJsonPathInfo);
            }
            return dbJsonPathInfo;
        }
    }

    /**
     * Checks the field against the special index table that ServiceFieldUtil returns for committed
     * data.
     */
    public boolean serviceSpecialIndexFieldReady(final String fieldName) throws ServiceException {
        return specialIndexFieldReady(ServiceFieldUtil.getServiceSpecialIndexTable(CommitType.COMMITTED), fieldName);
    }

    /**
     * Empty table or field names return false without a query. Positive answers are cached per
     * table. Negative answers are not cached, so a field not yet created is queried on every call
     * until it exists.
     */
    public boolean specialIndexFieldReady(String tableName, String fieldName) throws ServiceException {
        if (StringUtils.isEmpty(tableName) || StringUtils.isEmpty(fieldName)) {
            return false;
        }
        List<String> createdFields = specialIndexCreatedMap.get(tableName);
        // This read happens without the lock; the copy-on-write lists created below keep it
        // consistent with a concurrent add.
        if (createdFields != null && createdFields.contains(fieldName)) {
            return true;
        }
        synchronized (this) {
            setCacheVersionIfNull();
            if (specialIndexCreatedMap.containsKey(tableName) &&
                    specialIndexCreatedMap.get(tableName).contains(fieldName)) {
                return true;
            }
            if (getModelJsonPathDao().existSpecialIndexTableField(tableName, fieldName)) {
                // The list is created under the lock, so two threads cannot each install a list
                // for the same table and lose an added field.
                if (!specialIndexCreatedMap.containsKey(tableName)) {
                    specialIndexCreatedMap.put(tableName, Lists.newCopyOnWriteArrayList());
                }
                specialIndexCreatedMap.get(tableName).add(fieldName);
                return true;
            }
        }
        return false;
    }

    /**
     * A null version means nothing has been loaded since construction or the last reset, so there
     * is nothing to check and no query is made.
     */
    public void resetSpecialIndexCacheIfExpired() throws ServiceException {
        synchronized (this) {
            if (Objects.isNull(specialIndexCacheVersion)) {
                return;
            }
            if (specialIndexCacheVersion.equals(getModelJsonPathDao().querySpecialIndexCacheVersion())) {
                return;
            }
            LOGGER.warn("specialIndex Cache refresh.");
            // The schema and path maps are cleared along with the special index maps because they
            // hold copies of the special index attributes.
            specialIndexCreatedMap.clear();
            jsonPathInfoMap.clear();
            modelSchemaMap.clear();
            specialIndexTableMap.clear();
            // Cleared so the next locked load records the current stored version.
            specialIndexCacheVersion = null;
        }
    }

    /**
     * Only changes the stored version. Cached copies, this one included, are dropped the next time
     * resetSpecialIndexCacheIfExpired runs.
     */
    public void increaseSpecialIndexCacheVersion() throws ServiceException {
        getModelJsonPathDao().increaseSpecialIndexCacheVersion();
    }

    /**
     * Every caller is inside a synchronized (this) block, which guards this plain field.
     */
    private void setCacheVersionIfNull() throws ServiceException {
        if (specialIndexCacheVersion == null) {
            specialIndexCacheVersion = getModelJsonPathDao().querySpecialIndexCacheVersion();
        }
    }

    /**
     * 查询jsonPath，不存在时插入数据层，并回填属性
     * @param jsonPathInfo
     * @param nodeType
     * @param jsonPath
     * @param isUpgrade 服务包升级过程中是否需要升级数据
     * @throws ServiceException
     */
    void buildBasicJsonPathInfo(JsonPathInfo jsonPathInfo, final String nodeType, final String jsonPath,
                                       boolean isUpgrade) throws ServiceException {
        // For example "a/b" becomes "/a/b/" for the lookup, while the attribute name comes from
        // the unwrapped "a/b" and is "b".
        jsonPathInfo.setJsonPath(CHAR_SEPARATOR + jsonPath + CHAR_SEPARATOR);
        String fullJsonPath = jsonPathInfo.getJsonPath();
        JsonPathInfo curJsonPathInfo = StringUtils.isEmpty(nodeType) ?
                getRootModelJsonPath(fullJsonPath) : getNodeModelJsonPath(nodeType, fullJsonPath);
        if (null == curJsonPathInfo) {
            // The new record takes its index settings from the caller's object and gets a fresh
            // UUID as its id.
            ModelJsonPath modelJsonPath = new ModelJsonPath()
                    .setNodeType(nodeType)
                    .setJsonPath(fullJsonPath)
                    .setJsonPathId(UUIDUtils.createUuid())
                    .setIndexType(jsonPathInfo.getJudgeIsIndexed())
                    .setSpecialIndexTable(jsonPathInfo.getSpecialIndexTable())
                    .setSpecialIndexFieldName(jsonPathInfo.getSpecialIndexFieldName())
                    .setStatisticsField(jsonPathInfo.isStatisticsField())
                    .setIndexMode(jsonPathInfo.getIndexMode());
            try {
                LOGGER.warn("Add jsonPath nodeType {} jsonPath {} table {} field {} indexType {} isStatisticsField {}.",
                        nodeType, modelJsonPath.getJsonPath(), modelJsonPath.getSpecialIndexTable(),
                        modelJsonPath.getSpecialIndexFieldName(), modelJsonPath.getIndexType(), modelJsonPath.isStatisticsField());
                getModelJsonPathDao().insert(Arrays.asList(modelJsonPath));
            } catch (ServiceException e) {
                // 并发情况下 可能insert 后续都走数据库处理
                LOGGER.error("Model jsonPath insert occurs exception.", e);
            }
            // The re-read decides the outcome. A row inserted by another writer for the same path
            // is found even if this insert failed, and only when nothing is found does the call
            // fail.
            curJsonPathInfo = StringUtils.isEmpty(nodeType) ?
                    getRootModelJsonPath(fullJsonPath) : getNodeModelJsonPath(nodeType, fullJsonPath);
            if (null == curJsonPathInfo) {
                LOGGER.error("Can not query current jsonPathInfo, nodeType:{} fullJsonPath:{}.", nodeType, fullJsonPath);
                throw new BadReqException(ExceptionErrorCode.MODELSHCEMA_PARSE_ERROR,
                        BusinessThreadLocal.getPackageNameLocal(), "parse jsonPathId error");
            }
        } else if (needUpgradeSpecialIndex(jsonPathInfo, curJsonPathInfo, isUpgrade)) {
            upgradeSpecialIndex(jsonPathInfo, curJsonPathInfo, nodeType);
        }
        // The stored values override what the caller set. After an upgrade, curJsonPathInfo
        // already holds the caller's special index values, so those are kept.
        jsonPathInfo.setJudgeIsIndexed(curJsonPathInfo.getJudgeIsIndexed());
        jsonPathInfo.setJsonPathId(curJsonPathInfo.getJsonPathId());
        jsonPathInfo.setSpecialIndexTable(curJsonPathInfo.getSpecialIndexTable());
        jsonPathInfo.setSpecialIndexFieldName(curJsonPathInfo.getSpecialIndexFieldName());
        jsonPathInfo.setIndexMode(curJsonPathInfo.getIndexMode());
        jsonPathInfo.setStatisticsField(curJsonPathInfo.isStatisticsField());
        buildAttributeName(jsonPathInfo, jsonPath);
    }
}
