/*
 * Lists the nine stages a closed loop can be in, each with a display name and a byte code, and
 * converts either form back to a constant. The static isCan* and isExecuted checks take a state's
 * display name, resolve it with fromName, and decide whether the state allows an operation. An
 * unknown or null name therefore makes them throw BadReqException rather than return false.
 */
package com.huawei.dsoe.eca.model;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;

import org.apache.commons.lang3.StringUtils;

public enum ClosedLoopState {
    /**
     * description: 待执行.
     */
    UNEXECUTED("UnExecuted", (byte) 0),
    /**
     * description: 执行中.
     */
    EXECUTING("Executing", (byte) 1),
    /**
     * description: 执行成功.
     */
    EXECUTED("Executed", (byte) 2),
    /**
     * description: 执行失败.
     */
    EXECUTEFAILED("ExecuteFailed", (byte) 3),
    /**
     * description: 回退中.
     */
    ROLLBACKING("Rollbacking", (byte) 4),
    /**
     * description: 已闭环.
     */
    CLOSED("Closed", (byte) 5),
    /**
     * description: 检查成功.
     */
    CHECKED("Checked", (byte) 6),
    /**
     * description: 检查失败.
     */
    CHECK_FAILED("CheckFailed", (byte) 7),
    /**
     * description: 回退失败.
     */
    ROLLBACK_FAILED("RollbackFailed", (byte) 8);

    private final String name;
    private final byte value;

    ClosedLoopState(String closedLoopState, byte value) {
        this.name = closedLoopState;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public byte getValue() {
        return this.value;
    }

    // 返回对应的枚举值
    public static ClosedLoopState fromName(String name) throws ServiceException {
        for (ClosedLoopState value : ClosedLoopState.values()) {
            if (StringUtils.equals(value.getName(), name)) {
                return value;
            }
        }
        throw new BadReqException("closedloop.eca.enum_out_of_range.error", new String[] {"ClosedLoopState", name});
    }

    // 返回对应的枚举值
    public static ClosedLoopState fromValue(Byte value) throws ServiceException {
        // Same byte lookup as the other enums: (byte) 5 gives CLOSED, while null or any code
        // outside 0 to 8 throws.
        for (ClosedLoopState closedLoopState : ClosedLoopState.values()) {
            if ((value != null) && (value == closedLoopState.getValue())) {
                return closedLoopState;
            }
        }
        throw new BadReqException("closedloop.eca.enum_out_of_range.error",
                new String[] {"ClosedLoopState", String.valueOf(value)});
    }

    /**
     * Every state except EXECUTING and CLOSED may be checked, so "Rollbacking" and "CheckFailed"
     * both give true.
     */
    public static boolean isCanCheck(String state) throws ServiceException {
        ClosedLoopState closedLoopState = fromName(state);
        return closedLoopState != EXECUTING && closedLoopState != CLOSED;
    }

    /**
     * Only CLOSED and ROLLBACK_FAILED block execution, so "ExecuteFailed" or "Rollbacking" may be
     * executed again.
     */
    public static boolean isCanExec(String state) throws ServiceException {
        ClosedLoopState closedLoopState = fromName(state);
        return closedLoopState != CLOSED && closedLoopState != ROLLBACK_FAILED;
    }

    /**
     * Only three states allow rollback. "RollbackFailed" gives true, so a failed rollback may be
     * retried, while "Rollbacking" and "Closed" give false.
     */
    public static boolean isCanRollback(String state) throws ServiceException {
        ClosedLoopState closedLoopState = fromName(state);
        return closedLoopState == EXECUTED || closedLoopState == EXECUTEFAILED ||
                closedLoopState == ROLLBACK_FAILED;
    }

    public static boolean isExecuted(String state) throws ServiceException {
        ClosedLoopState closedLoopState = fromName(state);
        return closedLoopState == EXECUTED;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
