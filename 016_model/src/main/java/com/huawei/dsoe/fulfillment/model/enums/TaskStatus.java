/*
 * FINISH and PEND count as success, while STOP counts as finished without success.
 */
package com.huawei.dsoe.fulfillment.model.enums;

public enum TaskStatus {
    INIT, EXECUTING, STOP, FINISH, PEND;

    public boolean isSuccess() {
        return this.equals(FINISH) || this.equals(PEND);
    }

    public boolean isFinished() {
        return this.isSuccess() || this.equals(STOP);
    }
}
