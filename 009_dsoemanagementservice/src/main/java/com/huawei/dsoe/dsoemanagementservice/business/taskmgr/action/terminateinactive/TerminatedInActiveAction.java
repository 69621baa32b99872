/*
 * Carries out the terminate-in-active step of a service by sending a fulfillment task on first
 * run, on retry and on rollback. Each path builds a TaskInfo whose dry-run mode comes from
 * getDryrunAction and calls the matching delegate method. It then stamps the returned impl with
 * the service's root id and stores the result, progress and progress info on the shared parameter
 * and request. Next, processImplInfo merges the returned impl into the stored impl, and
 * fulfillmentAPIService.dealServiceResult turns the filled parameter into the ActionResult.
 * setImplResult must run before processImplInfo, which reads the result back from the parameter;
 * subclasses change only the mode, the states and the logger.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.terminateinactive;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.AbstractAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.ActionResult;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ActionParameterOperator;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ErrorInfoWriter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ImplInfoHelper;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.fulfillmentapi.FulfillmentAPIService;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.ServiceImplOperator;
import com.huawei.dsoe.fulfillment.api.delegate.DSOEFulfillmentServiceDelegateV2;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.enums.DryRunAction;

import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("TerminatedInActiveAction")
public class TerminatedInActiveAction extends AbstractAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(TerminatedInActiveAction.class);

    @Resource
    private DSOEFulfillmentServiceDelegateV2 dsoeFulfillmentServiceDelegate;
    @Resource
    private FulfillmentAPIService fulfillmentAPIService;
    @Resource
    private ServiceImplOperator serviceImplOperator;
    @Resource
    private ImplInfoHelper implInfoHelper;

    /**
     * Passes TERMINATINGINACTIVE, TERMINATEDINACTIVE, TERMINATEFAILEDINACTIVE and DESIGNED to
     * AbstractAction as the enter, success, failed and rollback states.
     */
    public TerminatedInActiveAction() {
        super(ProvisionStateEnum.TERMINATINGINACTIVE, ProvisionStateEnum.TERMINATEDINACTIVE,
            ProvisionStateEnum.TERMINATEFAILEDINACTIVE, ProvisionStateEnum.DESIGNED);
    }

    /**
     * Lets subclasses such as TerminatedInActiveCommitAction reuse the same flow with their own
     * four states.
     */
    public TerminatedInActiveAction(ProvisionStateEnum enterState, ProvisionStateEnum successState,
        ProvisionStateEnum failedState, ProvisionStateEnum rollbackState) {
        super(enterState, successState, failedState, rollbackState);
    }

    @Override
    public ActionResult doTask(ActionParameter parameter) throws ServiceException {
        ServiceInfo currService = parameter.getDataParameter().getCurrService();
        TaskInfo taskInfo = buildTaskInfo(parameter);
        ImplResult fulfillmentResult = dsoeFulfillmentServiceDelegate.createTask(taskInfo);
        //补充rootServiceId
        if (fulfillmentResult.getImplInfo() != null) {
            // processImplInfo later copies this root id into the stored impl, so it has to be set
            // here, before that call.
            fulfillmentResult.getImplInfo().setRootServiceID(currService.getRootServiceId());
        }
        // Stored on the data parameter because processImplInfo reads the impl result from there
        // rather than taking it as an argument.
        parameter.getDataParameter().setImplResult(fulfillmentResult);
        parameter.setProgress(fulfillmentResult.getProgress());
        RequestInfo request = currService.getRequestInfo();
        request.setProgressInfo(fulfillmentResult.getProgressInfo());

        //处理新分配的资源
        processImplInfo(parameter);
        // The final outcome is left to fulfillmentAPIService, which sees the result, progress and
        // merged impl set above.
        return fulfillmentAPIService.dealServiceResult(parameter);
    }

    @Override
    public ActionResult retryTask(ActionParameter parameter) throws ServiceException {
        ServiceInfo currService = parameter.getDataParameter().getCurrService();
        log().warn("Dryrun delete retry, currService:{}.", LogHelper.log(currService));

        // If isFulImplExist rejects the impl read by the service's impl id, retry ends with
        // TASKERROR before the delegate is called.
        ImplInfo curImpl = readCurrImpl(currService.getImplID());
        if (!isFulImplExist(curImpl)) {
            log().error("Dryrun delete retry failed, impl is null {}:{}.", currService.getId(), currService.getImplID());
            return ActionResult.TASKERROR;
        }

        TaskInfo taskInfo = buildTaskInfo(parameter);
        // From here on, the steps match doTask except that the delegate's retryTask is used.
        ImplResult fulfillmentResult = dsoeFulfillmentServiceDelegate.retryTask(taskInfo);
        if (fulfillmentResult.getImplInfo() != null) {
            fulfillmentResult.getImplInfo().setRootServiceID(currService.getRootServiceId());
        }
        parameter.getDataParameter().setImplResult(fulfillmentResult);
        parameter.setProgress(fulfillmentResult.getProgress());
        RequestInfo request = currService.getRequestInfo();
        request.setProgressInfo(fulfillmentResult.getProgressInfo());

        //处理新分配的资源
        processImplInfo(parameter);
        return fulfillmentAPIService.dealServiceResult(parameter);
    }

    @Override
    public ActionResult rollbackTask(ActionParameter parameter) throws ServiceException {
        ServiceInfo currService = parameter.getDataParameter().getCurrService();
        log().warn("Dryrun delete rollback, currService:{}.", LogHelper.log(currService));

        // Rollback is refused when the service's intended state is TERMINATED: the not-supported
        // error is written into the parameter and TASKERROR is returned without reading the impl.
        if (ProvisionStateEnum.TERMINATED.getName().equals(currService.getIntentProvisonState())) {
            //不支持回滚
            ErrorInfoWriter.writeExceptionToErrorInfo(parameter,
                new InnerServiceException(ExceptionErrorCode.SERVICE_ROLLBACK_NOTSUPPORT));
            return ActionResult.TASKERROR;
        }

        ImplInfo curImpl = readCurrImpl(currService.getImplID());
        // Unlike retry, a missing impl here counts as a finished rollback and returns TASKSUCCESS.
        if (!isFulImplExist(curImpl)) {
            log().warn("Dryrun delete rollback failed, impl is null {}:{}.", currService.getId(),
                currService.getImplID());
            return ActionResult.TASKSUCCESS;
        }

        TaskInfo taskInfo = buildTaskInfo(parameter);
        // From here on, the steps match doTask except that the delegate's rollbackTask is used.
        ImplResult fulfillmentResult = dsoeFulfillmentServiceDelegate.rollbackTask(taskInfo);
        if (fulfillmentResult.getImplInfo() != null) {
            fulfillmentResult.getImplInfo().setRootServiceID(currService.getRootServiceId());
        }
        parameter.getDataParameter().setImplResult(fulfillmentResult);
        parameter.setProgress(fulfillmentResult.getProgress());
        RequestInfo request = currService.getRequestInfo();
        request.setProgressInfo(fulfillmentResult.getProgressInfo());

        //处理新分配的资源
        processImplInfo(parameter);
        return fulfillmentAPIService.dealServiceResult(parameter);
    }

    private TaskInfo buildTaskInfo(ActionParameter parameter) throws ServiceException {
        TaskInfo taskInfo = fulfillmentAPIService.buildBasicTaskInfo(parameter);
        // The dry-run mode is the only field added to the basic task info; it is DRYRUN here and
        // COMMIT in TerminatedInActiveCommitAction.
        taskInfo.setDryRunAction(getDryrunAction());
        return taskInfo;
    }

    private void processImplInfo(ActionParameter parameter) throws ServiceException {
        // Yields null if the parameter, its data parameter, the impl result or the returned impl
        // info is null.
        ImplInfo implInfo = Optional.ofNullable(parameter)
            .map(ActionParameter::getDataParameter)
            .map(ActionDataParameter::getImplResult)
            .map(ImplResult::getImplInfo)
            .orElse(null);

        // An impl without an id is treated like a missing one: nothing is merged or saved.
        if (implInfo == null || implInfo.getId() == null) {
            log().warn("Fulfillment return implInfo is null!");
            return;
        }

        ServiceImplExt fulfillmentImpl = implInfo.getFulfillmentImpl();
        //更新impl的fulfillmentImpl、workplan字段
        ImplInfo implInDB = ActionParameterOperator.getCurrImpl(parameter);
        // If there is no current impl on the parameter, the returned data is dropped without a
        // database write.
        if (implInDB != null) {
            // fulfillmentImpl and the root id are overwritten even when null, but the work plan is
            // replaced only by a non-null one, so a result without a work plan keeps the stored
            // plan.
            implInDB.setFulfillmentImpl(fulfillmentImpl);
            implInDB.setRootServiceID(implInfo.getRootServiceID());
            if (implInfo.getWorkPlan() != null) {
                implInDB.setWorkPlan(implInfo.getWorkPlan());
            }

            // Node post-processing runs only when the returned fulfillment impl has at least one
            // node; the stored impl is then saved either way.
            if (fulfillmentImpl != null && MapUtils.isNotEmpty(fulfillmentImpl.getNodes())) {
                serviceImplOperator.processFulfillmentResult(implInDB);
                implInfoHelper.fillBackImplAttributes(implInDB);
            }
            implDao.updateMo(implInDB);
        }
    }

    /**
     * Package-private hook that sets the mode sent to fulfillment; overriding it is how the commit
     * variant differs.
     */
    DryRunAction getDryrunAction() {
        return DryRunAction.DRYRUN;
    }

    /**
     * Hook so that a subclass's log lines appear under the subclass's own logger.
     */
    Logger log() {
        return LOGGER;
    }
}
