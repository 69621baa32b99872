package com.huawei.dsoe.dsoemanagementservice.sharedref;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The operation record of one shared reference: the operation running now, the operation queued
 * after it with its patches, and the millisecond stamp of the last change.
 * Operation codes: 0 = idle, 1 = create, 2 = modify, 3 = delete.
 */
public class SharedReferenceOper {
    private static final int OPER_CREATE = 1;

    private static final int OPER_MODIFY = 2;

    private String uuid;

    private int currOper;

    private int nextOper;

    private JsonNode patchTarget;

    private JsonNode undoPatch;

    private long stamp;

    public boolean isCreateForNextOper() {
        return nextOper == OPER_CREATE;
    }

    public boolean isModifyForNextOper() {
        return nextOper == OPER_MODIFY;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getCurrOper() {
        return currOper;
    }

    public void setCurrOper(int currOper) {
        this.currOper = currOper;
    }

    public int getNextOper() {
        return nextOper;
    }

    public void setNextOper(int nextOper) {
        this.nextOper = nextOper;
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

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }
}
