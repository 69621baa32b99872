/*
 * Spring component that prepares a single service for retry. build() deep-copies a service and
 * attaches a new request made by CommonHandler, keeping the old action type, id, comment,
 * auto-rollback setting, timeout and recycle-bin flag. initActionParameter marks a parameter as a
 * retry job and moves its current service back one provision stage.
 */
package com.huawei.dsoe.dsoemanagementservice.business.builder;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.StateMgr;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.JobType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * RetryServiceInfoBuilder
 */
@Component
public class RetryServiceInfoBuilder {
    private static final Logger LOGGER = LoggerFactory.getLogger(RetryServiceInfoBuilder.class);

    private final CommonHandler commonHandler;

    /**
     * 构建重试流程的新服务信息
     *
     * @param serviceInfo 服务实体
     * @param customizedParam 自定义参数
     * @return 新的服务信息
     * @throws ServiceException ServiceException
     */
    public ServiceInfo build(final ServiceInfo serviceInfo, final JsonNode customizedParam) throws ServiceException {
        final HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();
        // A copy is made so that the caller's service and its old request stay unchanged while the
        // new request is attached to the copy.
        ServiceInfo newServiceInfo = DeepCopyOperator.copy(serviceInfo);
        RequestInfo requestInfo = serviceInfo.getRequestInfo();
        final ActionType actionType = ActionType.fromName(requestInfo.getActionType());
        final ReqBasicInfo reqBasicInfo = new ReqBasicInfo(actionType, requestInfo.getId(),
                requestInfo.getReqComment(), requestInfo.getIsAutoRollback(),requestInfo.getReqTimeout());
        // The recycle-bin flag is read from the old request before the local variable is reused
        // for the new request. An empty flag is not copied over.
        final String toRecycleBin = requestInfo.getToRecycleBin();
        // Customized parameters come from the caller, not from the old request, so passing null is
        // handed straight to makeRequestInfo.
        requestInfo = commonHandler.makeRequestInfo(context, newServiceInfo, reqBasicInfo, customizedParam);
        if (StringUtils.isNotEmpty(toRecycleBin)) {
            requestInfo.setToRecycleBin(toRecycleBin);
        }
        newServiceInfo.setRequestInfo(requestInfo);
        return newServiceInfo;
    }

    /**
     * initActionParameter
     *
     * @param parameter param
     * @throws ServiceException
     */
    public void initActionParameter(ActionParameter parameter) throws ServiceException {
        // Unlike the batch builder's reset, INIT is not accepted here; only states that StateMgr
        // reports as failed may be retried, and anything else throws SERVICE_ROLLBACK_SUCCESS.
        parameter.setActionType(ActionType.RETRY);
        parameter.setJobType(JobType.RETRY);
        ProvisionStateEnum currentState =
                ProvisionStateEnum.fromName(parameter.getDataParameter().getCurrService().getProvisonState());
        if (!StateMgr.getInstance().isFailedState(currentState)){
            LOGGER.error("{} TaskMgr:preRetryFaild currentState is invlaid.currentState:{}",
                    LogHelper.log(parameter.getDataParameter().getCurrService()), currentState.getName());
            throw new InnerServiceException(ExceptionErrorCode.SERVICE_ROLLBACK_SUCCESS);
        }
        // The service goes back to the stage before the failure, and its request, which is
        // expected to be the new one made by build(), is marked unfinished.
        ProvisionStateEnum prevStage = StateMgr.getInstance().getPrevStageState(currentState);
        ServiceInfo serviceInfo = parameter.getDataParameter().getCurrService();
        serviceInfo.setProvisonState(prevStage.getName());
        serviceInfo.getRequestInfo().setIsFinished(IsFinish.FALSE.getName());
    }

    /**
     * The CommonHandler is supplied through the constructor when Spring creates the component.
     */
    public RetryServiceInfoBuilder(CommonHandler commonHandler) {
        this.commonHandler = commonHandler;
    }
}
