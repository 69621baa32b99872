/*
 * Drives one service through the provision step against the fulfillment delegate, with forward,
 * retry and rollback entry points. Each entry builds a TaskInfo from the action parameter and
 * makes one call on the delegate. It then writes the returned ImplResult and its progress onto the
 * parameter and onto the current service's request. When the result carries impl info, that info
 * gets the drafting impl and root service id before going to the result processor. Whenever the
 * delegate is called, the ActionResult comes from FulfillmentAPIService.dealServiceResult, and
 * rollback returns success without a call when no fulfillment impl exists.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.provision;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.AbstractAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.ActionResult;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ActionParameterOperator;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ImplInfoHelper;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ProvisionResultProcessor;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.fulfillmentapi.FulfillmentAPIService;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.ServiceImplOperator;
import com.huawei.dsoe.fulfillment.api.delegate.DSOEFulfillmentServiceDelegateV2;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.TaskInfo;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 业务开通的正向、重试、回退动作
 *
 */
@Component("ProvisionAction")
public class ProvisionAction extends AbstractAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProvisionAction.class);

    /**
     * Remote delegate that gets one createTask, retryTask or rollbackTask call per action run,
     * including when a retry falls back to doTask.
     */
    @Resource
    protected DSOEFulfillmentServiceDelegateV2 dsoeFulfillmentAPI;

    /**
     * Builds the TaskInfo sent to the delegate and turns the state recorded on the parameter into
     * the ActionResult at the end of each run.
     */
    @Resource
    protected FulfillmentAPIService fulfillmentAPIService;

    @Resource
    protected ServiceImplOperator serviceImplOperator;
    
    @Resource
    protected ImplInfoHelper implInfoHelper;

    /**
     * Default states in the super constructor's order (enter, success, failed, rollback):
     * PROVISIONING on entry, PROVISIONED on success, PROVISIONFAILED on failure and DESIGNED after
     * rollback.
     */
    public ProvisionAction() {
        super(ProvisionStateEnum.PROVISIONING,
                ProvisionStateEnum.PROVISIONED,
                ProvisionStateEnum.PROVISIONFAILED,
                ProvisionStateEnum.DESIGNED);
    }

    /**
     * Lets subclasses reuse the same provision flow under a different set of states.
     */
    public ProvisionAction(ProvisionStateEnum enterState,
                           ProvisionStateEnum successState,
                           ProvisionStateEnum failedState,
                           ProvisionStateEnum rollbackState) {
        super(enterState, successState, failedState, rollbackState);
    }

    @Override
    public ActionResult doTask(ActionParameter parameter) throws ServiceException {
        ServiceInfo currService = parameter.getDataParameter().getCurrService();

        TaskInfo taskInfo = this.buildTaskInfo(parameter);
        ImplResult fulfillmentResult = dsoeFulfillmentAPI.createTask(taskInfo);

        // processImplInfo and dealServiceResult receive only the parameter, so the result has to
        // be stored on it before either is called.
        parameter.getDataParameter().setImplResult(fulfillmentResult);
        parameter.setProgress(fulfillmentResult.getProgress());
        RequestInfo request = currService.getRequestInfo();
        request.setProgressInfo(fulfillmentResult.getProgressInfo());
        request.setErrorInfo(fulfillmentResult.getErrorInfo());

        ImplInfo implInfo = fulfillmentResult.getImplInfo();
        // Without impl info nothing is stamped or processed, but the request fields are still
        // updated and the result still goes to dealServiceResult.
        if (implInfo != null) {
            ImplInfo currImplInfo = ActionParameterOperator.getCurrImpl(parameter);
            // If no current impl is found, the returned impl keeps its own drafting impl; the root
            // service id is set in either case.
            if (currImplInfo != null) {
                implInfo.setDraftingImpl(currImplInfo.getDraftingImpl());
            }
            implInfo.setRootServiceID(currService.getRootServiceId());

            this.processImplInfo(parameter);
        }

        return fulfillmentAPIService.dealServiceResult(parameter);
    }

    @Override
    public ActionResult retryTask(ActionParameter parameter) throws ServiceException {
        ServiceInfo currService = parameter.getDataParameter().getCurrService();
        // The impl read here by the service's implID also supplies the drafting impl copied onto
        // the retry result below.
        ImplInfo curImplInfo = readCurrImpl(currService.getImplID());
        if (!this.isFulImplExist(curImplInfo)) {
            // Nothing was kept of the earlier attempt, so the retry is made as a fresh createTask
            // call.
            return this.doTask(parameter);
        }
        //调用api
        TaskInfo taskInfo = this.buildTaskInfo(parameter);

        ImplResult implResult = dsoeFulfillmentAPI.retryTask(taskInfo);
        parameter.setProgress(implResult.getProgress());
        parameter.getDataParameter().setImplResult(implResult);

        RequestInfo request = currService.getRequestInfo();
        request.setProgressInfo(implResult.getProgressInfo());
        request.setErrorInfo(implResult.getErrorInfo());
        if (implResult.getImplInfo() != null) {
            implResult.getImplInfo().setDraftingImpl(curImplInfo.getDraftingImpl());
            implResult.getImplInfo().setRootServiceID(currService.getRootServiceId());

            this.processImplInfo(parameter);
        }

        return fulfillmentAPIService.dealServiceResult(parameter);
    }

    @Override
    public ActionResult rollbackTask(ActionParameter parameter) throws ServiceException {
        ServiceInfo currService = parameter.getDataParameter().getCurrService();
        LOGGER.warn("ProvisionRollbackAction doTask:{}", LogHelper.log(currService));
        ImplInfo curImplInfo = readCurrImpl(parameter.getDataParameter().
                getCurrService().getImplID());
        // With no fulfillment impl there is nothing on the fulfillment side to undo, so the
        // rollback reports success without calling the delegate.
        if (!this.isFulImplExist(curImplInfo)) {
            LOGGER.warn("ProvisionRollbackAction Service {} not exist.", LogHelper.log(currService));
            return ActionResult.TASKSUCCESS;
        }
        ServiceInfo currentService = parameter.getDataParameter().getCurrService();

        TaskInfo taskInfo = this.buildTaskInfo(parameter);
        // Runs on the built TaskInfo, so it checks the same task that is then sent to the
        // delegate.
        checkRollbackAction(taskInfo);

        ImplResult fulfillmentResult = dsoeFulfillmentAPI.rollbackTask(taskInfo);
        parameter.getDataParameter().setImplResult(fulfillmentResult);
        parameter.setProgress(fulfillmentResult.getProgress());
        RequestInfo request = currentService.getRequestInfo();
        // Unlike the forward and retry paths, only progress info is copied here; the request's
        // error info is left as it was.
        request.setProgressInfo(fulfillmentResult.getProgressInfo());

        if (fulfillmentResult.getImplInfo() != null) {
            fulfillmentResult.getImplInfo().setDraftingImpl(curImplInfo.getDraftingImpl());
            fulfillmentResult.getImplInfo().setRootServiceID(currentService.getRootServiceId());

            this.processImplInfo(parameter);
        }

        return fulfillmentAPIService.dealServiceResult(parameter);
    }


    /**
     * Overridable hook; the default hands the whole parameter to the shared
     * ProvisionResultProcessor singleton.
     */
    protected void processImplInfo(ActionParameter parameter) throws ServiceException {
        ProvisionResultProcessor.getInstance().processImplInfo(parameter);
    }

    /**
     * Overridable hook for the task sent to the delegate; the default builds only the basic
     * TaskInfo from the parameter.
     */
    protected TaskInfo buildTaskInfo(ActionParameter parameter) throws ServiceException {
        return fulfillmentAPIService.buildBasicTaskInfo(parameter);
    }

}
