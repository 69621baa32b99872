package com.huawei.dsoe.dsoemanagementservice.sharedref;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.dsoe.dsoemanagementservice.model.SharedReferenceRsp;

import java.util.Map;
import java.util.Objects;

/**
 * A shared reference: a reference with its own uuid onto a target service (type and id), with the
 * patch it applies to the target and the patch that undoes it. The request id is set while a
 * request on the target is open and is null otherwise.
 */
public class SharedReference {
    private String uuid;

    private String targetType;

    private String targetId;

    private JsonNode patchTarget;

    private JsonNode undoPatch;

    private String requestId;

    /**
     * Returns the patch of the asked direction for the request whose query parameters are given:
     * the undo patch when isUndo is true, the patch target otherwise. Null when that patch is unset.
     */
    public JsonNode selectPatchTarget(Map<String, Object> reqParamMap, boolean isUndo) {
        return isUndo ? undoPatch : patchTarget;
    }

    /**
     * Copies every field of the other reference, the request id included.
     */
    public void copyProperties(SharedReference other) {
        this.uuid = other.uuid;
        this.targetType = other.targetType;
        this.targetId = other.targetId;
        this.patchTarget = other.patchTarget;
        this.undoPatch = other.undoPatch;
        this.requestId = other.requestId;
    }

    /**
     * Builds the response body from the content of the reference. Status and attributes are left
     * to the caller.
     */
    public SharedReferenceRsp generateRsp() {
        SharedReferenceRsp rsp = new SharedReferenceRsp();
        rsp.setUuid(uuid);
        rsp.setTargetType(targetType);
        rsp.setTargetId(targetId);
        rsp.setPatchTarget(patchTarget);
        rsp.setUndoPatch(undoPatch);
        return rsp;
    }

    /**
     * Two references are equal when their content is: uuid, target and both patches. The request
     * id is state, not content, and is left out.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SharedReference)) {
            return false;
        }
        SharedReference that = (SharedReference) obj;
        return Objects.equals(uuid, that.uuid)
            && Objects.equals(targetType, that.targetType)
            && Objects.equals(targetId, that.targetId)
            && Objects.equals(patchTarget, that.patchTarget)
            && Objects.equals(undoPatch, that.undoPatch);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, targetType, targetId, patchTarget, undoPatch);
    }

    @Override
    public String toString() {
        return "SharedReference{uuid=" + uuid + ", targetType=" + targetType + ", targetId=" + targetId
            + ", requestId=" + requestId + "}";
    }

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

    public JsonNode getPatchTarget() {
        return patchTarget;
    }

    public void setPatchTarget(JsonNode patchTarget) {
        this.patchTarget = patchTarget;
    }

    public JsonNode getUndoPatch() {
        return undoPatch;
    }

    public void setUndoPatch(JsonNode undoPatch) {
        this.undoPatch = undoPatch;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
