/*
 * Runs a whitelist delete across a tree of WhiteActionParameter nodes hanging from a batch's root
 * parameter. doTask first walks the tree breadth-first and chooses, for each node, the impl whose
 * fulfillment impl should be deleted. If any node fails there, every node in the tree is marked
 * failed. If the root has no fulfillment impl, every node is marked TERMINATED without a remote
 * call. Otherwise the batch is sent through FulfillmentAdaptor, and a second walk sets each node's
 * state from its own ImplResult. Retry repeats doTask and rollback always fails.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.terminate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.adaptor.fulfillment.FulfillmentAdaptor;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.AbstractWhiteAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.ActionResult;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ErrorInfoWriter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.TerminateResultProcessor;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressInfoEnum;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.fulfillmentapi.FulfillmentAPIService;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.fulfillment.api.delegate.DSOEFulfillmentServiceDelegateV2;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 白名单下的删除Action
 */
@Component("WhiteTerminateAction")
public class WhiteTerminateAction extends AbstractWhiteAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(WhiteTerminateAction.class);

    @Resource
    protected DSOEFulfillmentServiceDelegateV2 dsoeFulfillmentServiceDelegate;

    @Resource
    protected FulfillmentAPIService fulfillmentAPIService;

    /**
     * 构造方法
     */
    public WhiteTerminateAction() {
        super(ProvisionStateEnum.TERMINATING, ProvisionStateEnum.TERMINATED, ProvisionStateEnum.TERMINATEFAILED,
            ProvisionStateEnum.PROVISIONED);
    }

    /**
     * 白名单下的删除处理
     */
    @Override
    public ActionResult doTask(BatchWhiteActionParameter batchParameter) throws ServiceException {
        // 构建fulfillment impl信息
        boolean buildResult = buildFulfillment4ActionParameter(batchParameter.getRootParameter());
        // One failing node fails the whole batch: setTaskStatusAndProgress marks every node 500
        // and TERMINATEFAILED, including nodes whose impl lookup succeeded.
        if (!buildResult) {
            setTaskStatusAndProgress(batchParameter.getRootParameter(), false);
            return ActionResult.TASKERROR;
        }

        // Only the root's chosen impl is checked; when it has no fulfillment impl, every node in
        // the tree is marked TERMINATED and 200, whatever its members hold.
        ServiceImplExt fulfillmentImpl = Optional.of(batchParameter).map(BatchWhiteActionParameter::getRootParameter)
            .map(WhiteActionParameter::getDataParameter).map(ActionDataParameter::getCurrImplInfo)
            .map(ImplInfo::getFulfillmentImpl).orElse(null);
        if (fulfillmentImpl == null) {
            LOGGER.warn("fulfillmentImpl is null, delete operation will return success directly!!");
            setTaskStatusAndProgress(batchParameter.getRootParameter(), true);
            return ActionResult.TASKSUCCESS;
        }
        // The adaptor call leaves its reply on the batch parameter, which is read back on the next
        // line.
        FulfillmentAdaptor.createTask(batchParameter);
        ImplResult implResult = batchParameter.getImplResult();
        // The batch fails here only when the HTTP code is unsuccessful and no impl came back; a
        // 500 that still carries an impl goes on to per-node processing.
        if (!HttpStatus.isSuccess(implResult.getResultHTTPCode()) && null == implResult.getImplInfo()) {
            batchParameter.getRootParameter().getRequestInfo().setErrorInfo(implResult.getErrorInfo());
            setTaskStatusAndProgress(batchParameter.getRootParameter(), false);
            return ActionResult.TASKERROR;
        }
        dealFulfillmentResult(batchParameter.getRootParameter());

        // The return value follows the batch request's HTTP code, not the per-node states that
        // dealFulfillmentResult set.
        return HttpCode.isSucess(batchParameter.getBatchRequestInfo().getResultHTTPCode())
            ? ActionResult.TASKSUCCESS
            : ActionResult.TASKERROR;
    }

    /**
     * 白名单下的删除重试处理
     */
    @Override
    public ActionResult retryTask(BatchWhiteActionParameter parameter) throws ServiceException {
        // 删除重试和删除一样处理
        return doTask(parameter);
    }

    /**
     * 白名单下的删除回滚处理（白名单下删除不支持回滚）
     */
    @Override
    public ActionResult rollbackTask(BatchWhiteActionParameter parameter) {
        // 删除不支持回滚
        LOGGER.warn("Delete operation doesn't support rollback.");
        // Every rollback request writes SERVICE_ROLLBACK_NOTSUPPORT into the root's error info and
        // returns TASKERROR.
        ErrorInfoWriter.writeExceptionToErrorInfo(parameter.getRootParameter(),
            new InnerServiceException(ExceptionErrorCode.SERVICE_ROLLBACK_NOTSUPPORT));
        return ActionResult.TASKERROR;
    }

    /**
     * 构建删除的fulfillment impl信息
     */
    public boolean buildFulfillment4ActionParameter(WhiteActionParameter parameter) {
        // Breadth-first walk: the root comes first, then its members in list order, then their
        // members.
        Queue<WhiteActionParameter> reqQueue = new LinkedList<>();
        reqQueue.add(parameter);
        boolean result = true;
        while (!reqQueue.isEmpty()) {
            WhiteActionParameter pollParameter = reqQueue.poll();
            try {
                ImplInfo currImplInfo;
                ImplInfo prev2ndImplInfo = null;

                // A retry reads the stored impl by ID and leaves prev2ndImplInfo null, so only the
                // current impl decides what is deleted.
                if (ActionType.RETRY == pollParameter.getActionType()) {
                    currImplInfo = readCurrImpl(pollParameter.getDataParameter().getCurrService().getImplID());
                } else {
                    List<ImplInfo> implForDelete =
                        TerminateResultProcessor.getInstance().getImplForDelete(pollParameter);
                    currImplInfo = implForDelete.get(0);
                    prev2ndImplInfo = implForDelete.get(1);
                }

                // When neither impl has a fulfillment impl, the current impl is still set, so
                // doTask's later null check on the root sees no fulfillment impl.
                if (TerminateResultProcessor.getInstance().isNullFulfillmentImpl(currImplInfo) &&
                    TerminateResultProcessor.getInstance().isNullFulfillmentImpl(prev2ndImplInfo)) {
                    // 当前和上上条ImplInfo都没有fulfillment impl，不需要调用fulfillment下发任务
                    LOGGER.warn("Return Success, as null fulfillment impl to delete. serviceID:{}, serviceName:{}",
                        pollParameter.getDataParameter().getCurrService().getId(),
                        pollParameter.getDataParameter().getCurrService().getName());
                    pollParameter.getDataParameter().setCurrImplInfo(currImplInfo);
                } else {
                    // 优先删除当前ImplInfo，当前没有fulfillment impl时删除上上条ImplInfo
                    ImplInfo deleteImpl = TerminateResultProcessor.getInstance().isNullFulfillmentImpl(currImplInfo)
                        ? prev2ndImplInfo
                        : currImplInfo;
                    pollParameter.getDataParameter().setCurrImplInfo(deleteImpl);
                }
            } catch (ServiceException exception) {
                result = false;
                pollParameter.getDataParameter().getCurrService()
                    .setProvisonState(ProvisionStateEnum.TERMINATEFAILED.getName());
                ErrorInfoWriter.writeExceptionToErrorInfo(pollParameter, exception);
            }

            if (CollectionUtils.isNotEmpty(pollParameter.getMemberActionParameterList())) {
                reqQueue.addAll(pollParameter.getMemberActionParameterList());
            }
        }
        return result;
    }

    /**
     * 处理Fulfillment返回的结果
     */
    private void dealFulfillmentResult(WhiteActionParameter parameter) {
        // Each node takes its status from the ImplResult on its own data parameter; this walk
        // never stops early.
        Queue<WhiteActionParameter> queue = new LinkedList<>();
        queue.add(parameter);
        while (!queue.isEmpty()) {
            WhiteActionParameter pollParameter = queue.poll();

            dealTerminateImpl(pollParameter);

            if (CollectionUtils.isNotEmpty(pollParameter.getMemberActionParameterList())) {
                queue.addAll(pollParameter.getMemberActionParameterList());
            }
        }
    }

    /**
     * 设置业务单的任务状态和Progress
     */
    private void setTaskStatusAndProgress(WhiteActionParameter parameter, boolean isSuccess) {
        // Every node gets progress FINISHED and either 200 with TERMINATED or 500 with
        // TERMINATEFAILED, depending on isSuccess.
        Queue<WhiteActionParameter> queue = new LinkedList<>();
        queue.add(parameter);
        while (!queue.isEmpty()) {
            WhiteActionParameter pollParameter = queue.poll();

            ActionDataParameter dataParameter = pollParameter.getDataParameter();
            ServiceInfo currService = dataParameter.getCurrService();
            if (isSuccess) {
                setServiceResult(currService, 200, RequestProgressInfoEnum.FINISHED.getName(),
                    ProvisionStateEnum.TERMINATED.getName());
            } else {
                setServiceResult(currService, 500, RequestProgressInfoEnum.FINISHED.getName(),
                    ProvisionStateEnum.TERMINATEFAILED.getName());
            }

            if (CollectionUtils.isNotEmpty(pollParameter.getMemberActionParameterList())) {
                queue.addAll(pollParameter.getMemberActionParameterList());
            }
        }
    }

    /**
     * 设置业务单的结果
     */
    private void setServiceResult(ServiceInfo currService, int errorCode, String progressInfo, String provisionState) {
        // Besides the HTTP code and progress info, the request is always flagged finished,
        // whatever the outcome.
        currService.getRequestInfo().setResultHTTPCode(errorCode);
        currService.getRequestInfo().setIsFinished(IsFinish.TRUE.getName());
        currService.getRequestInfo().setProgressInfo(progressInfo);
        currService.setProvisonState(provisionState);
    }

    /**
     * 处理fulfillment返回的删除结果
     */
    public void dealTerminateImpl(WhiteActionParameter pollParameter) {
        ActionDataParameter dataParameter = pollParameter.getDataParameter();
        ImplResult implResult = dataParameter.getImplResult();
        ServiceInfo currService = dataParameter.getCurrService();

        // The node's state follows its own HTTP code, and its progress info is copied from the
        // same ImplResult.
        String provisionState = HttpCode.isSucess(implResult.getResultHTTPCode())
            ? ProvisionStateEnum.TERMINATED.getName()
            : ProvisionStateEnum.TERMINATEFAILED.getName();
        setServiceResult(currService, implResult.getResultHTTPCode(), implResult.getProgressInfo(), provisionState);
        // An exception from impl processing or dealServiceResult downgrades only this node to
        // TERMINATEFAILED with 500 and a formatted error; it is not rethrown, so later nodes are
        // still handled. The ActionResult of dealServiceResult is ignored.
        try {
            TerminateResultProcessor.getInstance().processImplInfo(pollParameter);
            fulfillmentAPIService.dealServiceResult(pollParameter);
        } catch (ServiceException exception) {
            currService.setProvisonState(ProvisionStateEnum.TERMINATEFAILED.getName());
            currService.getRequestInfo().setResultHTTPCode(500);
            currService.getRequestInfo()
                .setErrorInfo(ExceptionTranslateHelper.formatException(exception, currService.getName()));
        }
    }
}
