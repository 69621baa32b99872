/*
 * Base for asynchronous cascading executors. They run a target service and its member services
 * through the task manager and record the combined outcome on a batch request. asyncExecute
 * restores the caller's thread context and calls the subclass execute, then gathers error strings
 * from the request infos and calls rollBack when needed. Its finally block always saves the batch
 * result, marks the unfinished member requests as finished, ends the long-running task count and
 * clears the thread context. Subclasses build each per-service step from tryLock, callTaskMgr,
 * updateRequestError and saveAndFinishRequest. They use getNeedDelMember and addDeleteQueue to
 * find services that must be deleted and to queue them.
 */
package com.huawei.dsoe.dsoemanagementservice.business.executor.cascading;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.business.builder.DeleteServiceInfoBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.executor.AsyncExecutorSuper;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.CascadingActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.TaskMgr;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.BlackActionGroup;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.TaskContext;
import com.huawei.dsoe.dsoemanagementservice.business.validator.ActionParameterCascadingValidator;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressInfoEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.BoxForFulfillDaoImpl;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.CascadeLockOperator;
import com.huawei.dsoe.dsoemanagementservice.upgrade.LongRunningTaskCounter;
import com.huawei.dsoe.refer.ReferDeleteTrigger;
import com.huawei.netmatrix.unicbb.exception.handler.BaseExceptionAdapter;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;

@EnableAsync
public abstract class CascadingAbstractAsyncExecutor extends AsyncExecutorSuper {
    private static final Logger LOGGER = LoggerFactory.getLogger(CascadingAbstractAsyncExecutor.class);

    /**
     * HTTP result code written on failed requests; successful requests get 200.
     */
    private static final int ERROR_HTTP_CODE = 500;

    /**
     * Passed to ReferDeleteTrigger when searching for services that must be deleted.
     */
    @Autowired
    BoxForFulfillDaoImpl boxForFulfillDao;

    /**
     * Loads the services found for deletion; subclasses also commit finished services through it.
     */
    @Resource
    @Lazy
    ServiceDao serviceDao;

    /**
     * Holds uncommitted service records; the create executor removes a service from it after
     * committing.
     */
    @Resource(name = "uncommittedServiceDao")
    @Lazy
    ServiceDao uncommittedDao;

    @Autowired
    RequestDao requestDao;

    @Lazy
    @Autowired
    DeleteServiceInfoBuilder deleteServiceInfoBuilder;

    @Lazy
    @Autowired
    ActionParameterCascadingValidator validator;

    @Lazy
    @Autowired
    CascadeLockOperator cascadeLockOperator;

    /**
     * 从CascadingActionParameter中取出所有ActionParameters的error，包括target的和memberActionParameterList的
     * @param actionParameters 级联参数
     * @return 错误信息列表
     */
    private List<String> collectErrors(CascadingActionParameter actionParameters) {
        // Only direct members are read, and their errors come before the target's own error. Empty
        // or null strings are skipped, so a member error "m" and a target error "t" give the list
        // ["m", "t"].
        List<String> errorInfos = new ArrayList<>();
        for (CascadingActionParameter actionParameter : actionParameters.getMemberActionParameterList()) {
            String errorInfo = actionParameter.getRequestInfo().getErrorInfo();
            if (StringUtils.isNotEmpty(errorInfo)) {
                errorInfos.add(errorInfo);
            }
        }
        if (StringUtils.isNotEmpty(actionParameters.getRequestInfo().getErrorInfo())) {
            errorInfos.add(actionParameters.getRequestInfo().getErrorInfo());
        }
        return errorInfos;
    }


