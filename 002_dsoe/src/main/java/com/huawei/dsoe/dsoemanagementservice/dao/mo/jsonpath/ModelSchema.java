/*
 * Holds one model's JSON path definitions in concurrent maps: path to JsonPathInfo, id to
 * JsonPathInfo, path to JsonPathSchema, and path to intent-index L2 entries. It also holds
 * identifying fields such as service type, version, node type and category. addJsonPathInfo and
 * buildByJsonPathInfoMap fill the path and id maps together. The schema map is filled by the
 * constructors, buildByJsonPathInfoMap and updateJsonPathSchema. addJsonPathInfo leaves the schema
 * map unchanged. getJsonPathSchema and getRelatedIntentIndexStr return JSON strings of the schema
 * and intent maps.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import com.google.common.collect.Maps;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections.MapUtils;

/**
 * 服务语义信息.
 *
 */
public class ModelSchema {
    /**
     * Root path; the root entry uses it both as its path key and as its attribute name.
     */
    private static final String SEPARATOR = "/";

    /**
     * Guava's newConcurrentMap returns a ConcurrentHashMap, which rejects null keys and values, so
     * a put with null throws NullPointerException.
     */
    private final Map<String, JsonPathSchema> jsonPathSchemaMap = Maps.newConcurrentMap();

    private final Map<String, JsonPathInfo> jsonPathMap = Maps.newConcurrentMap();

    private final Map<String, JsonPathInfo> jsonPathIdMap = Maps.newConcurrentMap();

    private final Map<String, ImplIntentIndexJsonPath> intentIndexL2Related = Maps.newConcurrentMap();

    private String serviceType;

    private String serviceTypeVersion;

    private String nodeType;

    private String category;

    private String specialIndexTable;

    private int modelType;

    public ModelSchema() {

    }

    /**
     * Copies the given entries only into the schema map; the path and id maps stay empty. A null
     * or empty argument leaves all maps empty.
     */
    public ModelSchema(Map<String, JsonPathSchema> jsonPathSchemaMap) {
        if (MapUtils.isNotEmpty(jsonPathSchemaMap)) {
            this.jsonPathSchemaMap.putAll(jsonPathSchemaMap);
        }
    }

    /**
     * 创建包含根路径的服务语义信息.
     */
    public ModelSchema(String serviceType, String serviceTypeVersion, String nodeType, String category) {
        // Creates the root entry with path "/", a fresh UUID as id and attribute name "/". It
        // registers the entry in all three maps, so getByJsonPath("/") and getByJsonPathId(id)
        // return the same object.
        final JsonPathInfo jsonPathInfo = new JsonPathInfo();
        jsonPathInfo.setJsonPath(SEPARATOR);
        jsonPathInfo.setJsonPathId(UUIDUtils.createUuid());
        jsonPathInfo.setAttrName(SEPARATOR);
        this.jsonPathMap.put(SEPARATOR, jsonPathInfo);
        this.jsonPathIdMap.put(jsonPathInfo.getJsonPathId(), jsonPathInfo);
        this.jsonPathSchemaMap.put(SEPARATOR, jsonPathInfo.getJsonPathSchema());
        this.serviceType = serviceType;
        this.serviceTypeVersion = serviceTypeVersion;
        this.nodeType = nodeType;
        this.category = category;
    }

    /**
     * After the merge, a schema is rebuilt for every path now in jsonPathMap, including paths
     * added earlier. Any schema set earlier through updateJsonPathSchema is therefore replaced by
     * a fresh copy. Every info must have a non-null id, or the put into jsonPathIdMap throws.
     */
    public void buildByJsonPathInfoMap(Map<String, JsonPathInfo> jsonPathInfos) {
        if (MapUtils.isNotEmpty(jsonPathInfos)) {
            this.jsonPathMap.putAll(jsonPathInfos);
            this.jsonPathMap.forEach((key, value) -> {
                if (Objects.nonNull(value)) {
                    this.jsonPathSchemaMap.put(key, value.getJsonPathSchema());
                }
            });
            this.jsonPathMap.forEach((key, value) -> {
                if (Objects.nonNull(value)) {
                    this.jsonPathIdMap.put(value.getJsonPathId(), value);
                }
            });
        }
    }

    public JsonPathInfo getByJsonPath(String jsonPath) {
        return this.jsonPathMap.get(jsonPath);
    }

    public JsonPathInfo getByJsonPathId(String jsonPathId) {
        return this.jsonPathIdMap.get(jsonPathId);
    }

    /**
     * A live view of the map's values, so later additions appear in it.
     */
    public Collection<JsonPathInfo> getJsonPathInfoList() {
        return this.jsonPathMap.values();
    }

    public Set<String> getJsonPathSet() {
        return this.jsonPathMap.keySet();
    }

    /**
     * Both jsonPathInfo and its id must be non-null. Reusing a path replaces the earlier info in
     * the path map.
     */
    public void addJsonPathInfo(String jsonPath, JsonPathInfo jsonPathInfo) {
        this.jsonPathMap.put(jsonPath, jsonPathInfo);
        this.jsonPathIdMap.put(jsonPathInfo.getJsonPathId(), jsonPathInfo);
    }

    public void updateJsonPathSchema(String jsonPath, JsonPathSchema jsonPathSchema) {
        this.jsonPathSchemaMap.put(jsonPath, jsonPathSchema);
    }

    public void addRelatedIntentIndexL2(ImplIntentIndexJsonPath intentIndexJsonPath) {
        // Keyed by the entry's path, so a second entry with the same path replaces the first.
        this.intentIndexL2Related.put(intentIndexJsonPath.getJsonPath(), intentIndexJsonPath);
    }

    public Collection<ImplIntentIndexJsonPath> getRelatedIntentIndexL2List() {
        return this.intentIndexL2Related.values();
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    /**
     * Serializes the whole path-to-schema map, not this object, into one JSON string.
     */
    public String getJsonPathSchema() {
        return JsonUtil.toJson(this.jsonPathSchemaMap);
    }

    public String getRelatedIntentIndexStr() {
        // An empty map yields null rather than "{}".
        if (this.intentIndexL2Related.isEmpty()) {
            return null;
        }
        return JsonUtil.toJson(this.intentIndexL2Related);
    }

    public void resumeRelatedIntentIndex(Map<String, ImplIntentIndexJsonPath> indexJsonPathMap) {
        // A null map is ignored, and entries with existing keys overwrite the stored ones.
        if (indexJsonPathMap != null) {
            this.intentIndexL2Related.putAll(indexJsonPathMap);
        }
    }

    public Map<String, JsonPathSchema> getJsonPathSchemaMap() {
        return jsonPathSchemaMap;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceTypeVersion() {
        return serviceTypeVersion;
    }

    public void setServiceTypeVersion(String serviceTypeVersion) {
        this.serviceTypeVersion = serviceTypeVersion;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSpecialIndexTable() {
        return specialIndexTable;
    }

    public void setSpecialIndexTable(String specialIndexTable) {
        this.specialIndexTable = specialIndexTable;
    }

    public int getModelType() {
        return modelType;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }
}
