/*
 * Provisions a designed workflow by sending it to the fulfillment delegate, then records the
 * outcome on the request. doTask builds the implementation from the stored record, overlays the
 * implementation result carried on the parameter, and calls createTask. It then hands the returned
 * ImplResult to processResult. processResult stores the result and its progress on the parameter
 * and copies progress info and the HTTP code into the request. On failure it records the error; on
 * success it writes the workflow instance as the response body. Retry and rollback are not
 * supported: both record SERVICE_ROLLBACK_NOTSUPPORT and return TASKERROR.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.workflowprovision;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.AbstractAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.ActionResult;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ErrorInfoWriter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.GetErrorInfo;
import com.huawei.dsoe.dsoemanagementservice.fulfillmentapi.FulfillmentAPIService;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfoEx;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.fulfillment.api.delegate.DSOEFulfillmentServiceDelegateV2;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.workflow.WorkflowInstance;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import javax.annotation.Resource;

import org.eclipse.jetty.http.HttpStatus;
import org.springframework.stereotype.Component;

@Component("WorkflowProvisionAction")
public class WorkflowProvisionAction extends AbstractAction
{
    @Resource
    private DSOEFulfillmentServiceDelegateV2 dsoeFulfillmentAPI;

    public WorkflowProvisionAction()
    {
        super(ProvisionStateEnum.WORKFLOWDESIGNED,
                ProvisionStateEnum.WORKFLOWPROVISIONED,
                ProvisionStateEnum.PROVISIONFAILED,
                ProvisionStateEnum.WORKFLOWDESIGNED);
    }

    @Override
    public ActionResult doTask(ActionParameter parameter) throws ServiceException
    {
        // 构造TaskInfo
        ServiceInfo currService = parameter.getDataParameter().getCurrService();
        // The persisted implementation is the base record, and the fields supplied by the incoming
        // implementation result are laid over it before the task is built.
        ImplInfo currImplInfo = implDao.getMoById(currService.getImplID());
        ImplInfo implFromResult = parameter.getDataParameter().getImplResult().getImplInfo();

        // The fulfillment implementation is replaced only when the incoming result has one, so a
        // stored value survives a null. The workflow implementation below is always copied, even
        // when it is null.
        if (implFromResult.getFulfillmentImpl() != null)
        {
            currImplInfo.setFulfillmentImpl(implFromResult.getFulfillmentImpl());
        }
        currImplInfo.setWorkflowImpl(parameter.getDataParameter().getImplResult().getImplInfo().getWorkflowImpl());
        TaskInfo taskInfo = FulfillmentAPIService.buildBasicTaskInfo(currService, currImplInfo, null);

        // 调用Fulfillment
        ImplResult workflowFulfillmentResult = dsoeFulfillmentAPI.createTask(taskInfo);

        // Process result
        return processResult(parameter, workflowFulfillmentResult);
    }

    /**
     * Retrying is refused by recording the same not-supported error code that rollback uses, so
     * the caller sees TASKERROR and an error entry rather than a second createTask call.
     */
    @Override
    public ActionResult retryTask(ActionParameter parameter)
    {
        ErrorInfoWriter.writeExceptionToErrorInfo(parameter,
                new InnerServiceException(ExceptionErrorCode.SERVICE_ROLLBACK_NOTSUPPORT));

        return ActionResult.TASKERROR;
    }

    @Override
    public ActionResult rollbackTask(ActionParameter parameter)
    {
        ErrorInfoWriter.writeExceptionToErrorInfo(parameter,
                new InnerServiceException(ExceptionErrorCode.SERVICE_ROLLBACK_NOTSUPPORT));

        return ActionResult.TASKERROR;
    }

    /**
     * Stores the result and its progress on the parameter before judging success, so later steps
     * see the fulfillment outcome even when this method returns TASKERROR.
     */
    ActionResult processResult(ActionParameter parameter ,ImplResult workflowFulfillmentResult)
            throws ServiceException{

        ServiceInfo currService = parameter.getDataParameter().getCurrService();

        ImplInfo resultImplInfo = workflowFulfillmentResult.getImplInfo();
        // The root service ID is stamped on the returned implementation before it is stored on the
        // parameter, so later readers of the implementation result get it.
        if (resultImplInfo != null){
            resultImplInfo.setRootServiceID(currService.getRootServiceId());
        }

        parameter.getDataParameter().setImplResult(workflowFulfillmentResult);
        parameter.setProgress(workflowFulfillmentResult.getProgress());

        // 更新请求信息
        RequestInfo requestInfo = currService.getRequestInfo();
        requestInfo.setProgressInfo(workflowFulfillmentResult.getProgressInfo());
        requestInfo.setResultHTTPCode(workflowFulfillmentResult.getResultHTTPCode());

        // Fails when no implementation came back or the code is outside 200 to 299. For example, a
        // 500 writes the fulfillment error for the service name and sets END_PROGRESS.
        if (resultImplInfo == null || !HttpStatus.isSuccess(workflowFulfillmentResult.getResultHTTPCode()))
        {
            String operObj = currService.getName();
            updateRequestError(requestInfo,
                    GetErrorInfo.getFulfillmentErrorInfo(workflowFulfillmentResult, operObj),
                    RequestProgressEnum.END_PROGRESS.getValue());
            return ActionResult.TASKERROR;
        }

        // 从workflowFulfillmentResult中取出workflowInstance存入到rspBody
        updateRequestProgress(requestInfo.getServiceID(), requestInfo.getId(), resultImplInfo.getWorkflowImpl());

        // 对Request status进行更新操作
        updateRequestError(requestInfo,
                workflowFulfillmentResult.getErrorInfo(),
                RequestProgressEnum.END_PROGRESS.getValue());

        // Success is reached only after the response body holds the workflow instance and the
        // request has been updated with the result's own error info and END_PROGRESS, so both
        // outcomes end the request's progress.
        return ActionResult.TASKSUCCESS;
    }

    /**
     * 更新request信息
     */
    private void updateRequestProgress(String serviceID, String requestID, WorkflowInstance fullImpl)
            throws ServiceException{

    	//清空draftingBody
        RequestInfoEx requestInfoEx = new RequestInfoEx();
        requestInfoEx.setRequestId(requestID);
        requestInfoEx.setServiceID(serviceID);
        // The drafting body is cleared in the same update that stores the response, so the request
        // holds the provisioned instance in place of its draft.
        requestInfoEx.setDraftingBody(null);

        // The workflow instance is converted with the null-keeping mapper, so its null fields
        // appear in the stored JSON response body.
        requestInfoEx.setRspBody(JsonUtil.getMapperWithNull().convertValue(fullImpl, JsonNode.class));
        requestDao.updateExMo(requestInfoEx);
    }

}
