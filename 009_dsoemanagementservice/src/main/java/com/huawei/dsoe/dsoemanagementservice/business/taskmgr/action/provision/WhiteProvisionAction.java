/*
 * Runs the provision step for a batch of services held as a tree of WhiteActionParameter nodes
 * under one root. Forward runs and rollback both send the batch through
 * FulfillmentAdaptor.createTask. They then walk the tree breadth first and, for each node flagged
 * as needing an operation, apply that node's ImplResult to its current service: state, request
 * progress and HTTP code, impl info, and the service result. Forward runs choose the handling from
 * each service's intended provision state and pass terminate intents to WhiteTerminateAction,
 * while rollback gives every flagged node the rollback handling. A ServiceException on one node is
 * recorded on that service as a failure and does not stop the walk; the batch result depends only
 * on the batch request's HTTP code.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.provision;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.adaptor.fulfillment.FulfillmentAdaptor;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.AbstractWhiteAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.terminate.WhiteTerminateAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.ActionResult;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ActionParameterOperator;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ProvisionResultProcessor;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.JobType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressInfoEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.fulfillmentapi.FulfillmentAPIService;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;

import java.util.LinkedList;
import java.util.Queue;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component("WhiteProvisionAction")
public class WhiteProvisionAction extends AbstractWhiteAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(WhiteProvisionAction.class);

    /**
     * Handles nodes whose intended state is TERMINATED during the forward walk, so one batch can
     * mix provision and terminate intents.
     */
    @Resource
    private WhiteTerminateAction terminateAction;

    @Resource
    private FulfillmentAPIService fulfillmentAPIService;

    @Resource(name = "uncommittedServiceDao")
    @Lazy
    private ServiceDao uncommittedDao;

    /**
     * Same default states as ProvisionAction: enter PROVISIONING, success PROVISIONED, failure
     * PROVISIONFAILED, rollback DESIGNED.
     */
    public WhiteProvisionAction() {
        super(ProvisionStateEnum.PROVISIONING,
                ProvisionStateEnum.PROVISIONED,
                ProvisionStateEnum.PROVISIONFAILED,
                ProvisionStateEnum.DESIGNED);
    }

    public WhiteProvisionAction(ProvisionStateEnum enterState,
                                ProvisionStateEnum successState,
                                ProvisionStateEnum failedState,
                                ProvisionStateEnum rollbackState) {
        super(enterState, successState, failedState, rollbackState);
    }

    @Override
    public ActionResult doTask(BatchWhiteActionParameter batchParameter) throws ServiceException {
        // One adaptor call carries the whole batch; per-service results are then applied node by
        // node starting from the root.
        FulfillmentAdaptor.createTask(batchParameter);
        this.dealNormalResult4EachService(batchParameter.getRootParameter());
        // The batch outcome depends only on the batch request's HTTP code, not on the per-service
        // states set during the walk.
        return HttpCode.isSucess(batchParameter.getBatchRequestInfo()
                .getResultHTTPCode()) ? ActionResult.TASKSUCCESS : ActionResult.TASKERROR;
    }

    /**
     * A retry resends the whole batch. As in ProvisionAction, a retry with no existing fulfillment
     * impl (nothing was kept of the failed attempt) is handled as a first attempt.
     */
    @Override
    public ActionResult retryTask(BatchWhiteActionParameter parameter) throws ServiceException {
        if (!isFulImplExist(ActionParameterOperator.getCurrImpl(parameter.getRootParameter()))) {
            // Only the job type changes; the batch then runs through the same doTask path as a
            // first attempt.
            parameter.setJobType(JobType.NORMAL);
        }
        return this.doTask(parameter);
    }

    @Override
    public ActionResult rollbackTask(BatchWhiteActionParameter batchParameter) throws ServiceException {
        ServiceInfo currService = batchParameter.getRootParameter().getDataParameter().getCurrService();
        LOGGER.warn("ProvisionRollbackAction doTask:{}", LogHelper.log(currService));
        // Rollback uses the same adaptor createTask call as the forward run, not a separate
        // rollback call.
        FulfillmentAdaptor.createTask(batchParameter);
        this.dealRollbackResult4EachService(batchParameter.getRootParameter());
        return HttpCode.isSucess(batchParameter.getBatchRequestInfo()
                .getResultHTTPCode()) ? ActionResult.TASKSUCCESS : ActionResult.TASKERROR;
    }

    /**
     * Builds the task from the root node's parameter through the same basic builder that
     * ProvisionAction uses.
     */
    protected TaskInfo buildTaskInfo(BatchWhiteActionParameter parameter) throws ServiceException {
        return fulfillmentAPIService.buildBasicTaskInfo(parameter.getRootParameter());
    }

    protected void processImplInfo(WhiteActionParameter parameter) throws ServiceException {
        ProvisionResultProcessor.getInstance().processImplInfo(parameter);
    }

    /**
     * Breadth-first walk: a node's members are queued after it whether or not it needs an
     * operation, so flagged descendants of an unflagged node are still handled.
     */
    private void dealNormalResult4EachService(WhiteActionParameter parameter) {
        Queue<WhiteActionParameter> queue = new LinkedList<WhiteActionParameter>();
        queue.add(parameter);
        while (!queue.isEmpty()) {
            WhiteActionParameter pollParameter = queue.poll();
            if (pollParameter.isNeedOperate()) {
                ActionDataParameter dataParameter = pollParameter.getDataParameter();
                // Intents other than PROVISIONED, PROVISIONEDINACTIVE and TERMINATED leave the
                // node untouched on the forward walk.
                if (this.isProvisionedOrProvisionInactive(dataParameter)) {
                    this.dealProvisionImpl(pollParameter, false);
                } else if (ProvisionStateEnum.TERMINATED.getName()
                        .equals(dataParameter.getCurrService().getIntentProvisonState())) {
                    this.terminateAction.dealTerminateImpl(pollParameter);
                }
            }
            if (CollectionUtils.isNotEmpty(pollParameter.getMemberActionParameterList())) {
                queue.addAll(pollParameter.getMemberActionParameterList());
            }
        }
    }

    /**
     * 判断本次的意图是不是开通类的
     */
    private boolean isProvisionedOrProvisionInactive(ActionDataParameter dataParameter) {
        return ProvisionStateEnum.PROVISIONED.getName()
                .equals(dataParameter.getCurrService().getIntentProvisonState())
                || ProvisionStateEnum.PROVISIONEDINACTIVE.getName()
                .equals(dataParameter.getCurrService().getIntentProvisonState());
    }

    /**
     * 开通成功或失败的共用逻辑
     */
    private void dealProvisionImpl(WhiteActionParameter pollParameter, boolean isRollback) {
        ActionDataParameter dataParameter = pollParameter.getDataParameter();
        ImplResult implResult = dataParameter.getImplResult();
        // On rollback with NON_EXECUTE progress, the current service is replaced by the
        // uncommitted version read by the same id, and nothing else is recorded: no state, request
        // fields or service result.
        if (isRollback && RequestProgressInfoEnum.NON_EXECUTE.getName().equals(implResult.getProgressInfo())) {
            //uncommitted version
            try {
                ServiceInfo unCommittedService = this.uncommittedDao.
                        getMoById(pollParameter.getDataParameter().getCurrService().getId());
                pollParameter.getDataParameter().setCurrService(unCommittedService);
            } catch (ServiceException innerException) {
                // A failed lookup keeps the original service and marks it failed.
                this.dealInnerException(dataParameter, innerException);
            }
            return;
        }
        String provisionState = this.getProvisionState(implResult, isRollback);
        //设置状态和请求信息
        dataParameter.getCurrService().setProvisonState(provisionState);
        dataParameter.getCurrService().getRequestInfo()
                .setResultHTTPCode(implResult.getResultHTTPCode());
        // The request is marked finished whether or not the result code is a success.
        dataParameter.getCurrService().getRequestInfo()
                .setIsFinished(IsFinish.TRUE.getName());
        dataParameter.getCurrService().getRequestInfo().setProgressInfo(implResult.getProgressInfo());
        try {
            ImplInfo implInfo = implResult.getImplInfo();
            if (implInfo != null) {
                // ImplDao is fetched from the application context on each call instead of being
                // injected.
                ImplDao implDao = SpringContextUtil.getBean(ImplDao.class);
                // The stored impl supplies the drafting impl; if none is stored for this implID,
                // the returned impl keeps its own.
                ImplInfo currImplInfo = implDao.getMoById(dataParameter.getCurrService().getImplID());
                if (currImplInfo != null) {
                    implInfo.setDraftingImpl(currImplInfo.getDraftingImpl());
                }
                implInfo.setRootServiceID(dataParameter.getCurrService().getRootServiceId());
                this.processImplInfo(pollParameter);
            }
            // The returned ActionResult is discarded here: the per-service outcome stays on the
            // service, and the batch result is decided by the caller from the batch HTTP code.
            fulfillmentAPIService.dealServiceResult(pollParameter);
        } catch (ServiceException exception) {
            this.dealInnerException(dataParameter, exception);
        }
    }

    /**
     * Records a failure on the service itself instead of rethrowing: PROVISIONFAILED, finished,
     * HTTP 500 and an error message formatted with the service name. The rollback path uses it
     * too, so a failed rollback also ends in PROVISIONFAILED.
     */
    protected void dealInnerException(ActionDataParameter dataParameter, ServiceException exception) {
        dataParameter.getCurrService().setProvisonState(ProvisionStateEnum.PROVISIONFAILED.getName());
        dataParameter.getCurrService().getRequestInfo().setIsFinished(IsFinish.TRUE.getName());
        dataParameter.getCurrService().getRequestInfo().setResultHTTPCode(500);
        dataParameter.getCurrService().getRequestInfo().setErrorInfo(ExceptionTranslateHelper
                .formatException(exception, dataParameter.getCurrService().getName()));
    }

    /**
     * Same breadth-first walk as the forward pass, but every flagged node gets rollback handling
     * whatever its intended state.
     */
    private void dealRollbackResult4EachService(WhiteActionParameter parameter) {
        Queue<WhiteActionParameter> queue = new LinkedList<WhiteActionParameter>();
        queue.add(parameter);
        while (!queue.isEmpty()) {
            WhiteActionParameter pollParameter = queue.poll();
            if (pollParameter.isNeedOperate()) {
                this.dealProvisionImpl(pollParameter, true);
            }
            if (CollectionUtils.isNotEmpty(pollParameter.getMemberActionParameterList())) {
                queue.addAll(pollParameter.getMemberActionParameterList());
            }
        }
    }

    /**
     * Maps the per-service result code to a state: a success code gives ROLLBACKED on rollback and
     * PROVISIONED on the forward run, and any other code gives PROVISIONFAILED in both cases.
     */
    protected String getProvisionState(ImplResult implResult, boolean isRollback) {
        if (isRollback) {
            return HttpCode.isSucess(implResult.getResultHTTPCode()) ? ProvisionStateEnum.ROLLBACKED.getName()
                    : ProvisionStateEnum.PROVISIONFAILED.getName();
        } else {
            return HttpCode.isSucess(implResult.getResultHTTPCode()) ? ProvisionStateEnum.PROVISIONED.getName()
                    : ProvisionStateEnum.PROVISIONFAILED.getName();
        }
    }
}
