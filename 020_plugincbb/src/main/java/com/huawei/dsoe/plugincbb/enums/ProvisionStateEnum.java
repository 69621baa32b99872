/*
 * Lifecycle states, each carrying a JSON label, a display name and a byte code; Jackson uses the
 * @JsonProperty labels, which equal the display names. The byte codes define the order that
 * lessThan compares, which differs from declaration order in places. isFailedStatus singles out
 * five of the states. All codes stay within 0 to 55, so none turns negative as a byte.
 */
package com.huawei.dsoe.plugincbb.enums;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum ProvisionStateEnum {

    @JsonProperty("Checking")
    CHECKING("Checking", (byte) 0),

    @JsonProperty("Checked")
    CHECKED("Checked", (byte) 1),

    @JsonProperty("CheckFailed")
    CHECKFAILED("CheckFailed", (byte) 2),

    @JsonProperty("Designing")
    DESIGNING("Designing", (byte) 3),

    @JsonProperty("Designed")
    DESIGNED("Designed", (byte) 4),

    @JsonProperty("DesignFailed")
    DESIGNFAILED("DesignFailed", (byte) 5),

    @JsonProperty("Reserving")
    RESERVING("Reserving", (byte) 6),

    @JsonProperty("Reserved")
    RESERVED("Reserved", (byte) 7),

    @JsonProperty("ReserveFailed")
    RESERVEFAILED("ReserveFailed", (byte) 8),

    @JsonProperty("Provisioning")
    PROVISIONING("Provisioning", (byte) 9),

    @JsonProperty("Provisioned")
    PROVISIONED("Provisioned", (byte) 10),

    @JsonProperty("ProvisionFailed")
    PROVISIONFAILED("ProvisionFailed", (byte) 11),

    @JsonProperty("Terminating")
    TERMINATING("Terminating", (byte) 12),

    @JsonProperty("Terminated")
    TERMINATED("Terminated", (byte) 13),

    @JsonProperty("TerminateFailed")
    TERMINATEFAILED("TerminateFailed", (byte) 14),

    /**
     * INIT has code 15, above PROVISIONED at 10, so by lessThan an Init state ranks after
     * provisioning has finished.
     */
    @JsonProperty("Init")
    INIT("Init", (byte) 15),

    @JsonProperty("Rollbacked")
    ROLLBACKED("Rollbacked", (byte) 16),

    /**
     * Code 17 is unused; the numbering jumps from ROLLBACKED at 16 to 18.
     */
    @JsonProperty("TerminatingInactive")
    TERMINATINGINACTIVE("TerminatingInactive", (byte) 18),

    @JsonProperty("TerminatedInactive")
    TERMINATEDINACTIVE("TerminatedInactive", (byte) 19),

    // The policy is inactive, but failed to delete the resource
    @JsonProperty("TerminateFailedInactive")
    TERMINATEFAILEDINACTIVE("TerminateFailedInactive", (byte) 20),

    @JsonProperty("None")
    NONE("None", (byte) 30),

    /**
     * Workflow states start at 51, above NONE at 30, so lessThan places every workflow state after
     * all of the other states.
     */
    @JsonProperty("WorkflowInit")
    WORKFLOWINIT("WorkflowInit", (byte) 51),

    @JsonProperty("WorkflowDesigning")
    WORKFLOWDESIGNING("WorkflowDesigning", (byte) 52),

    @JsonProperty("WorkflowDesigned")
    WORKFLOWDESIGNED("WorkflowDesigned", (byte) 53),

    @JsonProperty("WorkflowProvisioning")
    WORKFLOWPROVISIONING("WorkflowProvisioning", (byte) 54),

    @JsonProperty("WorkflowProvisioned")
    WORKFLOWPROVISIONED("WorkflowProvisioned", (byte) 55);

    private String name;
    private byte value;

    ProvisionStateEnum(String provisionState, byte value) {
        this.name = provisionState;
        this.value = value;
    }

    /**
     * Compares byte codes, not ordinals: CHECKFAILED (2) is less than DESIGNING (3), so a failure
     * counts as earlier than the next stage. A null argument throws NullPointerException.
     */
    public boolean lessThan(ProvisionStateEnum provisionState) {
        return this.getValue() < provisionState.getValue();
    }

    /**
     * Only the five plain failure states return true; TERMINATEFAILEDINACTIVE (20) and all
     * workflow states return false.
     */
    public boolean isFailedStatus() {
        switch (this) {
            case CHECKFAILED:
            case DESIGNFAILED:
            case RESERVEFAILED:
            case PROVISIONFAILED:
            case TERMINATEFAILED:
                return true;
            default:
                return false;

        }
    }

    /**
     * Returns the display name, which here is identical to the JSON label.
     */
    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public byte getValue() {
        return this.value;
    }
}
