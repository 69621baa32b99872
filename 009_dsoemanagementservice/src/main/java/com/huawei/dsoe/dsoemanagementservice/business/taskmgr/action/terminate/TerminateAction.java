/*
 * Deletes the fulfillment implementation behind one service and turns the fulfillment reply into
 * an ActionResult. doTask asks TerminateResultProcessor for the current and second-previous impl
 * records and skips the remote call when neither carries a fulfillment impl. Otherwise it sends a
 * create task through the fulfillment delegate and writes the returned ImplResult, progress and
 * progress info onto the ActionParameter and the service's RequestInfo. It then processes the impl
 * and lets FulfillmentAPIService decide the outcome. retryTask and rollbackTask follow the same
 * write-back sequence, and both depend on whether a stored fulfillment impl exists.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.terminate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.AbstractAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.ActionResult;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ErrorInfoWriter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ProvisionResultProcessor;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.TerminateResultProcessor;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressInfoEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.fulfillmentapi.FulfillmentAPIService;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.fulfillment.api.delegate.DSOEFulfillmentServiceDelegateV2;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.TaskInfo;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("TerminateAction")
public class TerminateAction extends AbstractAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(TerminateAction.class);

    @Resource
    private DSOEFulfillmentServiceDelegateV2 dsoeFulfillmentServiceDelegate;

    @Resource
    private FulfillmentAPIService fulfillmentAPIService;

    public TerminateAction() {
        super(ProvisionStateEnum.TERMINATING,
            ProvisionStateEnum.TERMINATED,
            ProvisionStateEnum.TERMINATEFAILED,
            ProvisionStateEnum.ROLLBACKED);
    }

    @Override
    public ActionResult doTask(ActionParameter parameter) throws ServiceException {
        List<ImplInfo> implForDelete;
        // A failure to look up the impls is recorded in the parameter's error info and reported as
        // TASKERROR instead of being thrown.
        try {
            implForDelete = TerminateResultProcessor.getInstance().getImplForDelete(parameter);
        } catch (ServiceException e) {
            ErrorInfoWriter.writeExceptionToErrorInfo(parameter, e);
            return ActionResult.TASKERROR;
        }
        // The list is read by position: index 0 is the current impl and index 1 is the impl two
        // records back; either may lack a fulfillment impl.
        ImplInfo currImplInfo = implForDelete.get(0);
        ImplInfo prev2ndImplInfo = implForDelete.get(1);
        // Only when both records lack a fulfillment impl is the delete treated as already done,
        // with no task sent.
        if (TerminateResultProcessor.getInstance().isNullFulfillmentImpl(currImplInfo) &&
            TerminateResultProcessor.getInstance().isNullFulfillmentImpl(prev2ndImplInfo)) {
            LOGGER.warn("Return directly, as null fulfillment impl to delete. serviceID:{}, serviceName:{}",
                parameter.getDataParameter().getCurrService().getId(),
                parameter.getDataParameter().getCurrService().getName());
            return ActionResult.TASKSUCCESS;
        }
        ServiceInfo currService = parameter.getDataParameter().getCurrService();

        TaskInfo taskInfo = FulfillmentAPIService.buildBasicTaskInfo(currService, currImplInfo, prev2ndImplInfo);
        taskInfo.setDsoeExtendContext(parameter.getDsoeContext());

        ImplResult fulfillmentResult = dsoeFulfillmentServiceDelegate.createTask(taskInfo);
        // When the delegate returns no impl, the root service ID is not stamped and
        // processImplInfo below is skipped, but the result, progress and progress info are still
        // stored.
        if (fulfillmentResult.getImplInfo() != null) {
            fulfillmentResult.getImplInfo().setRootServiceID(currService.getRootServiceId());
        }
        // The result is stored on the data parameter before processImplInfo and dealServiceResult
        // run, because both take only the parameter.
        parameter.getDataParameter().setImplResult(fulfillmentResult);
        parameter.setProgress(fulfillmentResult.getProgress());

        RequestInfo request = currService.getRequestInfo();
        request.setProgressInfo(fulfillmentResult.getProgressInfo());

        if (fulfillmentResult.getImplInfo() != null) {
            TerminateResultProcessor.getInstance().processImplInfo(parameter);
        }

        return fulfillmentAPIService.dealServiceResult(parameter);
    }

    @Override
    public ActionResult retryTask(ActionParameter parameter) throws ServiceException {
        // A stored impl with a fulfillment impl means a task was already sent and is resent;
        // otherwise the retry falls back to a fresh doTask.
        ImplInfo curImpl = readCurrImpl(parameter.getDataParameter().getCurrService().getImplID());
        if (isFulImplExist(curImpl)) {
            ServiceInfo currService = parameter.getDataParameter().getCurrService();
            ServiceInfo prevService = parameter.getDataParameter().getPrevService();
            // A retry pairs the current impl with the previous service's impl, not the
            // second-previous impl that doTask uses; it is null when there is no previous service.
            ImplInfo prevImplInfo = null == prevService ? null : implDao.getMoById(prevService.getImplID());
            TaskInfo taskInfo = FulfillmentAPIService.buildBasicTaskInfo(currService, curImpl, prevImplInfo);
            taskInfo.setDsoeExtendContext(parameter.getDsoeContext());

            ImplResult fulfillmentResult;
            // A delete whose last request aimed at TERMINATED but stayed NON_EXECUTE never ran, so
            // a new task is created rather than retried.
            if (isRetrySuspendDelete(parameter)) {
                fulfillmentResult = dsoeFulfillmentServiceDelegate.createTask(taskInfo);
            } else {
                fulfillmentResult = dsoeFulfillmentServiceDelegate.retryTask(taskInfo);
            }

            ImplInfo resultImplInfo = fulfillmentResult.getImplInfo();
            // Unlike doTask, a retry that comes back without an impl is raised as a
            // ServiceException.
            if (null == resultImplInfo) {
                throw new ServiceException();
            }
            parameter.getDataParameter().setImplResult(fulfillmentResult);
            parameter.setProgress(fulfillmentResult.getProgress());

            RequestInfo request = currService.getRequestInfo();
            request.setProgressInfo(fulfillmentResult.getProgressInfo());

            TerminateResultProcessor.getInstance().processImplInfo(parameter);

            return fulfillmentAPIService.dealServiceResult(parameter);
        } else {
            return doTask(parameter);
        }
    }

    @Override
    public ActionResult rollbackTask(ActionParameter parameter) throws ServiceException {
        ServiceInfo currService = parameter.getDataParameter().getCurrService();
        LOGGER.warn("ProvisionRollbackAction doTask:{}", LogHelper.log(currService));
        // With no stored fulfillment impl there is nothing to undo, so the rollback reports
        // TASKSUCCESS without calling the delegate.
        ImplInfo curImplInfo = readCurrImpl(currService.getImplID());

        if (isFulImplExist(curImplInfo)) {
            TaskInfo taskInfo = fulfillmentAPIService.buildBasicTaskInfo(parameter);

            ImplResult fulfillmentResult = dsoeFulfillmentServiceDelegate.rollbackTask(taskInfo);
            parameter.getDataParameter().setImplResult(fulfillmentResult);
            parameter.setProgress(fulfillmentResult.getProgress());

            RequestInfo request = currService.getRequestInfo();
            request.setProgressInfo(fulfillmentResult.getProgressInfo());

            if (fulfillmentResult.getImplInfo() != null) {
                // The returned impl takes over the drafting impl and root service ID of the stored
                // impl, and the result goes through ProvisionResultProcessor rather than
                // TerminateResultProcessor.
                fulfillmentResult.getImplInfo().setDraftingImpl(curImplInfo.getDraftingImpl());
                fulfillmentResult.getImplInfo().setRootServiceID(currService.getRootServiceId());
                ProvisionResultProcessor.getInstance().processImplInfo(parameter);
            }
            return fulfillmentAPIService.dealServiceResult(parameter);
        } else {
            LOGGER.warn("ProvisionRollbackAction Service {} not exist.", LogHelper.log(currService));
            return ActionResult.TASKSUCCESS;
        }
    }

    /**
     * For example, a last request with intent TERMINATED and progress NON_EXECUTE gives true; a
     * missing last request or any other state or progress gives false.
     */
    private boolean isRetrySuspendDelete(ActionParameter parameter) {
        RequestInfo lastRequestInfo = parameter.getDataParameter().getLastRequestInfo();
        return lastRequestInfo != null &&
            ProvisionStateEnum.TERMINATED.getName().equals(lastRequestInfo.getIntentProvisonState()) &&
            RequestProgressInfoEnum.NON_EXECUTE.getName().equals(lastRequestInfo.getProgressInfo());
    }
}
