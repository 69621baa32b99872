/*
 * Models the provisioning lifecycle, giving each constant a display name, a byte code and a
 * success flag. The @JsonProperty annotations make Jackson read and write the same display name
 * that fromName matches. fromValue and fromName map codes and names back to constants, and
 * lessThan orders states by code. judgeFailedStatus walks codes upward through fromValue to the
 * first failed state, so the order of codes itself decides which failure belongs to which stage.
 */
package com.huawei.dsoe.dsoemanagementservice.common.enums;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ProvisionStateEnum
 */
public enum ProvisionStateEnum {
    /**
     * CHECKING
     */
    @JsonProperty("Checking") CHECKING("Checking", (byte) 0, true),

    /**
     * CHECKED
     */
    @JsonProperty("Checked") CHECKED("Checked", (byte) 1, true),

    /**
     * CHECKFAILED
     */
    @JsonProperty("CheckFailed") CHECKFAILED("CheckFailed", (byte) 2, false),

    /**
     * DESIGNING
     */
    @JsonProperty("Designing") DESIGNING("Designing", (byte) 3, true),

    /**
     * DESIGNED
     */
    @JsonProperty("Designed") DESIGNED("Designed", (byte) 4, true),

    /**
     * DESIGNFAILED
     */
    @JsonProperty("DesignFailed") DESIGNFAILED("DesignFailed", (byte) 5, false),

    /**
     * PROVISIONINGINACTIVE
     */
    @JsonProperty("ProvisioningInactive") PROVISIONINGINACTIVE("ProvisioningInactive", (byte) 0x6, true),

    /**
     * PROVISIONEDINACTIVE
     */
    @JsonProperty("ProvisionedInactive") PROVISIONEDINACTIVE("ProvisionedInactive", (byte) 0x7, true),

    /**
     * PROVISIONFAILEDINACTIVE
     */
    @JsonProperty("ProvisionFailedInactive") PROVISIONFAILEDINACTIVE("ProvisionFailedInactive", (byte) 0x8, false),

    /**
     * PROVISIONING
     */
    @JsonProperty("Provisioning") PROVISIONING("Provisioning", (byte) 0x9, true),

    /**
     * PROVISIONED
     */
    @JsonProperty("Provisioned") PROVISIONED("Provisioned", (byte) 0xa, true),

    /**
     * PROVISIONFAILED
     */
    @JsonProperty("ProvisionFailed") PROVISIONFAILED("ProvisionFailed", (byte) 0xb, false),

    /**
     * TERMINATING
     */
    @JsonProperty("Terminating") TERMINATING("Terminating", (byte) 0xc, true),

    /**
     * TERMINATED
     */
    @JsonProperty("Terminated") TERMINATED("Terminated", (byte) 0xd, true),

    /**
     * TERMINATEFAILED
     */
    @JsonProperty("TerminateFailed") TERMINATEFAILED("TerminateFailed", (byte) 0xe, false),

    /**
     * INIT
     */
    @JsonProperty("Init") INIT("Init", (byte) 0xf, true),

    /**
     * ROLLBACKED
     */
    @JsonProperty("Rollbacked") ROLLBACKED("Rollbacked", (byte) 0x10, true),

    /**
     * TERMINATINGINACTIVE
     */
    @JsonProperty("TerminatingInactive") TERMINATINGINACTIVE("TerminatingInactive", (byte) 0x12, true),

    /**
     * TERMINATEDINACTIVE
     */
    @JsonProperty("TerminatedInactive") TERMINATEDINACTIVE("TerminatedInactive", (byte) 0x13, true),

    /**
     * TERMINATEFAILEDINACTIVE
     */
    @JsonProperty("TerminateFailedInactive") TERMINATEFAILEDINACTIVE("TerminateFailedInactive", (byte) 0x14, false),

    /**
     * NONE
     */
    @JsonProperty("None") NONE("None", (byte) 0x1e, true),

    /**
     * WORKFLOWINIT
     */
    @JsonProperty("WorkflowInit") WORKFLOWINIT("WorkflowInit", (byte) 0x33, true),

    /**
     * WORKFLOWDESIGNING
     */
    @JsonProperty("WorkflowDesigning") WORKFLOWDESIGNING("WorkflowDesigning", (byte) 0x34, true),

    /**
     * WORKFLOWDESIGNED
     */
    @JsonProperty("WorkflowDesigned") WORKFLOWDESIGNED("WorkflowDesigned", (byte) 0x35, true),

    /**
     * WORKFLOWPROVISIONING
     */
    @JsonProperty("WorkflowProvisioning") WORKFLOWPROVISIONING("WorkflowProvisioning", (byte) 0x36, true),

