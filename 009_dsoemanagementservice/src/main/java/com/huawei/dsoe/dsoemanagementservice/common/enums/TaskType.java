/*
 * Work-order types, each pairing a name string with a byte code. fromValue turns a byte code back
 * into its constant and throws BadReqException for unknown codes. fromName instead returns null
 * for unknown names, so its callers must check for null. toString returns the name, so logging or
 * string concatenation shows, for example, "ProvisionInactive" rather than the constant
 * identifier.
 */
package com.huawei.dsoe.dsoemanagementservice.common.enums;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import org.apache.commons.lang3.StringUtils;

/**
 * 工单类型
 *
 */
public enum TaskType {
    /**
     * 校验
     */
    CHECK("Check", (byte) 0),
    /**
     * 设计
     */
    DESIGN("Design", (byte) 1),
    /**
     * 配置下发
     */
    PROVISION("Provision", (byte) 2),
    /**
     * 配置回退
     */
    TERMINATE("Terminate", (byte) 3),
    /**
     * 无
     */
    NONE("None", (byte) 4),

    /**
     * 配置下发到inactive
     */
    PROVISION_INACTIVE("ProvisionInactive", (byte) 5),

    /**
     * inactive配置提交生效
     */
    PROVISION_INACTIVE_COMMIT("ProvisionInactiveCommit", (byte) 6),

    /**
     * inactive配置去激活
     */
    TERMINATED_INACTIVE("TerminatedInactive", (byte) 8),

    /**
     * inactive的配置回退
     */
    TERMINATED_INACTIVE_COMMIT("TerminatedInactiveCommit", (byte) 9),

    /**
     * 工作流步骤
     */
    WORKFLOW_DESIGN("WorkflowDesign", (byte) 50),

    /**
     * 工作流步骤
     */
    WORKFLOW_PROVISION("WorkflowProvision", (byte) 51);

    private final String name;

    private final byte value;

    TaskType(String taskType, byte value) {
        this.name = taskType;
        this.value = value;
    }

    /**
     * 根据value获取TaskType
     *
     * @param value 枚举值
     * @return TaskType
     * @throws ServiceException 抛出的异常
     */
    public static TaskType fromValue(byte value) throws ServiceException {
        // Scans all constants in turn; codes are not contiguous, since 7 and 10 to 49 are unused,
        // so for example 7 matches nothing and throws with the detail "7".
        for (TaskType action : TaskType.values()) {
            if (value == action.getValue()) {
                return action;
            }
        }
        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE,
                new String[]{"taskType", Byte.toString(value)});
    }

    /**
     * Exact, case-sensitive match: "Check" returns CHECK but "check" returns null; a null name
     * also returns null because no constant has a null name.
     */
    public static TaskType fromName(String name) {
        for (TaskType taskType : TaskType.values()) {
            if (StringUtils.equals(taskType.getName(), name)) {
                return taskType;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public byte getValue() {
        return value;
    }
}
