/*
 * Wraps one recover request as an ActionType plus one payload, chosen by the constructor used:
 * service parameters or delete parameters. The other payload stays null unless its setter runs, so
 * readers must use the getter that matches how the object was built.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.model;

import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;

/**
 * 恢复请求参数
 */
public class RecoverReqPara {
    private ActionType actionType;
    private RecoverServiceReqPara reqPara;
    private DeleteReqPara deleteReqPara;

    public RecoverReqPara(ActionType actionType, RecoverServiceReqPara reqPara) {
        this.actionType = actionType;
        this.reqPara = reqPara;
    }

    /**
     * The action and the payload are not checked against each other here, so any action can be
     * paired with a delete payload.
     */
    public RecoverReqPara(ActionType actionType, DeleteReqPara deleteReqPara) {
        this.actionType = actionType;
        this.deleteReqPara = deleteReqPara;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public void setReqPara(RecoverServiceReqPara reqPara) {
        this.reqPara = reqPara;
    }

    public void setDeleteReqPara(DeleteReqPara deleteReqPara) {
        this.deleteReqPara = deleteReqPara;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public RecoverServiceReqPara getReqPara() {
        return reqPara;
    }

    public DeleteReqPara getDeleteReqPara() {
        return deleteReqPara;
    }
}
