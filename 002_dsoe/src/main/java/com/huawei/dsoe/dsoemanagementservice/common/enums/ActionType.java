/*
 * Lists the requestable actions, each paired with a display name and a byte code. fromValue and
 * fromName map a code or a name back to a constant and reject unknown input with
 * PARAM_ENUM_OUTOFRANGE for "actionType". checkStatusInferOperation compares a current action name
 * with a requested one.
 */
package com.huawei.dsoe.dsoemanagementservice.common.enums;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import org.apache.commons.lang3.StringUtils;

/**
 * ActionType
 */
public enum ActionType {
    /**
     * create
     */
    CREATE("Create", (byte) 0),

    /**
     * modify
     */
    MODIFY("Modify", (byte) 1),

    /**
     * delete
     */
    DELETE("Delete", (byte) 2),

    /**
     * retry
     */
    RETRY("Retry", (byte) 3),

    /**
     * rollback
     */
    ROLLBACK("Rollback", (byte) 4),

    /**
     * sync
     */
    SYNC("Synchronize", (byte) 5),

    /**
     * resume
     */
    RESUME("Resume", (byte) 6),

    /**
     * recover
     */
    RECOVER("Recover", (byte) 7),

    /**
     * WORKFLOW
     */
    WORKFLOW("Workflow", (byte) 0x32);

    /**
     * ACTIONTYPE
     */
    private final String name;

    /**
     * ACTIONTYPE_VALUE
     */
    private final byte value;

    /**
     * The codes run from 0 to 7 and then WORKFLOW uses 0x32, so any code in the gap is out of
     * range for fromValue.
     */
    ActionType(String actionType, byte value) {
        this.name = actionType;
        this.value = value;
    }

    /**
     * fromValue
     *
     * @param value value
     * @return ActionType
     * @throws ServiceException
     */
    public static ActionType fromValue(byte value) throws ServiceException {
        // Scans in declaration order and returns the first matching code, so codes must stay
        // unique.
        for (ActionType action : ActionType.values()) {
            if (value == action.getValue()) {
                return action;
            }
        }
        // The rejected code is carried as decimal text; for example, 9 becomes "9".
        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE,
                "actionType", Byte.toString(value));
    }

    /**
     * fromName
     *
     * @param name name
     * @return ActionType
     * @throws ServiceException
     */
    public static ActionType fromName(String name) throws ServiceException {
        for (ActionType actionType : ActionType.values()) {
            // Matching is exact and case-sensitive on the display name, so SYNC is found only by
            // "Synchronize", not by "Sync" or "SYNC". A null name is rejected.
            if (StringUtils.equals(actionType.getName(), name)) {
                return actionType;
            }
        }
        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE,
                "actionType", name);
    }

    /**
     * toString
     *
     * @return String
     */
    @Override
    public String toString() {
        // Returns the display name, so concatenation yields "Synchronize" while valueOf still
        // expects "SYNC".
        return name;
    }

    /**
     * checkStatusInferOperation
     *
     * @param actionType actionType
     * @param reqActionType reqActionType
     * @return boolean
     */
    public static boolean checkStatusInferOperation(String actionType, String reqActionType) {
        // A current action of "Rollback" gives false before the requested name is even checked;
        // for example, ("Rollback", "Create") is false.
        if (ROLLBACK.getName().equals(actionType)) {
            return false;
        }

        // Otherwise only Create, Modify, Retry and Synchronize give true. Any other name or null
        // falls through to false; for example, ("Create", "Delete") is false.
        if (ActionType.CREATE.getName().equals(reqActionType)) {
            return true;
        }

        if (ActionType.MODIFY.getName().equals(reqActionType)) {
            return true;
        }

        if (ActionType.RETRY.getName().equals(reqActionType)) {
            return true;
        }
        if (ActionType.SYNC.getName().equals(reqActionType)) {
            return true;
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public byte getValue() {
        return value;
    }
}
