/*
 * Concrete action parameter that binds the abstract base to ActionDataParameter and fulfils
 * IActionParameter by reading and writing the current service inside that payload. Provision and
 * intent states live on the service as names, so the getters parse them through
 * ProvisionStateEnum.fromName and the setters store getName(). The extension context is built once
 * in the constructor from the current service's request info and is only read after that.
 */
package com.huawei.dsoe.dsoemanagementservice.business.statemgr;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.IActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.DSOEContextUtil;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.extend.DsoeExtendContext;
import com.huawei.dsoe.innermodel.api.ImplResult;

import java.util.Optional;

public class ActionParameter extends AbstractActionParameter<ActionDataParameter>
    implements IActionParameter {

    private final ActionDataParameter dataParameter;

    /**
     * Kept out of Jackson serialization.
     */
    @JsonIgnore
    private final DsoeExtendContext dsoeExtendContext;

    /**
     * When the current service is null, or has no request info, the context is still built, from
     * null; the payload is created with both services exactly as given.
     */
    public ActionParameter(ServiceInfo prevService, ServiceInfo currService,
        ActionType actionType) {
        super(actionType);
        this.dataParameter = new ActionDataParameter(prevService, currService);
        if (null != currService && null != currService.getRequestInfo()) {
            this.dsoeExtendContext = DSOEContextUtil.newDSOEExtendContext(currService.getRequestInfo());
        } else {
            this.dsoeExtendContext = DSOEContextUtil.newDSOEExtendContext(null);
        }
    }

    /**
     * Parses the stored name, and an unknown name surfaces as the ServiceException that fromName
     * declares. Like every accessor below that goes through getCurrService, it needs a non-null
     * current service, even though the constructor accepts null.
     */
    @Override
    public ProvisionStateEnum getProvisionState() throws ServiceException {
        return ProvisionStateEnum.fromName(getDataParameter().getCurrService().getProvisonState());
    }

    @Override
    public void setProvisionState(ProvisionStateEnum provisionState) {
        getDataParameter().getCurrService().setProvisonState(provisionState.getName());
    }

    @Override
    public ProvisionStateEnum getIntentProvisionState() throws ServiceException {
        return ProvisionStateEnum.fromName(getDataParameter().getCurrService().getIntentProvisonState());
    }

    @Override
    public void setIntentProvisionState(ProvisionStateEnum intentProvisionState) {
        getDataParameter().getCurrService().setIntentProvisonState(intentProvisionState.getName());
    }

    /**
     * Same rule as ActionDataParameter.isControllerCheckError: false when the result or its code
     * is absent, otherwise whether the code equals 4000.
     */
    @Override
    public boolean isControllerCheckError() {
        return Optional.ofNullable(this.getDataParameter().getImplResult())
            .map(ImplResult::getResultHTTPCode)
            .map(code -> code == 4000)
            .orElse(false);
    }

    @Override
    public RequestInfo getRequestInfo() {
        return this.getDataParameter().getCurrService().getRequestInfo();
    }

    /**
     * TimeConverterUtil turns the long into the service's string time form before it is stored on
     * the current service.
     */
    @Override
    public void setUpdateTime(long time) {
        this.getDataParameter().getCurrService().setUpdateTime(TimeConverterUtil.timeLongToStr(time));
    }

    @Override
    public String getLogInfo() {
        return LogHelper.log(this.getDataParameter().getCurrService());
    }

    @Override
    public DsoeExtendContext getDsoeContext() {
        return dsoeExtendContext;
    }

    @Override
    public ActionDataParameter getDataParameter() {
        return dataParameter;
    }
}
