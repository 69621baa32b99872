/*
 * Holds one shared-reference row. uuid, targetId and requestId are byte arrays, targetType is
 * text, and the patch and undo patch are JSON text. SharedReferenceConverter fills it and reads it
 * back. The byte-array accessors copy on every get and set, so no two objects share one array.
 */
package com.huawei.dsoe.dsoemanagementservice.sharedref.dao;

import java.io.Serializable;

import javax.validation.Valid;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.apache.commons.lang3.ArrayUtils;

public class SharedReferencePo implements Serializable {

    private static final long serialVersionUID = 4659930880587858456L;

    @Size(max = 36, min = 0)
    @Pattern(regexp = "[a-zA-Z0-9\\-\\_]{0,36}")
    @Valid
    private byte[] uuid;

    /**
     * targetType is the only field whose constraints require at least one character.
     */
    @Size(max = 36, min = 1)
    @Pattern(regexp = "[a-zA-Z0-9\\-\\_]{1,36}")
    @Valid
    private String targetType;

    @Size(max = 36, min = 0)
    @Pattern(regexp = "[a-zA-Z0-9\\-\\_]{0,36}")
    @Valid
    private byte[] targetId;

    @Valid
    private String patchTarget;

    @Valid
    private String undoPatch;

    /**
     * Stays null when the model has no request id, because the converter sets it only for a
     * non-null value.
     */
    @Size(max = 36, min = 0)
    @Pattern(regexp = "[a-zA-Z0-9\\-\\_]{0,36}")
    @Valid
    private byte[] requestId;

    /**
     * Copying on get and set means a caller that changes the array, either after setUuid or after
     * reading it, cannot alter this row. Null passes through as null.
     */
    public byte[] getUuid() {
        return ArrayUtils.clone(uuid);
    }

    public void setUuid(byte[] uuid) {
        this.uuid = ArrayUtils.clone(uuid);
    }

    public byte[] getTargetId() {
        return ArrayUtils.clone(targetId);
    }

    public void setTargetId(byte[] targetId) {
        this.targetId = ArrayUtils.clone(targetId);
    }

    public byte[] getRequestId() {
        return ArrayUtils.clone(requestId);
    }

    public void setRequestId(byte[] bysRequestId) {
        this.requestId = ArrayUtils.clone(bysRequestId);
    }

    public String getTargetType() {
        return targetType;
    }

    public String getPatchTarget() {
        return patchTarget;
    }

    public String getUndoPatch() {
        return undoPatch;
    }

    public void setTargetType(String strTargetType) {
        this.targetType = strTargetType;
    }

    public void setPatchTarget(String stPatchTarget) {
        this.patchTarget = stPatchTarget;
    }

    public void setUndoPatch(String stUndoPatch) {
        this.undoPatch = stUndoPatch;
    }

}
