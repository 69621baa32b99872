/*
 * Pairs an action with a previous and a current ImplInfo for a work plan calculation request. All
 * three fields are null until set, and unknown JSON keys are skipped.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.dsoe.innermodel.api.ImplInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CalcWorkPlanReq   {

    /**
     * Each constant maps to the identical JSON string. With default Jackson settings, an unlisted
     * string such as "UPDATE" fails deserialization rather than yielding null. This list includes
     * DELETERESOURCE, which CalcWorkPlanUIReq.ActionEnum lacks.
     */
    public enum ActionEnum {
        @JsonProperty("CREATE") CREATE,
        @JsonProperty("MODIFY") MODIFY,
        @JsonProperty("DELETE") DELETE,
        @JsonProperty("SYNCHRONIZE") SYNCHRONIZE,
        @JsonProperty("WORKFLOW") WORKFLOW,
        @JsonProperty("DELETERESOURCE") DELETERESOURCE}

    @JsonProperty("action")
    private ActionEnum action = null;

    /**
     * Neither ImplInfo field is required by this class; both may stay null.
     */
    @JsonProperty("prevImplInfo")
    private ImplInfo prevImplInfo = null;

    @JsonProperty("currImplInfo")
    private ImplInfo currImplInfo = null;

    /**
     * 获取action
     *
     * @return action
     */
    public ActionEnum getAction() {
        return action;
    }

    /**
     * 设置action
     *
     * @param action action
     */
    public void setAction(ActionEnum action) {
        // Stored as given, so passing null clears the action.
        this.action = action;
    }

    /**
     * 获取prevImplInfo
     * @return prevImplInfo
     */
    public ImplInfo getPrevImplInfo() {
        return prevImplInfo;
    }

    /**
     * 设置prevImplInfo
     * @param prevImplInfo prevImplInfo
     */
    public void setPrevImplInfo(ImplInfo prevImplInfo) {
        this.prevImplInfo = prevImplInfo;
    }

    /**
     * 获取currImplInfo
     * @return currImplInfo
     */
    public ImplInfo getCurrImplInfo() {
        return currImplInfo;
    }

    /**
     * 设置currImplInfo
     * @param currImplInfo currImplInfo
     */
    public void setCurrImplInfo(ImplInfo currImplInfo) {
        this.currImplInfo = currImplInfo;
    }


}
