/*
 * Tree node for cascading actions: each node wraps one ActionParameter for its own service and
 * holds a list of child nodes for member services. Most methods delegate to the wrapped parameter
 * and its payload, so state, result and success are all read from the same ActionParameter that
 * the node owns. needOperate marks whether this node itself should be acted on. batchRequestInfo
 * is a separate slot that getRequestInfo does not consult.
 */
package com.huawei.dsoe.dsoemanagementservice.business.statemgr;

import com.google.common.collect.Lists;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class CascadingActionParameter {

    private final ActionParameter actionParameter;

    /**
     * Created with the node and never replaced; children are only added.
     */
    private final List<CascadingActionParameter> memberActionParameterList = Lists.newArrayList();

    private boolean needOperate;

    private RequestInfo batchRequestInfo;

    /**
     * Lets the caller say whether this node needs work; the three-argument form below assumes it
     * does.
     */
    public CascadingActionParameter(ServiceInfo prevService, ServiceInfo currService, ActionType actionType,
        boolean isNeedOperate) {
        this.actionParameter = new ActionParameter(prevService, currService, actionType);
        this.needOperate = isNeedOperate;
    }

    public CascadingActionParameter(ServiceInfo prevService, ServiceInfo currService, ActionType actionType) {
        this.actionParameter = new ActionParameter(prevService, currService, actionType);
        this.needOperate = true;
    }

    /**
     * Reads the wrapped parameter's result: false when the result or its code is missing, true
     * only for code 4000.
     */
    public boolean isControllerCheckError() {
        return Optional.ofNullable(
            this.actionParameter.getDataParameter().getImplResult())
            .map(ImplResult::getResultHTTPCode)
            .map(code -> code == 4000)
            .orElse(false);
    }

    /**
     * Stores the state's name on the current service, which must be non-null.
     */
    public void setProvisionState(ProvisionStateEnum provisionState) {
        actionParameter.getDataParameter().getCurrService()
            .setProvisonState(provisionState.getName());
    }

    public void setIntentProvisionState(ProvisionStateEnum intentProvisionState) {
        this.actionParameter.getDataParameter().getCurrService()
            .setIntentProvisonState(intentProvisionState.getName());
    }

    /**
     * Always the current service's request info, never batchRequestInfo.
     */
    public RequestInfo getRequestInfo() {
        return actionParameter.getDataParameter()
            .getCurrService()
            .getRequestInfo();
    }

    /**
     * A null member is skipped silently, so nothing is added for it.
     */
    public void addActionParameter(CascadingActionParameter memberService) {
        if (Objects.nonNull(memberService)) {
            this.memberActionParameterList.add(memberService);
        }
    }

    public ActionDataParameter getDataParameter() {
        return actionParameter.getDataParameter();
    }

    public ActionType getActionType() {
        return actionParameter.getActionType();
    }

    public void setActionType(ActionType actionType) {
        actionParameter.setActionType(actionType);
    }

    public boolean success() {
        return actionParameter.success();
    }

    public ActionParameter getActionParameter() {
        return actionParameter;
    }

    /**
     * Returns the live list, so entries added through it bypass the null check in
     * addActionParameter.
     */
    public List<CascadingActionParameter> getMemberActionParameterList() {
        return memberActionParameterList;
    }

    public boolean isNeedOperate() {
        return needOperate;
    }

    public RequestInfo getBatchRequestInfo() {
        return batchRequestInfo;
    }

    public void setNeedOperate(boolean needOperate) {
        this.needOperate = needOperate;
    }

    public void setBatchRequestInfo(RequestInfo batchRequestInfo) {
        this.batchRequestInfo = batchRequestInfo;
    }

}
