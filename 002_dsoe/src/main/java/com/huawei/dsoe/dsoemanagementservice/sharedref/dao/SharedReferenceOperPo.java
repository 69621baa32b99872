/*
 * Holds one operation record as the mapper returns it. It carries the reference uuid as bytes, the
 * current and next operation codes, a millisecond stamp, and the two patches as JSON text.
 * SharedReferenceDaoImpl.fromDatabase turns it into a SharedReferenceOper.
 */
package com.huawei.dsoe.dsoemanagementservice.sharedref.dao;

import javax.validation.Valid;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.apache.commons.lang3.ArrayUtils;

public class SharedReferenceOperPo {

    private static final long serialVersionUID = 1L;

    @Size(max = 36, min = 0)
    @Pattern(regexp = "[a-zA-Z0-9\\-\\_]{0,36}")
    @Valid
    private byte[] uuid;

    @Valid
    private int currOper;

    @Valid
    private int nextOper;

    /**
     * The millisecond value that popNextOper receives back as oldStamp and compares with the
     * current time.
     */
    @Valid
    private long stamp;

    @Valid
    private String patchTarget;

    @Valid
    private String undoPatch;

    /**
     * Returns a copy, so changes to the returned array do not reach this object. ArrayUtils.clone
     * passes null through as null.
     */
    public byte[] getUuid() {
        return ArrayUtils.clone(uuid);
    }

    /**
     * Stores a copy of the argument, so the caller keeps no handle on the stored array.
     */
    public void setUuid(byte[] uuid) {
        this.uuid = ArrayUtils.clone(uuid);
    }

    public int getCurrOper() {
        return currOper;
    }

    public int getNextOper() {
        return nextOper;
    }

    public long getStamp() {
        return stamp;
    }

    public String getPatchTarget() {
        return patchTarget;
    }

    public String getUndoPatch() {
        return undoPatch;
    }

    public void setCurrOper(int currOper) {
        this.currOper = currOper;
    }

    public void setNextOper(int nextOper) {
        this.nextOper = nextOper;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public void setPatchTarget(String stPatchTarget) {
        this.patchTarget = stPatchTarget;
    }

    public void setUndoPatch(String stUndoPatch) {
        this.undoPatch = stUndoPatch;
    }
}