    /**
     * 异步执行任务
     * 具体执行外发在execute中完成
     * 若执行失败且需要自动回滚，则之后调用rollback来执行回滚
     *
     * @param actionParameter 级联参数
     * @param context 线程上下文
     */
    @Async("asyncExecutor")
    public void asyncExecute(CascadingActionParameter actionParameter, ThreadContextTransfer context) {
        LOGGER.warn("ListAsyncExecutor start, threadName:{}", Thread.currentThread().getName());
        // 设置任务执行结果：成功或失败
        List<String> errorInfos = new ArrayList<>();
        // Stays false if execute throws, so the finally block records the task as failed.
        boolean isSuccess = false;
        // task执行
        try {
            // 恢复现场
            context.recoverContext();
            // Runs only after the caller's thread context has been restored on this pooled thread.
            isSuccess = execute(actionParameter);
            // Errors are read after execute because each step writes its error onto the request
            // infos.
            errorInfos = collectErrors(actionParameter);
            if (!isSuccess) {
                // Rollback runs only on failure and only when needAutoRollback approves the inner
                // action parameter; its errors are collected again and appended afterwards.
                if (needAutoRollback(actionParameter.getActionParameter())) {
                    // 在rollback中实现具体异常处理
                    rollBack(actionParameter);
                    // rollback返回时，需再一次获取错误信息
                    errorInfos.addAll(collectErrors(actionParameter));
                }
            }
        } catch (ServiceException e) {
            // The service log string is built only when error logging is enabled.
            if (LOGGER.isErrorEnabled()) {
                String srId = LogHelper.log(actionParameter.getActionParameter().getDataParameter().getCurrService());
                LOGGER.error("ListAsyncExecutor::task,{},operationType:{},throw Exception", srId,
                    actionParameter.getActionType());
                LOGGER.error(e.getMessage(), e);
            }
            // The exception is formatted with the current service name, so the finally block
            // reports it as a child error.
            String errorInfo =
                ExceptionTranslateHelper.formatException(e, actionParameter.getDataParameter().getCurrService().getName());
            errorInfos.add(errorInfo);
            // The return does not skip the finally block, so the failure is still saved.
            return;
        } finally {
            // 更新任务状态
            updateTaskRequestResult(actionParameter, errorInfos, isSuccess);
            // Ends one task count on every exit path, including an exception.
            LongRunningTaskCounter.getInstance().endTask();
            // Async threads are pooled, so the log context and thread-local parameters are cleared
            // before the thread serves another task.
            ThreadContext.clearAll();
            // clear ThreadLocalParam
            ThreadContextTransfer.clearLocalParam();
        }
    }

    /**
     * Returns true when every step succeeded; failing steps leave their error info on the request
     * infos.
     */
    protected abstract boolean execute(CascadingActionParameter actionParameter) throws ServiceException;

    /**
     * Called only when execute returned false and auto rollback is required.
     */
    protected abstract void rollBack(CascadingActionParameter actionParameter) throws ServiceException;

    /**
     * 调用taskMgr,同步
     *
     * @param actionParameter 级联参数
     * @return 执行成功为true
     */
    protected boolean callTaskMgr(CascadingActionParameter actionParameter) {
        // TaskMgr.start returns after the state machine ends. The result is then read back from
        // the parameter, and the matching success or failure hook runs before that same result is
        // returned.
        LOGGER.warn("Start to execute One CascadingActionParameter,ServiceID:{}",
            actionParameter.getDataParameter().getCurrService().getId());
        // call TaskMgr 同步等待
        TaskMgr.getInstance().start(new TaskContext(actionParameter.getActionParameter(), BlackActionGroup.getInstance()));
        LOGGER.warn("End to execute One CascadingActionParameter,ServiceID:{}, success:{}, errorInfo:{}",
            actionParameter.getDataParameter().getCurrService().getId(), actionParameter.success(),
            actionParameter.getRequestInfo().getErrorInfo());
        afterFSMFinish(actionParameter);
        return actionParameter.success();
    }

    private void afterFSMFinish(CascadingActionParameter actionParameter) {
        if (actionParameter.success()) {
            afterFSMSuccess(actionParameter.getActionParameter());
        } else {
            afterFSMFail(actionParameter.getActionParameter());
        }
    }

