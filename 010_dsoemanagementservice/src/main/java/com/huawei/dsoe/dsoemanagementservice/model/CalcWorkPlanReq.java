/*
 * Describes a request to compute a work plan, naming an action and the application lists before
 * and after the change. Jackson reads the action from its enum constant name and binds the two
 * ImplInfo objects as nested JSON. Unknown properties are skipped. A validator run requires the
 * action to be present and cascades into both nested objects through @Valid. Neither of the two
 * nested objects is required here; both default to null.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

/**
 * CalcWorkPlanReq
 * <p>
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class CalcWorkPlanReq {

    /**
     * The Enum ActionEnum.
     * 
     */
    public static enum ActionEnum {
        /**
         * Jackson matches these by exact constant name by default, so "create" in lower case or
         * any unlisted word fails to read unless the mapper is configured otherwise.
         */
        CREATE, MODIFY, DELETE, SYNCHRONIZE, WORKFLOW, DELETERESOURCE;
    }

    /**
     * <p>
     * 操作工作计划的动作类型
     * <p>
     * 
     */
    @NotNull
    @JsonProperty("action")
    private ActionEnum action = null;

    /**
     * <p>
     * 修改、同步之前的工作计划所支持的应用列表信息，当action=CREATE时无意义
     * <p>
     * 
     */
    @Valid
    @JsonProperty("prevImplInfo")
    private com.huawei.dsoe.innermodel.api.ImplInfo prevImplInfo = null;

    /**
     * <p>
     * 修改、同步之后的工作计划所支持的应用列表信息，当action=DELETE时无意义
     * <p>
     * 
     */
    @Valid
    @JsonProperty("currImplInfo")
    private com.huawei.dsoe.innermodel.api.ImplInfo currImplInfo = null;

    /**
     * <p>
     * 操作工作计划的动作类型
     * <p>
     * 
     */
    @JsonProperty("action")
    public ActionEnum getAction() {
        // Null until set. The @NotNull rule rejects a missing action only when a validator runs.
        return action;
    }

    /**
     * <p>
     * 操作工作计划的动作类型
     * <p>
     * 
     */
    public void setAction(ActionEnum action) {
        // Accepts null without complaint; the check happens only in validation.
        this.action = action;
    }

    /**
     * <p>
     * 修改、同步之前的工作计划所支持的应用列表信息，当action=CREATE时无意义
     * <p>
     * 
     */
    @JsonProperty("prevImplInfo")
    public com.huawei.dsoe.innermodel.api.ImplInfo getPrevImplInfo() {
        // Null by default. When present, a validator also checks the constraints declared inside
        // ImplInfo.
        return prevImplInfo;
    }

    /**
     * <p>
     * 修改、同步之前的工作计划所支持的应用列表信息，当action=CREATE时无意义
     * <p>
     * 
     */
    public void setPrevImplInfo(com.huawei.dsoe.innermodel.api.ImplInfo prevImplInfo) {
        // Stores the reference as passed, with no copy.
        this.prevImplInfo = prevImplInfo;
    }

    /**
     * <p>
     * 修改、同步之后的工作计划所支持的应用列表信息，当action=DELETE时无意义
     * <p>
     * 
     */
    @JsonProperty("currImplInfo")
    public com.huawei.dsoe.innermodel.api.ImplInfo getCurrImplInfo() {
        // Null by default. It is validated in depth only when non-null, as @Valid skips null.
        return currImplInfo;
    }

    /**
     * <p>
     * 修改、同步之后的工作计划所支持的应用列表信息，当action=DELETE时无意义
     * <p>
     * 
     */
    public void setCurrImplInfo(com.huawei.dsoe.innermodel.api.ImplInfo currImplInfo) {
        // Keeps the caller's object; later changes to it show through this request.
        this.currImplInfo = currImplInfo;
    }

}
