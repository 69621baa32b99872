/*
 * Request bean pairing an action with a previous and a current ImplInfo snapshot, exposed only
 * through plain getters and setters.
 */
package com.huawei.dsoe.innermodel.api;

import com.huawei.dsoe.innermodel.enums.ActionEnum;

public class CalcWorkPlanReq {
    private ActionEnum action;
    /**
     * Either snapshot may stay null; nothing here checks them.
     */
    private ImplInfo prevImplInfo;
    private ImplInfo currImplInfo;

    public ActionEnum getAction() {
        return action;
    }

    public ImplInfo getPrevImplInfo() {
        return prevImplInfo;
    }

    public ImplInfo getCurrImplInfo() {
        return currImplInfo;
    }

    public void setAction(ActionEnum action) {
        this.action = action;
    }

    public void setPrevImplInfo(ImplInfo prevImplInfo) {
        this.prevImplInfo = prevImplInfo;
    }

    public void setCurrImplInfo(ImplInfo currImplInfo) {
        this.currImplInfo = currImplInfo;
    }
}
