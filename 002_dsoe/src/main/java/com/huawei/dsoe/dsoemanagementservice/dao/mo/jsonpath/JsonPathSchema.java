/*
 * Holds the subset of a JSON path's settings that ModelSchema keeps per path and serializes as a
 * whole map: path, id, attribute name, index byte, controlled flag and resource type. JsonPathInfo
 * produces and reads these six fields. The class has only plain accessors.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 服务语义描述对象.
 *
 */
public class JsonPathSchema {
    private String jsonPath;

    private String jsonPathId;

    private String attrName;

    /**
     * An IsIndexed byte code, named "isIndexed" in JSON, defaulting to NOTINDEXED (0).
     */
    @JsonProperty("isIndexed")
    private byte judgeIsIndexed = IsIndexed.NOTINDEXED.getValue();

    private boolean controlled;

    private String resourceType;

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

    public boolean isControlled() {
        return controlled;
    }

    public String getResourceType() {
        return resourceType;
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

    public void setControlled(boolean controlled) {
        this.controlled = controlled;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }
}