    /**
     * WORKFLOWPROVISIONED
     */
    @JsonProperty("WorkflowProvisioned") WORKFLOWPROVISIONED("WorkflowProvisioned", (byte) 0x37, true);

    /**
     * logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ProvisionStateEnum.class);

    /**
     * PROVISION_STATUS
     */
    private final String name;

    /**
     * PROVISION_STATUS_VALUE
     */
    private final byte value;

    /**
     * successState
     */
    private final boolean successState;

    /**
     * The codes run from 0 to 0x10, then 0x12 to 0x14, then 0x1e, then 0x33 to 0x37, with no
     * constant for 0x11 or the other gaps. Six constants pass false for success.
     */
    ProvisionStateEnum(String provisionState, byte value, boolean success) {
        this.name = provisionState;
        this.value = value;
        this.successState = success;
    }

    /**
     * fromValue
     *
     * @param value statusValue
     * @return ProvisionStateEnum
     * @throws ServiceException
     */
    public static ProvisionStateEnum fromValue(byte value) throws ServiceException {
        // This is a linear scan, and with unique codes at most one constant matches.
        for (ProvisionStateEnum provisonStateEnum : ProvisionStateEnum.values()) {
            if (value == provisonStateEnum.getValue()) {
                return provisonStateEnum;
            }
        }
        // Unknown codes are logged and raised as STATUS_TYPE_NOT_EXISTS, not
        // PARAM_ENUM_OUTOFRANGE. judgeFailedStatus would pass this exception on if its scan
        // reached an undefined code.
        LOGGER.error("Invalid provision state:{}.", value);
        throw new BadReqException(ExceptionErrorCode.STATUS_TYPE_NOT_EXISTS,
            Byte.toString(value));
    }

    /**
     * fromName
     *
     * @param name statusName
     * @return ProvisionStateEnum
     * @throws ServiceException
     */
    public static ProvisionStateEnum fromName(String name) throws ServiceException {
        for (ProvisionStateEnum provisonStateEnum : ProvisionStateEnum.values()) {
            // The match is case-sensitive on the display name, so "ProvisionFailed" matches but
            // "provisionfailed" does not, and null is rejected.
            if (StringUtils.equals(provisonStateEnum.getName(), name)) {
                return provisonStateEnum;
            }
        }
        throw new BadReqException(ExceptionErrorCode.STATUS_TYPE_NOT_EXISTS, name);
    }

    /**
     * lessThan
     *
     * @param provisionState statusValue
     * @return boolean
     */
    public boolean lessThan(ProvisionStateEnum provisionState) {
        // Compares raw codes, so the order is numeric: CHECKED (1) is less than DESIGNING (3), and
        // every workflow state is greater than NONE (0x1e). A null argument throws
        // NullPointerException.
        return this.getValue() < provisionState.getValue();
    }

    /**
     * isFailedStatus
     *
     * @return boolean
     */
    public boolean isFailedStatus() {
        // True for the six constants built with success set to false, such as PROVISIONFAILED.
        return !successState;
    }

    /**
     * judgeFailedStatus
     *
     * @return ProvisionStateEnum
     * @throws ServiceException
     */
    public ProvisionStateEnum judgeFailedStatus() throws ServiceException {
        // INIT and ROLLBACKED give null without scanning, because scanning from them would step
        // into codes that have no constant.
        if (INIT.getValue() == this.getValue() || ROLLBACKED.getValue() == this.getValue()) {
            return null;
        }
        // Scans from this state's own code up to, but not including, NONE's 0x1e and returns the
        // first failed state, so a failed state returns itself. For example, DESIGNING reads 3, 4
        // and 5 and returns DESIGNFAILED, while TERMINATINGINACTIVE stops at 0x14. Every starting
        // code that enters this loop reaches a failed constant before any gap, and any new
        // constant below 0x1e must keep that true.
        for (byte index = this.getValue(); index < NONE.getValue(); index++) {
            ProvisionStateEnum currentState = ProvisionStateEnum.fromValue(index);
            if (currentState.isFailedStatus()) {
                return currentState;
            }
        }
        // Only NONE and the workflow states reach this line, because their codes are not below
        // 0x1e and the loop never runs.
        return null;
    }

    /**
     * toString
     *
     * @return String
     */
    @Override
    public String toString() {
        // Prints the display name, such as "ProvisionFailed", which matches the JSON form.
        return name;
    }

    public String getName() {
        return name;
    }

    public byte getValue() {
        return value;
    }
}
