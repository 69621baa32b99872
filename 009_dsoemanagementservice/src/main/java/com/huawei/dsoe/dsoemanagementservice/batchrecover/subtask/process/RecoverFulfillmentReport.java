/*
 * Applies a fulfillment result to a completed service model during batch recover. It copies the
 * fulfillment instance and work plan from the result into the model's current ImplInfo, processes
 * that ImplInfo, and marks the service finished as provisioned or terminated. For actions other
 * than DELETE, it also infers status fields and pending state from the instance. When the result
 * code is not a success, a ServiceException raised while building the fulfillment error is caught,
 * the service is rewritten as failed, and an ErrorInfoModel is attached to the model, so the
 * method still returns normally.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.process;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ErrorInfoModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ServiceCompleteModel;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.FulfillmentNodeHandler;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ImplInfoHelper;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.exception.GetErrorInfo;
import com.huawei.dsoe.dsoemanagementservice.exception.SubExceptionHandler;
import com.huawei.dsoe.dsoemanagementservice.handle.helper.ServiceImplRefresher;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.ServiceImplOperator;
import com.huawei.dsoe.dsoemanagementservice.statusprocess.StatusProcessor;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class RecoverFulfillmentReport {
    /**
     * All three collaborators are injected through lazy proxies, so each bean is resolved only on
     * its first call.
     */
    @Resource
    @Lazy
    private ServiceImplOperator serviceImplOperator;

    @Resource
    @Lazy
    private ImplInfoHelper implInfoHelper;

    @Lazy
    @Autowired
    private ServiceImplRefresher serviceImplRefresher;

    /**
     * service回退草稿、回退完成、终止订单完成的报排
     *
     * @param serviceInfoModel 服务完成信息
     * @param implResult 报排结果
     * @throws ServiceException 报排异常
     */
    public void fulfillmentReport(ServiceCompleteModel serviceInfoModel, ImplResult implResult) throws ServiceException {
        // The model's fulfillment instance and work plan are replaced only when both ImplInfo
        // objects exist; otherwise the model's values stay as they are.
        ImplInfo resultImplInfo = implResult.getImplInfo();
        ImplInfo implInfo = serviceInfoModel.getCurImplInfo();
        if (null != resultImplInfo && null != implInfo) {
            implInfo.setFulfillmentImpl(resultImplInfo.getFulfillmentImpl());
            implInfo.setWorkPlan(resultImplInfo.getWorkPlan());
        }

        ServiceInfo serviceInfo = serviceInfoModel.getCurServiceInfo();
        // Runs before the result code is checked, so a failed result first goes through the
        // success updates and is then overwritten below.
        dealImplInfo(serviceInfoModel.getActionType(), serviceInfo, implInfo);
        dealServiceInfo(serviceInfoModel.getActionType(), serviceInfo);

        if (!HttpCode.isSucess(implResult.getResultHTTPCode())) {
            try {
                // Every branch of this call ends by throwing, so a ServiceException caught below
                // is the normal failure outcome.
                contructFulfillmentException(serviceInfo, implResult, serviceInfoModel.getActionType());
            } catch (ServiceException e) {
                // The same formatted text is stored on the request and in the attached
                // ErrorInfoModel.
                String errorInfo = ExceptionTranslateHelper.formatException(e, serviceInfo.getName());
                // Overwrites the finish fields set by dealServiceInfo, replacing its code 200 with
                // the result's own HTTP code.
                serviceInfo.getRequestInfo().setIsFinished(IsFinish.TRUE.getName());
                serviceInfo.getRequestInfo().setReqFiniTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
                serviceInfo.getRequestInfo().setResultHTTPCode(implResult.getResultHTTPCode());
                serviceInfo.getRequestInfo().setErrorInfo(errorInfo);
                // DELETE fails as TERMINATEFAILED and every other action as PROVISIONFAILED,
                // matching the TERMINATED or PROVISIONED state set just before.
                serviceInfo.setProvisonState(ActionType.DELETE.equals(serviceInfoModel.getActionType()) ?
                        ProvisionStateEnum.TERMINATEFAILED.getName() : ProvisionStateEnum.PROVISIONFAILED.getName());
                ErrorInfoModel errInfoModel = new ErrorInfoModel(serviceInfo.getId(), serviceInfo.getName(), errorInfo);
                // The error is attached to the model rather than thrown, so the caller receives a
                // normal return for a failed fulfillment.
                serviceInfoModel.setErrorInfoModel(errInfoModel);
            }
        }
    }

    /**
     * 处理报排错误信息
     */
    private void contructFulfillmentException(ServiceInfo serviceInfo, ImplResult implResult,
                                              ActionType actionType) throws ServiceException {
        // Merges the fulfillment error into the service's request info; the merged text is then
        // read back from the request, not taken from errorInfo.
        String errorInfo = GetErrorInfo.getFulfillmentErrorInfo(implResult, serviceInfo.getName());
        SubExceptionHandler.mergeError(serviceInfo, serviceInfo, implResult.getResultHTTPCode(), errorInfo, actionType);
        // A non-blank merged error is parsed as JSON into a BaseExceptionMo, given the service
        // name as its operation object if it has none, and rethrown; a blank one becomes the
        // unknown fulfillment error.
        if (StringUtils.isNotBlank(serviceInfo.getRequestInfo().getErrorInfo())) {
            BaseExceptionMo baseExceptionMo = (BaseExceptionMo) JsonUtil.fromJson(serviceInfo.getRequestInfo().getErrorInfo(),BaseExceptionMo.class);
            if (null == baseExceptionMo.getOperObj()) {
                baseExceptionMo.setOperObj(serviceInfo.getName());
            }
            throw GetErrorInfo.transfer2BaseException(baseExceptionMo, implResult.getResultHTTPCode());
        } else {
            throw new InnerServiceException(ExceptionErrorCode.FULFILLMENT_UNKNOWN_ERROR, new String[] {});
        }
    }

    private void dealServiceInfo(ActionType actionType, ServiceInfo currService) {
        // Success defaults for the service: DELETE ends TERMINATED, any other action ends
        // PROVISIONED, with finish time, code 200, finished flag and end progress;
        // fulfillmentReport overwrites these on failure.
        currService.setProvisonState(ActionType.DELETE.equals(actionType) ?
                ProvisionStateEnum.TERMINATED.getName() : ProvisionStateEnum.PROVISIONED.getName());
        currService.getRequestInfo().setReqFiniTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
        currService.getRequestInfo().setResultHTTPCode(200);
        currService.getRequestInfo().setIsFinished(IsFinish.TRUE.getName());
        currService.getRequestInfo().setProgress(RequestProgressEnum.END_PROGRESS.getValue());
    }

    /**
     * processFulfillmentResult runs for every action, while DELETE skips status inference and the
     * pending state update.
     */
    private void dealImplInfo(ActionType actionType, ServiceInfo serviceInfo, ImplInfo implInfo) throws ServiceException {
        //清除实例信息相关字段
        serviceImplOperator.processFulfillmentResult(implInfo);
        if (!ActionType.DELETE.equals(actionType)) {
            // 订单的状态字段推导，依赖草稿产品相关字段，需要先回填属性
            execStatusFieldProcess(actionType, serviceInfo, implInfo);
            //服务告警、是否挂起状态的推导
            FulfillmentNodeHandler.updateServicePendingState(serviceInfo, implInfo.getFulfillmentImpl());
        }
    }

    private void execStatusFieldProcess(ActionType recoverActionType, ServiceInfo currService, ImplInfo oldImplInfo)
            throws ServiceException {
        // Fill-back, the after-action script and the tree refresh run only when
        // checkStatusInferOperation accepts this action; status inference below runs for every
        // non-DELETE action either way.
        String actionType = recoverActionType.getName();
        //DU草稿状态推导，提取属性到草稿服务实例中
        if (ActionType.checkStatusInferOperation(actionType, actionType)) {
            implInfoHelper.fillBackImplAttributes(oldImplInfo);
            implInfoHelper.executeAfterActionScript(currService, oldImplInfo);
            executeRefreshScript(oldImplInfo.getFulfillmentImpl(),recoverActionType);
        }
        StatusProcessor.statusInfer(currService, oldImplInfo);
    }
    /**
     * 刷新服务实例树
     *
     * @param fulfillmentImpl 服务实例
     * @param actionType 操作类型
     * @throws ServiceException 报排异常
     */
    private void executeRefreshScript(ServiceImplExt fulfillmentImpl, ActionType actionType) throws ServiceException {
        // The same fulfillment instance is passed as both of the first two arguments, together
        // with the action's name.
        serviceImplRefresher.inferFulfillmentTree(fulfillmentImpl, fulfillmentImpl,actionType.getName());
    }
}
