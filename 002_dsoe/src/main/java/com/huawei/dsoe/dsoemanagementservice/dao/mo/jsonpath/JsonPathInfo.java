/*
 * Describes one JSON path of a model: its path, id, attribute name, IsIndexed byte code,
 * compression and control flags, resource type, special index table and field, index mode and
 * statistics flag. getJsonPathSchema and copyFromJsonPathSchema move only six fields to and from
 * JsonPathSchema: path, id, attribute name, controlled flag, index byte and resource type.
 * Compression, special index settings, index mode and the statistics flag are never carried
 * across. toString renders the object as JSON through JsonUtil.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import org.apache.commons.lang.StringUtils;

/**
 * JsonPathInfo.
 *
 */
public class JsonPathInfo {
    private String jsonPath;

    private String jsonPathId;

    private String attrName;

    /**
     * Holds an IsIndexed byte code, which JSON reads and writes as "isIndexed". It defaults to
     * NOTINDEXED (0).
     */
    @JsonProperty("isIndexed")
    private byte judgeIsIndexed = IsIndexed.NOTINDEXED.getValue();

    private boolean compressed;

    private boolean controlled;

    private String resourceType;


    private String specialIndexTable;

    private String specialIndexFieldName;

    /**
     * An IndexMode byte that defaults to NORMALINDEX. It decides which of specialIndexActive and
     * listWithSortActive can be true.
     */
    private byte indexMode = IndexMode.NORMALINDEX.getValue();

    private boolean statisticsField;

    /**
     * 是否已激活的专门索引.
     */
    public boolean specialIndexActive() {
        // If the special field name is null or empty, both checks return false. Otherwise exactly
        // one is true: listWithSortActive when the mode is INDEXLISTWITHSORT, and this method for
        // any other mode.
        return StringUtils.isNotEmpty(specialIndexFieldName) && this.indexMode != IndexMode.INDEXLISTWITHSORT.getValue();
    }

    /**
     * 是否已激活的排序列表索引.
     */
    public boolean listWithSortActive() {
        return StringUtils.isNotEmpty(specialIndexFieldName) && this.indexMode == IndexMode.INDEXLISTWITHSORT.getValue();
    }

    /**
     * 获取JsonPathSchema.
     */
    public JsonPathSchema getJsonPathSchema() {
        // Builds a new schema on each call, so changing the returned object does not change this
        // one.
        JsonPathSchema schema = new JsonPathSchema();
        schema.setJsonPath(jsonPath);
        schema.setJsonPathId(jsonPathId);
        schema.setAttrName(attrName);
        schema.setControlled(controlled);
        schema.setJudgeIsIndexed(judgeIsIndexed);
        schema.setResourceType(resourceType);
        return schema;
    }

    /**
     * 从JsonPathSchema复制.
     */
    public void copyFromJsonPathSchema(JsonPathSchema schema) {
        // Dereferences schema, so a null schema throws NullPointerException. Fields that the
        // schema lacks keep their current values.
        setJsonPath(schema.getJsonPath());
        setJsonPathId(schema.getJsonPathId());
        setAttrName(schema.getAttrName());
        setControlled(schema.isControlled());
        setJudgeIsIndexed(schema.getJudgeIsIndexed());
        setResourceType(schema.getResourceType());
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    public String getJsonPath() {
        return jsonPath;
    }

    public String getJsonPathId() {
        return jsonPathId;
    }

    public String getAttrName() {
        return attrName;
    }

    public byte getJudgeIsIndexed() {
        return judgeIsIndexed;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public boolean isControlled() {
        return controlled;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getSpecialIndexTable() {
        return specialIndexTable;
    }

    public String getSpecialIndexFieldName() {
        return specialIndexFieldName;
    }

    public byte getIndexMode() {
        return indexMode;
    }

    public boolean isStatisticsField() {
        return statisticsField;
    }

    public void setJsonPath(String jsonPath) {
        this.jsonPath = jsonPath;
    }

    public void setJsonPathId(String jsonPathId) {
        this.jsonPathId = jsonPathId;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    /** 设置索引注解.
     * @param judgeIsIndexed judgeIsIndexed
     */
    @JsonProperty("isIndexed")
    public void setJudgeIsIndexed(byte judgeIsIndexed) {
        this.judgeIsIndexed = judgeIsIndexed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public void setControlled(boolean controlled) {
        this.controlled = controlled;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setSpecialIndexTable(String specialIndexTable) {
        this.specialIndexTable = specialIndexTable;
    }

    public void setSpecialIndexFieldName(String specialIndexFieldName) {
        this.specialIndexFieldName = specialIndexFieldName;
    }

    public void setIndexMode(byte indexMode) {
        this.indexMode = indexMode;
    }

    public void setStatisticsField(boolean statisticsField) {
        this.statisticsField = statisticsField;
    }
}
