/*
 * Runs a batch of white-box service actions through the task manager, either on a Spring async
 * pool (asyncExecute) or in the caller's thread for upgrades (upgradeSyncExecute), and then
 * records the outcome on the request records. After the run, errors are gathered from every
 * request in the action tree into a map keyed by request id, with extra keys for exceptions thrown
 * by the run itself or by an automatic rollback. The map is folded into one aggregated error JSON
 * on the task request, which is marked finished. The handler's post hooks and commits run only
 * when no ServiceException escapes, while unlock, task counter and thread-context cleanup sit in
 * finally blocks.
 */
package com.huawei.dsoe.dsoemanagementservice.business.executor;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.business.executor.autorollback.AutoRollbackHelper;
import com.huawei.dsoe.dsoemanagementservice.business.handler.IWhiteBoxHandler;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.TaskMgr;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.WhiteActionGroup;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.BatchWhiteTaskContext;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ActionParameterOperator;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressInfoEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.upgrade.LongRunningTaskCounter;
import com.huawei.dsoe.dsoemanagementservice.util.ThreadLocalUtil;
import com.huawei.netmatrix.unicbb.exception.handler.BaseExceptionAdapter;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.talc.impl.TalcMgr;
import com.huawei.talc.impl.TalcThreadCtxExchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Component;

@Component("whiteBoxAsyncExecutor")
@EnableAsync
public class WhiteBoxAsyncExecutor extends AsyncExecutorSuper {
    private static final Logger LOGGER = LoggerFactory.getLogger(WhiteBoxAsyncExecutor.class);

    /**
     * HTTP status written to the task request whenever the error map is non-empty.
     */
    private static final int ERROR_HTTP_CODE = 500;

    /**
     * Error-map key for a ServiceException thrown by the main run; the other keys are request ids.
     */
    private static final String INNER_ERRORINFO_KEY = "inner";

    /**
     * Separate key for a rollback exception, so it does not overwrite the main run's "inner"
     * entry.
     */
    private static final String ROLLBACK_INNER_ERRORINFO_KEY = "rollbackInner";

    /**
     * Log4j ThreadContext key set to the current service type; it is removed by
     * ThreadContext.clearAll in the finally blocks.
     */
    private static final String ROUTINGKEY = "ROUTINGKEY";

    @Resource
    private RequestDao requestDao;

    @Resource
    private AutoRollbackHelper autoRollbackHelper;

