/*
 * Closes a service's request as failed in four cases: a fulfillment timeout, a drafting error, a
 * parent service that never ran, and an exception thrown inside this service. Each helper sets a
 * failure provisioning state, result code 500, the finished flag, the current finish time and
 * error info. Each one dereferences the service and its RequestInfo without null checks, so both
 * must be present.
 */
package com.huawei.dsoe.dsoemanagementservice.util.serviceresult;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ErrorInfoModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ServiceCompleteModel;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressInfoEnum;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.netmatrix.unicbb.exception.handler.BaseExceptionAdapter;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

public final class ServiceResultUtil {
    private ServiceResultUtil() {
    }

    // 当产品微服务超时了，需要更新该服务的状态为部署/销毁失败
    public static void dealFulfillmentTimeoutServiceInfo(ServiceInfo serviceInfo, ActionType actionType,
            String errorInfo) {
        // A DELETE action gives TERMINATEFAILED; any other action, including null, gives
        // PROVISIONFAILED.
        serviceInfo.setProvisonState(ActionType.DELETE.equals(actionType)
                ? ProvisionStateEnum.TERMINATEFAILED.getName() : ProvisionStateEnum.PROVISIONFAILED.getName());
        // Progress info is not touched here, unlike the non-executed and inner-exception paths.
        serviceInfo.getRequestInfo().setReqFiniTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
        serviceInfo.getRequestInfo().setResultHTTPCode(500);
        serviceInfo.getRequestInfo().setIsFinished(IsFinish.TRUE.getName());
        serviceInfo.getRequestInfo().setErrorInfo(errorInfo);
        serviceInfo.getRequestInfo().setProgress(RequestProgressEnum.END_PROGRESS.getValue());
    }

    public static void dealDraftingErrorServiceInfo(ServiceInfo serviceInfo, String errorInfo) {
        // DESIGNFAILED is set whatever the action, and the caller's error text is stored as given.
        serviceInfo.setProvisonState(ProvisionStateEnum.DESIGNFAILED.getName());
        serviceInfo.getRequestInfo().setReqFiniTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
        serviceInfo.getRequestInfo().setResultHTTPCode(500);
        serviceInfo.getRequestInfo().setIsFinished(IsFinish.TRUE.getName());
        serviceInfo.getRequestInfo().setErrorInfo(errorInfo);
        serviceInfo.getRequestInfo().setProgress(RequestProgressEnum.END_PROGRESS.getValue());
    }

    /**
     * @Descrption 依赖多个父服务的服务，若父服务有一个未执行则，该服务也不能执行
     */
    public static void dealUnExecutedRequestInfo(ServiceInfo serviceInfo) {
        // The failure state follows the service's intended state rather than an action type, so a
        // TERMINATED intent gives TERMINATEFAILED.
        if (ProvisionStateEnum.TERMINATED.getName().equals(serviceInfo.getIntentProvisonState())) {
            // 如果是删除a服务，那么相应的若b服务有父服务a未执行，则b服务状态也是终止失败
            serviceInfo.setProvisonState(ProvisionStateEnum.TERMINATEFAILED.getName());
        }
        else {
            // 如果是部署a服务，那么相应的若b服务有父服务a未执行，则b服务状态也是部署失败
            serviceInfo.setProvisonState(ProvisionStateEnum.PROVISIONFAILED.getName());
        }
        serviceInfo.getRequestInfo().setReqFiniTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
        serviceInfo.getRequestInfo().setResultHTTPCode(500);
        serviceInfo.getRequestInfo().setIsFinished(IsFinish.TRUE.getName());
        // NON_EXECUTE progress info marks the service as skipped, not run and failed.
        serviceInfo.getRequestInfo().setProgressInfo(RequestProgressInfoEnum.NON_EXECUTE.getName());
        serviceInfo.getRequestInfo().setProgress(RequestProgressEnum.END_PROGRESS.getValue());
        // 错误信息：根据errorcode和当前语言转化成base信息，错误描述统一为“other service which this service depends on is deleted
        // failed”
        String errorInfo = "other service which this service depends on is deleted failed.";
        // The fixed message is wrapped in an InnerServiceException and adapted to the default
        // environment locale, and the resulting object is stored as a JSON string.
        BaseExceptionMo baseExceptionMo = new BaseExceptionAdapter(
                new InnerServiceException("management.inner_process.failed", new String[] {errorInfo}),
                DefaultEnvUtil.getOssLocale()).doAdapter();
        serviceInfo.getRequestInfo().setErrorInfo(JsonUtil.toJson(baseExceptionMo));
    }

    // 当代码报了异常时需要更新该服务的状态为部署/销毁失败
    public static void dealInnerException(ServiceCompleteModel serviceInfoModel, ServiceException e) {
        // The error text is built from the exception and the service name, then written both to
        // the request and to an ErrorInfoModel attached to the model.
        ServiceInfo serviceInfo = serviceInfoModel.getCurServiceInfo();
        // 根据国际化信息获取错误信息，并转化成base信息
        String errorInfo = ExceptionTranslateHelper.formatException(e, serviceInfo.getName());
        serviceInfo.getRequestInfo().setErrorInfo(errorInfo);
        serviceInfo.getRequestInfo().setIsFinished(IsFinish.TRUE.getName());
        serviceInfo.getRequestInfo().setReqFiniTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
        serviceInfo.getRequestInfo().setResultHTTPCode(500);
        serviceInfo.getRequestInfo().setProgressInfo(RequestProgressInfoEnum.FINISHED.getName());
        // The failure state follows the model's action type, as in the timeout case. Progress is
        // not set to END_PROGRESS on this path.
        serviceInfo.setProvisonState(ActionType.DELETE.equals(serviceInfoModel.getActionType())
                ? ProvisionStateEnum.TERMINATEFAILED.getName() : ProvisionStateEnum.PROVISIONFAILED.getName());
        ErrorInfoModel errInfoModel = new ErrorInfoModel(serviceInfo.getId(), serviceInfo.getName(), errorInfo);
        serviceInfoModel.setErrorInfoModel(errInfoModel);
    }
}
