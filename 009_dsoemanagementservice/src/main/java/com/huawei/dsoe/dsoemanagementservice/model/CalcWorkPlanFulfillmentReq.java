/*
 * Request body that carries an action and the previous and current implementation info. Jackson
 * binds it through its fields; getters and setters are not auto-detected, and only the ones marked
 * with @JsonProperty are used. Unknown JSON properties are ignored instead of failing
 * deserialization.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

@JsonIgnoreProperties(
        ignoreUnknown = true
)
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
public class CalcWorkPlanFulfillmentReq {
    /**
     * Bean validation rejects a request without an action.
     */
    @NotNull
    @JsonProperty("action")
    private CalcWorkPlanFulfillmentReq.ActionEnum action;
    /**
     * May be null; when present, its own constraints are validated through cascading.
     */
    @Valid
    @JsonProperty("prevImplInfo")
    private ImplInfo prevImplInfo;
    @Valid
    @JsonProperty("currImplInfo")
    private ImplInfo currImplInfo;

    public CalcWorkPlanFulfillmentReq() {
    }

    @JsonProperty("action")
    public CalcWorkPlanFulfillmentReq.ActionEnum getAction() {
        return this.action;
    }

    @JsonProperty("prevImplInfo")
    public ImplInfo getPrevImplInfo() {
        return this.prevImplInfo;
    }

    @JsonProperty("currImplInfo")
    public ImplInfo getCurrImplInfo() {
        return this.currImplInfo;
    }

    @JsonProperty("action")
    public void setAction(CalcWorkPlanFulfillmentReq.ActionEnum action) {
        this.action = action;
    }

    @JsonProperty("prevImplInfo")
    public void setPrevImplInfo(ImplInfo prevImplInfo) {
        this.prevImplInfo = prevImplInfo;
    }

    @JsonProperty("currImplInfo")
    public void setCurrImplInfo(ImplInfo currImplInfo) {
        this.currImplInfo = currImplInfo;
    }

    /**
     * Each constant is read and written under its own name in JSON.
     */
    public static enum ActionEnum {
        @JsonProperty("CREATE")
        CREATE,
        @JsonProperty("MODIFY")
        MODIFY,
        @JsonProperty("DELETE")
        DELETE,
        @JsonProperty("SYNCHRONIZE")
        SYNCHRONIZE,
        @JsonProperty("WORKFLOW")
        WORKFLOW;

        private ActionEnum() {
        }
    }
}
