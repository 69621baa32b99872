/*
 * Has the same shape as CalcWorkPlanReq but refers to the prev and curr entries by string id
 * instead of carrying ImplInfo objects. Fields default to null, and unknown keys are ignored.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CalcWorkPlanUIReq   {
  

    /**
     * Five constants, each read and written as its own name. There is no DELETERESOURCE, so under
     * default Jackson settings that value fails to bind here even though CalcWorkPlanReq accepts
     * it.
     */
    public enum ActionEnum {
        @JsonProperty("CREATE") CREATE,
        @JsonProperty("MODIFY") MODIFY,
        @JsonProperty("DELETE") DELETE,
        @JsonProperty("SYNCHRONIZE") SYNCHRONIZE,
        @JsonProperty("WORKFLOW") WORKFLOW}

    @JsonProperty("action")
    private ActionEnum action = null;

    /**
     * Plain string ids with no format check; either may be null.
     */
    @JsonProperty("prevImplId")
    private String prevImplId = null;

    @JsonProperty("currImplId")
    private String currImplId = null;

    /**
     * 获取action
     * @return action
     */
    public ActionEnum getAction() {
        return action;
    }

    /**
     * 设置action
     * @param action action
     */
    public void setAction(ActionEnum action) {
        this.action = action;
    }

    /**
     * 获取prevImplId
     * @return prevImplId
     */
    public String getPrevImplId() {
        return prevImplId;
    }

    /**
     * 设置prevImplId
     * @param prevImplId prevImplId
     */
    public void setPrevImplId(String prevImplId) {
        this.prevImplId = prevImplId;
    }

    /**
     * 获取currImplId
     * @return currImplId
     */
    public String getCurrImplId() {
        return currImplId;
    }

    /**
     * 设置currImplId
     * @param currImplId currImplId
     */
    public void setCurrImplId(String currImplId) {
        this.currImplId = currImplId;
    }


}
