/*
 * Lists the kinds of logged operation, each pairing a policy string with a log level. The string
 * is stored under POLICY in the operator info map and forms part of the resource keys for source,
 * operation and detail text. The level becomes the record's level.
 */
package com.huawei.dsoe.dsoemanagementservice.operationlog;

import com.huawei.netmatrix.unicbb.proxy.operlog.base.log.LogLevel;

/**
 * 操作日志策略：描述各类服务操作的日志策略名、日志级别等信息
 *
 */
public enum OperationLogPolicy {

    /**
     * Policy strings are used as resource key segments: delete-service, for example, is looked up
     * as dsoemanagement.log.delete-service.source and .operate.
     */
    CLOSELOOP_OPERATION_CHECK("closedloop-check-feasibility", LogLevel.MINOR),
    CLOSELOOP_OPERATION_EXECUTE("closedloop-execute-action", LogLevel.MINOR),
    CLOSELOOP_OPERATION_ROLLBACK("closedloop-rollback-action", LogLevel.RISK),
    CLOSELOOP_OPERATION_CLOSE("closedloop-close-record", LogLevel.MINOR),
    RECYCLEBIN_INTENT_RECOVER("intent-recover", LogLevel.MINOR),
    RECYCLEBIN_COMPLETE_RECOVER("complete-recover", LogLevel.MINOR),
    HISTORY_INTENT_ROOLBACK("intent-rollback", LogLevel.RISK),
    HISTORY_COMPLEETE_ROOLBACK("complete-rollback", LogLevel.RISK),
    SERVICE_SYNC("synchronizedMode", LogLevel.MINOR),
    RECYCLEBIN_UPDATE_POLICY("recycle.update", LogLevel.MINOR),
    RECYCLE_SERVICE_DELETE("recycle.delete", LogLevel.RISK),
    CREATE_SERVICE("create-service", LogLevel.MINOR),
    UPDATE_SERVICE("update-service", LogLevel.MINOR),
    DELETE_SERVICE("delete-service", LogLevel.RISK),
    DRY_RUN_DELETE_SERVICE("dry-run-delete-service", LogLevel.RISK),
    RETRY_SERVICE("retry-service", LogLevel.MINOR),
    ROLLBACK_SERVICE("rollback-service", LogLevel.RISK),
    STEP_FORWARD("step-forward", LogLevel.MINOR),
    STEP_BACKWARD("step-backward", LogLevel.RISK),
    OPERATE_SERVICE("operate-service", LogLevel.MINOR);

    private final String policy;

    private final LogLevel level;

    /**
     * Linear scan with an exact, case-sensitive match on the policy string. It returns null for an
     * unknown or null value, so callers must check the result.
     */
    public static OperationLogPolicy fromValue(String policy) {
        for (OperationLogPolicy operationLogPolicy : values()) {
            if (operationLogPolicy.getPolicy().equals(policy)) {
                return operationLogPolicy;
            }
        }

        return null;
    }

    OperationLogPolicy(String policy, LogLevel level) {
        this.policy = policy;
        this.level = level;
    }

    public String getPolicy() {
        return policy;
    }

    public LogLevel getLevel() {
        return level;
    }
}