    /**
     * 更新批量任务的request结果，并标记member任务已完结
     * @param actionParameter 级联参数
     * @param errorInfos 错误信息
     * @param isSuccess 是否成功
     */
    private void updateTaskRequestResult(CascadingActionParameter actionParameter, List<String> errorInfos, boolean isSuccess) {
        // A ServiceException here is only logged, so the finally block in asyncExecute never
        // throws from this call; if saving the batch request fails, the member requests are not
        // marked as finished.
        try {
            // 处理request对象
            collectRequestErrorInfo(actionParameter, errorInfos, isSuccess);

            // 存表
            requestDao.updateMo(actionParameter.getBatchRequestInfo());

            // 标记为完结
            finishMemberRequest(actionParameter.getBatchRequestInfo().getMemberRequests());

        } catch (ServiceException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     *
     * 收集所有子任务的错误信息
     * @param actionParameter 级联参数
     * @param errorInfos 错误信息
     * @param isSuccess 是否成功
     */
    private void collectRequestErrorInfo(CascadingActionParameter actionParameter,
                                         List<String> errorInfos,
                                         boolean isSuccess) {
        // This is the batch request, not the target service's own request.
        RequestInfo taskRequestInfo = actionParameter.getBatchRequestInfo();
        if (isSuccess) {
            // On success the collected errors are ignored, and only the 200 code is set.
            taskRequestInfo.setResultHTTPCode(200);
        } else {
            // A failure with no collected errors keeps any existing error info and only sets the
            // 500 code.
            if (CollectionUtils.isNotEmpty(errorInfos)) {
                // All child errors are wrapped in one FULFILLMENT_CHILD_ERROR, adapted to the OSS
                // locale, whose sub-error list starts empty.
                InnerServiceException exception = new InnerServiceException(ExceptionErrorCode.FULFILLMENT_CHILD_ERROR);
                BaseExceptionMo totalException = new BaseExceptionAdapter(exception, DefaultEnvUtil.getOssLocale()).doAdapter();
                totalException.setSubBaseExceptionMos(new ArrayList<>());
                for (String errorInfo : errorInfos) {
                    // 有子错误信息时取subExceptionMos，否则取错误信息本身
                    BaseExceptionMo baseExceptionMo = JsonUtil.fromJson(errorInfo, BaseExceptionMo.class);
                    if (baseExceptionMo != null) {
                        if (CollectionUtils.isNotEmpty(baseExceptionMo.getSubBaseExceptionMos())) {
                            totalException.getSubBaseExceptionMos().addAll(baseExceptionMo.getSubBaseExceptionMos());
                        } else {
                            totalException.getSubBaseExceptionMos().add(baseExceptionMo);
                        }
                    }
                }
                taskRequestInfo.setErrorInfo(JsonUtil.toJson(totalException));
            }
            // Every failure ends with the 500 code, whether or not errors were merged.
            taskRequestInfo.setResultHTTPCode(ERROR_HTTP_CODE);
        }

        // The batch request is marked as finished on both the success and the failure path.
        setRequestFinished(taskRequestInfo);
    }

    /**
     * Returns an empty list when the target has no current implementation or no drafting
     * implementation. Otherwise each service id that ReferDeleteTrigger finds for the drafting
     * implementation is loaded and wrapped as a DELETE cascading parameter.
     */
    List<CascadingActionParameter> getNeedDelMember(CascadingActionParameter targetParameter) throws ServiceException {
        List<CascadingActionParameter> serviceNeedDelQueue = new ArrayList<>();
        if (targetParameter.getDataParameter().getCurrImplInfo() == null
            || targetParameter.getDataParameter().getCurrImplInfo().getDraftingImpl() == null) {
            return serviceNeedDelQueue;
        }
        List<String> serviceIds = new ReferDeleteTrigger(boxForFulfillDao).findServiceNeedDel(
            targetParameter.getDataParameter().getCurrImplInfo().getDraftingImpl());
        for (String serviceId : serviceIds) {
            ServiceInfo serviceInfo = serviceDao.getMoById(serviceId);
            // Both values come from the target's request, so every found service inherits the same
            // recycle-bin choice and customized parameters.
            String toRecycleBin = targetParameter.getDataParameter().getCurrService().getRequestInfo().getToRecycleBin();
            JsonNode customizedParam = targetParameter.getDataParameter().getCurrService().getRequestInfo().getCustomizedParam();
            ServiceInfo newServiceInfo = deleteServiceInfoBuilder.build(serviceInfo, customizedParam, toRecycleBin);
            CascadingActionParameter actionParameter = new CascadingActionParameter(serviceInfo, newServiceInfo, ActionType.DELETE);
            serviceNeedDelQueue.add(actionParameter);
        }
        return serviceNeedDelQueue;
    }

    /**
     * 加入删除队列（插入队首）
     *
     * @param deleteQueue 删除队列
     * @param newItems 待加入项
     */
    void addDeleteQueue(Deque<CascadingActionParameter> deleteQueue, Collection<CascadingActionParameter> newItems) {
        if (CollectionUtils.isNotEmpty(newItems)) {
            // Each item is pushed to the head in iteration order, which reverses the items: adding
            // [A, B, C] puts C at the front, so C is polled first.
            newItems.forEach(item -> deleteQueue.addFirst(item));
        }
    }

    /**
     * 标记member任务已完结
     * 更新数据库
     * @param memberRequestIDs member任务的request ID
     * @throws ServiceException
     */
    private void finishMemberRequest(List<String> memberRequestIDs) throws ServiceException {
        // Only requests whose isFinished value does not parse as true are updated, in one
        // updateMos call; when none are left, no write is made.
        List<RequestInfo> memberRequests = requestDao.getMoByIds(memberRequestIDs);
        List<RequestInfo> unFinishedRequests = memberRequests.stream()
            .filter(req -> !Boolean.parseBoolean(req.getIsFinished()))
            .collect(Collectors.toList());

        if (CollectionUtils.isNotEmpty(unFinishedRequests)) {
            unFinishedRequests.forEach(req -> setRequestFinished(req));
            requestDao.updateMos(unFinishedRequests);
        }
    }

    /**
     * Changes the request only in memory and ignores null; the caller must save the request
     * afterwards.
     */
    void setRequestFinished(RequestInfo requestInfo) {
        if (requestInfo != null) {
            requestInfo.setIsFinished(IsFinish.TRUE.getName());
            requestInfo.setProgress(RequestProgressEnum.END_PROGRESS.getValue());
            requestInfo.setReqFiniTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
            requestInfo.setProgressInfo(RequestProgressInfoEnum.FINISHED.getName());
        }
    }

    /**
     * The first error is kept. When the service request already has error info, nothing is
     * overwritten; otherwise the same formatted text is written to both request infos.
     */
    void updateRequestError(CascadingActionParameter actionParameter, ServiceException exception) {
        ServiceInfo currService = actionParameter.getDataParameter().getCurrService();
        RequestInfo requestInfo = currService.getRequestInfo();

        if (StringUtils.isEmpty(requestInfo.getErrorInfo())) {
            String errorInfo = ExceptionTranslateHelper.formatException(exception, currService.getName());
            actionParameter.getRequestInfo().setErrorInfo(errorInfo);
            requestInfo.setErrorInfo(errorInfo);
        }
    }

    /**
     * Reports a failed database update by returning false and logging a warning instead of
     * throwing.
     */
    boolean saveAndFinishRequest(RequestInfo requestInfo, boolean succeed) {
        try {
            setRequestFinished(requestInfo);
            requestInfo.setResultHTTPCode(succeed ? 200 : ERROR_HTTP_CODE);
            requestDao.updateMo(requestInfo);
            return true;
        } catch (ServiceException e) {
            LOGGER.warn("update request failed", e);
            return false;
        }
    }

    /**
     * A lock failure records the error, saves the request as finished and failed, and returns
     * false. After a true result, the caller must call unLock, and both subclasses do this in a
     * finally block.
     */
    boolean tryLock(CascadingActionParameter parameter) {
        try {
            cascadeLockOperator.lock(parameter.getDataParameter().getCurrService());
        } catch (ServiceException e) {
            updateRequestError(parameter, e);
            saveAndFinishRequest(parameter.getDataParameter().getCurrService().getRequestInfo(), false);
            return false;
        }
        return true;
    }
}
