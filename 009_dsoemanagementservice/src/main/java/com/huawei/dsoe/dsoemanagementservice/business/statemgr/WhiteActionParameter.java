/*
 * Action parameter that owns one WhiteActionDataParameter built from the previous and current
 * services, plus a list of member parameters of the same type. Request info, log text and update
 * time all act on the current service, while result and tree data pass straight through to the
 * data parameter.
 */
package com.huawei.dsoe.dsoemanagementservice.business.statemgr;

import com.google.common.collect.Lists;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTreeData;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class WhiteActionParameter extends AbstractActionParameter<WhiteActionDataParameter> {
    private final WhiteActionDataParameter dataParameter;
    /**
     * Final and handed out as it is, so getMemberActionParameterList returns this list itself and
     * callers can change it.
     */
    private final List<WhiteActionParameter> memberActionParameterList = Lists.newArrayList();
    private boolean needOperate;

    public WhiteActionParameter(ServiceInfo prevService,
        ServiceInfo currService, ActionType actionType, boolean isNeedOperate) {
        super(actionType);
        dataParameter = new WhiteActionDataParameter(prevService, currService);
        needOperate = isNeedOperate;
    }

    public WhiteActionParameter(ServiceInfo prevService, ServiceInfo currService, ActionType actionType) {
        super(actionType);
        dataParameter = new WhiteActionDataParameter(prevService, currService);
        // Without an explicit flag, the action is marked as needing to run.
        needOperate = true;
    }

    /**
     * A missing ImplResult or a missing HTTP code counts as no controller check error.
     */
    @Override
    public boolean isControllerCheckError() {
        // 结果码4000表示控制器校验失败
        return Optional.ofNullable(this.getDataParameter().getImplResult())
            .map(ImplResult::getResultHTTPCode).map(code -> code.intValue() == 4000)
            .orElse(false);
    }

    @Override
    public RequestInfo getRequestInfo() {
        return getDataParameter().getCurrService().getRequestInfo();
    }

    public void setUpdateTime(long time) {
        // Writes the converted time string to the current service only; the previous service is
        // left unchanged.
        getDataParameter().getCurrService().setUpdateTime(TimeConverterUtil.timeLongToStr(time));
    }

    @Override
    public String getLogInfo() {
        return LogHelper.log(getDataParameter().getCurrService());
    }

    public void addActionParameter(WhiteActionParameter memberService) {
        // Null members are dropped silently, so this method never adds null to the list.
        if (Objects.nonNull(memberService)) {
            memberActionParameterList.add(memberService);
        }
    }

    public ImplResult getImplResult() {
        return getDataParameter().getImplResult();
    }

    public void setImplResult(ImplResult implResult) {
        getDataParameter().setImplResult(implResult);
    }

    public DrafterWhiteTreeData getWhiteTreeData() {
        return getDataParameter().getWhiteTreeData();
    }

    public void setWhiteTreeData(DrafterWhiteTreeData whiteTreeData) {
        getDataParameter().setWhiteTreeData(whiteTreeData);
    }

    @Override
    public WhiteActionDataParameter getDataParameter() {
        return dataParameter;
    }

    public List<WhiteActionParameter> getMemberActionParameterList() {
        return memberActionParameterList;
    }

    public boolean isNeedOperate() {
        return needOperate;
    }

    public void setNeedOperate(boolean needOperate) {
        this.needOperate = needOperate;
    }
}