    @Async("asyncExecutor")
    public void asyncExecute(BatchWhiteActionParameter actionParameter, IWhiteBoxHandler baseHandler,
        ThreadContextTransfer context) {
        // The pool thread does not carry the caller's context or HTTP context, so both are
        // restored before any logging or work that depends on them.
        context.recoverContext();
        ThreadLocalUtil.recoverHttpContext(context);
        LOGGER.warn("WhiteTreeAsyncExecutor start, threadName:{}", Thread.currentThread().getName());
        Map<String, String> errorMap = new HashMap<>();
        ThreadContext.put(ROUTINGKEY, actionParameter.getRootParameter().getDataParameter().getCurrService().getServiceType());
        LOGGER.warn("Start to execute Batch Service, batch RequestID:{}.", actionParameter.getBatchRequestInfo().getId());
        try {
            // Runs the whole action tree; per-request failures recorded in each RequestInfo's
            // error info are read back by collectErrors.
            TaskMgr.getInstance().start(new BatchWhiteTaskContext(actionParameter, WhiteActionGroup.getInstance()));

            collectErrors(actionParameter, errorMap);

            // Rollback happens only when the run failed and needAutoRollback approves it; the
            // rollback's own errors are added to the same map.
            if (!actionParameter.success() && needAutoRollback(actionParameter)) {
                rollback(actionParameter, errorMap);
            }

            // The batch request's finish state is set before the handler hooks run, so they see
            // it; a ServiceException from any hook skips the remaining hooks and is stored under
            // "inner".
            this.afterFSMFinish(actionParameter);
            baseHandler.executePostServiceHook(actionParameter);
            baseHandler.commit(actionParameter);
            baseHandler.commitDsoeContext(actionParameter);
            baseHandler.asyncExecutePostSuccess(actionParameter);
            baseHandler.executePostRequestHook(actionParameter);
            baseHandler.executePostOperation(actionParameter);
        } catch (ServiceException e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("WhiteBoxAsyncExecutor::task,{},operationType:{},throw Exception",
                    actionParameter.getLogInfo(), actionParameter.getRootParameter().getActionType());
                LOGGER.error(e.getMessage(), e);
            }
            String errorInfo = ExceptionTranslateHelper.formatException(e,
                actionParameter.getRootParameter().getDataParameter().getCurrService().getName());
            errorMap.put(INNER_ERRORINFO_KEY, errorInfo);
        } finally {
            // Runs even after a ServiceException, so the task request is always rebuilt from the
            // full error map before cleanup; failures inside it are only logged and do not block
            // the unlock below.
            updateTaskRequestResult(actionParameter, errorMap);
            baseHandler.unlockService(actionParameter);
            LongRunningTaskCounter.getInstance().endTask();
            // Pool threads are reused, so the routing key, local params, HTTP context and TALC
            // context are cleared; otherwise the next task on this thread would inherit them.
            ThreadContext.clearAll();
            ThreadContextTransfer.clearLocalParam();
            ThreadLocalUtil.removeHttpContext(context);
            ((TalcThreadCtxExchange) TalcMgr.getInstance().getThreadLocal().get()).clean();
        }
    }

    /**
     * preRollback prepares the parameter tree, then the same tree is run again through a fresh
     * task context. The error map is not cleared, so entries from the first run remain unless the
     * same request id reports a new non-empty error, which replaces it.
     */
    private void rollback(BatchWhiteActionParameter actionParameter, Map<String, String> errorMap) {
        try {
            this.autoRollbackHelper.preRollback(actionParameter);
            TaskMgr.getInstance().start(new BatchWhiteTaskContext(actionParameter, WhiteActionGroup.getInstance()));
            collectErrors(actionParameter, errorMap);
        } catch (ServiceException e) {
            if (LOGGER.isErrorEnabled()) {
                String srId = LogHelper.log(actionParameter.getRootParameter().getDataParameter().getCurrService());
                LOGGER.error("WhiteBoxAsyncExecutor::task,{},operationType:{},throw Exception", srId,
                    actionParameter.getRootParameter().getActionType());
                LOGGER.error(e.getMessage(), e);
            }
            String errorInfo = ExceptionTranslateHelper.formatException(e,
                    actionParameter.getRootParameter().getDataParameter().getCurrService().getName());
            errorMap.put(ROLLBACK_INNER_ERRORINFO_KEY, errorInfo);
        }
    }

    /**
     * Same flow as asyncExecute but in the caller's thread, with no context recovery, no automatic
     * rollback, fewer hooks and no database update of the task request. collectRequestErrorInfo
     * runs once before commit so commit sees the finished state, and again in finally so an
     * "inner" exception still reaches the error info; the second call rebuilds from the whole map
     * and refreshes the finish time.
     */
    public void upgradeSyncExecute(BatchWhiteActionParameter actionParameter, IWhiteBoxHandler baseHandler) {
        LOGGER.warn("upgradeSyncExecute start, threadName:{}.", Thread.currentThread().getName());
        Map<String, String> errorMap = new HashMap<>();
        try {
            ThreadContext.put(ROUTINGKEY, actionParameter.getRootParameter().getDataParameter().getCurrService().getServiceType());
            LOGGER.warn("Start to execute All Service, batch RequestID:{}.", actionParameter.getBatchRequestInfo().getId());
            TaskMgr.getInstance().start(new BatchWhiteTaskContext(actionParameter, WhiteActionGroup.getInstance()));
            collectErrors(actionParameter, errorMap);
            baseHandler.asyncExecutePostSuccess(actionParameter);
            collectRequestErrorInfo(actionParameter, errorMap);
            baseHandler.commit(actionParameter);
        } catch (ServiceException e) {
            if (LOGGER.isErrorEnabled()) {
                String srId = LogHelper.log(actionParameter.getRootParameter().getDataParameter().getCurrService());
                LOGGER.error("WhiteBoxAsyncExecutor::task,{},operationType:{},throw Exception", srId,
                    actionParameter.getRootParameter().getActionType());
                LOGGER.error(e.getMessage(), e);
            }
            String errorInfo = ExceptionTranslateHelper.formatException(e,
                actionParameter.getRootParameter().getDataParameter().getCurrService().getName());
            errorMap.put(INNER_ERRORINFO_KEY, errorInfo);
        } finally {
            collectRequestErrorInfo(actionParameter, errorMap);
            baseHandler.unlockService(actionParameter);
            LongRunningTaskCounter.getInstance().endTask();
            ThreadContext.clearAll();
            ThreadContextTransfer.clearLocalParam();
            ((TalcThreadCtxExchange) TalcMgr.getInstance().getThreadLocal().get()).clean();
        }
    }

    /**
     * Walks the tree in pre-order from the root parameter and copies each node's non-empty error
     * info into the map under its request id; a duplicate id keeps the last value. Every node must
     * have a non-null RequestInfo, or the walk throws NullPointerException.
     */
    private void collectErrors(BatchWhiteActionParameter actionParameter, Map<String, String> errorMap) {
        WhiteActionParameter rootParameter = actionParameter.getRootParameter();
        ActionParameterOperator.preOrderSearch(rootParameter, (parameter) -> {
            RequestInfo requestInfo = parameter.getRequestInfo();
            String errorInfo = requestInfo.getErrorInfo();
            if (StringUtils.isNotEmpty(errorInfo)) {
                errorMap.put(requestInfo.getId(), errorInfo);
            }
        });
    }

    /**
     * Catches Throwable so that a failure while building the error info or persisting the request
     * is logged instead of escaping the finally block.
     */
    private void updateTaskRequestResult(BatchWhiteActionParameter actionParameter, Map<String, String> errorMap) {
        try {
            this.collectRequestErrorInfo(actionParameter, errorMap);
            this.requestDao.updateMo(actionParameter.getRequestInfo());
        } catch (Throwable t) {
            LOGGER.error(t.getMessage(), t);
        }
    }

    /**
     * Builds one FULFILLMENT_CHILD_ERROR exception in the OSS locale and fills its sub list from
     * the map. A value that has sub-exceptions is flattened into them; otherwise the whole value
     * is added. For example, {"r1": an error with two subs, "inner": an error with none} yields
     * three entries. HashMap order makes their sequence unspecified. With an empty map, the error
     * info and HTTP code are left untouched.
     */
    private void collectRequestErrorInfo(BatchWhiteActionParameter batchWhiteActionParameter,
        Map<String, String> errorMap) {
        RequestInfo taskRequestInfo = batchWhiteActionParameter.getRequestInfo();
        if (MapUtils.isNotEmpty(errorMap)) {
            InnerServiceException exception = new InnerServiceException(ExceptionErrorCode.FULFILLMENT_CHILD_ERROR);
            BaseExceptionMo totalException = new BaseExceptionAdapter(exception, DefaultEnvUtil.getOssLocale())
                .doAdapter();
            totalException.setSubBaseExceptionMos(new ArrayList<>());
            for (Map.Entry<String, String> errorInfo : errorMap.entrySet()) {
                // Values that parse to null are skipped and add nothing to the sub list.
                BaseExceptionMo baseExceptionMo = JsonUtil.fromJson(errorInfo.getValue(), BaseExceptionMo.class);
                if (baseExceptionMo != null) {
                    if (CollectionUtils.isNotEmpty(baseExceptionMo.getSubBaseExceptionMos())) {
                        totalException.getSubBaseExceptionMos().addAll(baseExceptionMo.getSubBaseExceptionMos());
                    } else {
                        totalException.getSubBaseExceptionMos().add(baseExceptionMo);
                    }
                }
            }
            taskRequestInfo.setErrorInfo(JsonUtil.toJson(totalException));
            taskRequestInfo.setResultHTTPCode(ERROR_HTTP_CODE);
        }
        // The finished flag, end progress, finish time and "finished" progress info are set
        // whether or not errors were found.
        taskRequestInfo.setIsFinished(IsFinish.TRUE.getName());
        taskRequestInfo.setProgress(RequestProgressEnum.END_PROGRESS.getValue());
        taskRequestInfo.setReqFiniTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
        taskRequestInfo.setProgressInfo(RequestProgressInfoEnum.FINISHED.getName());
    }

    /**
     * Updates the batch request info, whereas collectRequestErrorInfo updates the task request
     * info.
     */
    private void afterFSMFinish(BatchWhiteActionParameter actionParameter) {
        if (actionParameter.success()) {
            this.afterFSMSuccess(actionParameter);
        } else {
            this.afterFSMFail(actionParameter);
        }
    }

    /**
     * Progress info falls back to "Finish" only when empty, so a message set during the run is
     * kept.
     */
    protected void afterFSMSuccess(BatchWhiteActionParameter parameter) {
        RequestInfo batchRequestInfo = parameter.getBatchRequestInfo();
        batchRequestInfo.setIsFinished(IsFinish.TRUE.getName());
        batchRequestInfo.setReqFiniTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
        batchRequestInfo.setProgress(RequestProgressEnum.END_PROGRESS.getValue());
        if (StringUtils.isEmpty(batchRequestInfo.getProgressInfo())) {
            batchRequestInfo.setProgressInfo("Finish");
        }
        LOGGER.warn("{} finished by afterServiceSuccess.", parameter.getLogInfo());
    }

    /**
     * Only the finished flag and time are set; progress and progress info stay as the run left
     * them, so a failed batch does not show end progress.
     */
    protected void afterFSMFail(BatchWhiteActionParameter parameter) {
        RequestInfo batchRequestInfo = parameter.getBatchRequestInfo();
        batchRequestInfo.setIsFinished(IsFinish.TRUE.getName());
        batchRequestInfo.setReqFiniTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
        LOGGER.warn("{} finished by afterServiceFail.", parameter.getLogInfo());
    }

}
