package com.huawei.dsoe.dsoemanagementservice.sharedref;

/**
 * State of a shared reference as reported in its response status. OK means no operation is
 * pending; RUNNING means a request on the target service is still open; the others tell why the
 * last operation did not complete.
 */
public enum SharedRefState {
    /**
     * OK
     */
    OK("OK"),

    /**
     * RUNNING
     */
    RUNNING("Running"),

    /**
     * The request on the target service was never started.
     */
    FAILED_START_MODIFY("FailedStartModify"),

    /**
     * The request on the target service stopped with an error.
     */
    FAILED_MODIFY_TARGET("FailedModifyTarget"),

    /**
     * The request on the target service failed and was rolled back.
     */
    FAILED_MODIFY_AND_ROLLBACK("FailedModifyAndRollback"),

    /**
     * The request finished but no operation record was found for it.
     */
    STOPPED_ABNORMAL("StoppedAbnormal");

    private final String name;

    SharedRefState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
