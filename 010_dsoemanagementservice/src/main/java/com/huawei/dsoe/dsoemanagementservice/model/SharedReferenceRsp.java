/*
 * Jackson-bound view of one shared reference, bound by field with unknown properties ignored. The
 * identifiers and status are strings. patchTarget, undoPatch and attributes are JsonNode trees of
 * any shape. Nothing is validated, and attributes stays null unless a caller sets it.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * 共享引用关系信息：引用本身的内容、当前状态，以及按需返回的目标服务属性。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class SharedReferenceRsp {
    // 共享引用ID
    @JsonProperty("uuid")
    private String uuid = null;

    // 目标服务类型
    @JsonProperty("targetType")
    private String targetType = null;

    // 目标服务ID
    @JsonProperty("targetId")
    private String targetId = null;

    // 施加到目标服务的补丁
    @JsonProperty("patchTarget")
    private JsonNode patchTarget = null;

    // 撤销该补丁的补丁
    @JsonProperty("undoPatch")
    private JsonNode undoPatch = null;

    // 共享引用状态
    @JsonProperty("status")
    private String status = null;

    // 目标服务的状态属性，仅在请求时返回
    @JsonProperty("attributes")
    private JsonNode attributes = null;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * Stored and returned by reference; the content is not parsed or checked as a patch here.
     */
    public JsonNode getPatchTarget() {
        return patchTarget;
    }

    public void setPatchTarget(JsonNode patchTarget) {
        this.patchTarget = patchTarget;
    }

    /**
     * The undo patch is stored apart from patchTarget, and nothing here checks that it reverses
     * it.
     */
    public JsonNode getUndoPatch() {
        return undoPatch;
    }

    public void setUndoPatch(JsonNode undoPatch) {
        this.undoPatch = undoPatch;
    }

    /**
     * Status is free text; this class enforces no set of allowed values.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the stored tree itself, which is null whenever the setter was never called.
     */
    public JsonNode getAttributes() {
        return attributes;
    }

    public void setAttributes(JsonNode attributes) {
        this.attributes = attributes;
    }
}
