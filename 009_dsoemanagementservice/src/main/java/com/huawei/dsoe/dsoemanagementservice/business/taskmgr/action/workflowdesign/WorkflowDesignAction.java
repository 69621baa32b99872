/*
 * Drafts a workflow for a service. doTask reads the stored impl and builds a drafting request from
 * the workflow name, the inputs and the impl's fulfillment nodes, with each node's errorInfo
 * removed. It sends the request to the drafting delegate together with the service type, a package
 * name built from type and version, and the service id. It sets the service to WORKFLOWDESIGNING,
 * with WORKFLOWPROVISIONED as the intended state, and marks the request unfinished. On a 2xx
 * result it saves the drafted workflow on the extended request record; otherwise it records the
 * error with end progress. Retry and rollback always fail with a not-supported error.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.workflowdesign;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.drafting.api.delegate.DraftingResourceDelegateV2;
import com.huawei.dsoe.drafting.api.model.Implementation;
import com.huawei.dsoe.drafting.api.model.WorkflowDraftingRequest;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.AbstractAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.ActionResult;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ErrorInfoWriter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.GetErrorInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfoEx;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.workflow.WorkflowInstance;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Iterator;
import java.util.Map;

import javax.annotation.Resource;

import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * The bean name is WorkflowDraftingAction, not the class name, so lookups by name must use that
 * string.
 */
@Component("WorkflowDraftingAction")
public class WorkflowDesignAction extends AbstractAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(WorkflowDesignAction.class);

    @Resource
    private DraftingResourceDelegateV2 draftingResourceDelegate;

    /**
     * The states are WORKFLOWDESIGNING on entry, WORKFLOWDESIGNED on success, DESIGNFAILED on
     * failure and WORKFLOWINIT on rollback.
     */
    public WorkflowDesignAction() {
        super(ProvisionStateEnum.WORKFLOWDESIGNING, ProvisionStateEnum.WORKFLOWDESIGNED,
            ProvisionStateEnum.DESIGNFAILED, ProvisionStateEnum.WORKFLOWINIT);
    }

    @Override
    public ActionResult doTask(ActionParameter parameter) throws ServiceException {
        LOGGER.debug("WorkflowDraftingAction start to doTask");
        ServiceInfo currService = parameter.getDataParameter().getCurrService();
        // Both this impl and its fulfillment impl must be present, because
        // buildWorkflowDraftingReq and convertImplementation dereference them without checks.
        ImplInfo impl = implDao.getMoById(currService.getImplID());
        String packageName = ServiceTypeParser.buildPackageName(currService.getServiceType(),
            currService.getServiceTypeVersion());
        WorkflowDraftingRequest draftingReq = buildWorkflowDraftingReq(parameter.getDataParameter().getWorkflowName(),
            impl, parameter.getDataParameter().getInputs());
        ImplResult draftingResult = draftingResourceDelegate.workflowDraftingExecute(HttpContextThreadLocalUtil.getGlobalHttpContext(),
            currService.getServiceType(), packageName, currService.getId(), draftingReq);
        // The drafting result is stored on the parameter whether or not the call succeeded.
        parameter.getDataParameter().setImplResult(draftingResult);
        // Both states are set before the outcome is checked, so they hold on the error branch as
        // well.
        currService.setProvisonState(ProvisionStateEnum.WORKFLOWDESIGNING.getName());
        currService.setIntentProvisonState(ProvisionStateEnum.WORKFLOWPROVISIONED.getName());

        RequestInfo requestInfo = currService.getRequestInfo();
        requestInfo.setIsFinished(IsFinish.FALSE.getName());
        // Any 2xx code takes the success branch, for example 200 or 201; a code such as 404 or 500
        // goes to the error branch.
        if (HttpStatus.isSuccess(draftingResult.getResultHTTPCode())) {
            //保存Request
            updateRequestProgress(requestInfo.getServiceID(), requestInfo.getId(),
                draftingResult.getImplInfo().getWorkflowImpl());
            // Progress and progress info are copied only on success; the error branch uses
            // END_PROGRESS instead.
            parameter.setProgress(draftingResult.getProgress());
            requestInfo.setProgressInfo(draftingResult.getProgressInfo());
            return ActionResult.TASKSUCCESS;
        } else {
            // The failing HTTP code is kept on the request before the drafting error text, built
            // with the service name, is written along with end progress.
            requestInfo.setResultHTTPCode(draftingResult.getResultHTTPCode());
            updateRequestError(requestInfo, GetErrorInfo.getDraftErrorInfo(draftingResult, currService.getName()),
                RequestProgressEnum.END_PROGRESS.getValue());
            return ActionResult.TASKERROR;
        }
    }

    @Override
    public ActionResult retryTask(ActionParameter parameter) {
        // Retry reuses the rollback-not-supported error code, so both fail in the same way.
        ErrorInfoWriter.writeExceptionToErrorInfo(parameter,
            new InnerServiceException(ExceptionErrorCode.SERVICE_ROLLBACK_NOTSUPPORT));
        return ActionResult.TASKERROR;
    }

    @Override
    public ActionResult rollbackTask(ActionParameter parameter) {
        ErrorInfoWriter.writeExceptionToErrorInfo(parameter,
            new InnerServiceException(ExceptionErrorCode.SERVICE_ROLLBACK_NOTSUPPORT));
        return ActionResult.TASKERROR;
    }

    /**
     * Identifies the extended request record only by request id and service id and writes the
     * drafted workflow as JSON in the drafting body, with the response body set to null.
     */
    private void updateRequestProgress(String serviceID, String requestID, WorkflowInstance workflowImpl) throws ServiceException {
        RequestInfoEx requestInfoEx = new RequestInfoEx();
        requestInfoEx.setRequestId(requestID);
        requestInfoEx.setServiceID(serviceID);
        requestInfoEx.setDraftingBody(JsonUtil.getMapperWithNull().convertValue(workflowImpl, JsonNode.class));
        requestInfoEx.setRspBody(null);
        requestDao.updateExMo(requestInfoEx);
    }

    private WorkflowDraftingRequest buildWorkflowDraftingReq(String workflowName, ImplInfo impl, JsonNode inputs) {
        WorkflowDraftingRequest workflowDraftingRequest = new WorkflowDraftingRequest();
        workflowDraftingRequest.setWorkflowName(workflowName);
        workflowDraftingRequest.setInputs(inputs);
        // The fulfillment impl is converted into the drafting API's Implementation form, with
        // error details stripped.
        workflowDraftingRequest.setImplementation(convertImplementation(impl.getFulfillmentImpl()));

        return workflowDraftingRequest;

    }

    private Implementation convertImplementation(ServiceImplExt fulfillmentImpl) {
        Implementation apiImpl = new Implementation();
        apiImpl.setRootNode(fulfillmentImpl.getRootNode());
        // convertValue builds a new JSON tree, so removing fields below changes only the outgoing
        // copy, not the stored impl's nodes.
        apiImpl.setNodes(JsonUtil.getMapperWithNull().convertValue(fulfillmentImpl.getNodes(), JsonNode.class));
        Iterator<Map.Entry<String, JsonNode>> iter = apiImpl.getNodes().fields();
        // Each node value is cast to ObjectNode, so every node must convert to a JSON object. For
        // example, {"n1":{"type":"a","errorInfo":{}}} becomes {"n1":{"type":"a"}}.
        while (iter.hasNext()) {
            Map.Entry<String, JsonNode> entry = iter.next();
            ((ObjectNode) entry.getValue()).remove("errorInfo");
        }
        return apiImpl;
    }

}
