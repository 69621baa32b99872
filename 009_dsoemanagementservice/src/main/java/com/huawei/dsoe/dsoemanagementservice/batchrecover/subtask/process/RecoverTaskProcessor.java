/*
 * Runs one worker that drains recovery requests from the task manager's queue and passes each one
 * to a processing component chosen by its action type. The loop keeps going while parse threads
 * are still running or requests remain queued. A member request first waits for its root service's
 * result in the cache and is skipped if the root failed. Exceptions from a request become cached
 * root failures and error models. The recover latch is counted down when the worker ends, whether
 * it finishes normally or fails.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.process;

import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.enums.BatchRecoverFlowSubType;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.enums.BatchRecoverServiceStatusEnum;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ErrorInfoModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.RecoverReqPara;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.rediscache.RecoverTaskCacheManager;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.RecoverTaskManager;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.process.component.RecoverProcComponentUtil;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.util.SubTaskTypeUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqParaWrapper;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据订购恢复子任务线程分发模块<br>
 * 并发分批处理数据订购业务恢复请求
 *
 */
public class RecoverTaskProcessor implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(RecoverTaskProcessor.class);
    /**
     * Timeout in milliseconds for each queue poll, so the loop condition is checked again at least
     * this often.
     */
    private static final int DATA_PULL_INTERVAL = 1000;
    /**
     * Pause in milliseconds between cache reads while a member waits for its root result.
     */
    private final static int MEMBER_SERVICE_DELAY = 500;
    /**
     * Number of cache reads before a root is declared failed; 3600 reads with 3599 pauses of 500
     * ms come to about 1,799,500 ms, just under 30 minutes.
     */
    private final static int MEMBER_SERVICE_DELAY_COUNT = getMemberServiceDelayCount();

    private final RecoverTaskManager taskManager;
    /**
     * Looked up from the Spring context when the processor is constructed, not injected.
     */
    private final RecoverTaskCacheManager cacheManager = SpringContextUtil.getBean(RecoverTaskCacheManager.class);
    private final HttpContext httpContext;
    private final ThreadContextTransfer threadContextTransfer;

    private static int getMemberServiceDelayCount() {
        return 3600;
    }

    public RecoverTaskProcessor(HttpContext httpContext,
                                RecoverTaskManager taskManager,
                                ThreadContextTransfer threadContextTransfer) {
        this.httpContext = httpContext;
        this.taskManager = taskManager;
        this.threadContextTransfer = threadContextTransfer;
    }

    /**
     * 任务分发：<br>
     * 解析线程未结束或请求队列非空时，持续拉取请求并转发到对应的处理组件；<br>
     * 成员实例需等待根实例执行结果，根实例失败则跳过。
     */
    @Override
    public void run() {
        // Read once and used both in every log line and as the cache key for root results.
        String rootTaskId = taskManager.getTaskInfo().getRootTaskId();
        try {
            // Called once before the loop, so the restored context holds for every request this
            // thread processes.
            threadContextTransfer.recoverContext();
            // Ends only when the parse latch has reached zero and the queue is empty; for example,
            // with parsing finished but five requests still queued, the loop keeps draining.
            while (taskManager.getParseThreadCountDownLatch().getCount() != 0L ||
                !taskManager.getReqParamList().isEmpty()) {

                RecoverReqPara serviceReq = null;
                try {
                    // A timed poll is used instead of a blocking take, so the loop condition is
                    // checked again at least once a second. If the wait is interrupted, the
                    // interrupt flag is restored and the loop ends.
                    serviceReq = taskManager.getReqParamList().poll(DATA_PULL_INTERVAL, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    LOGGER.error("RootTaskId {}, taskId {} poll req param occurs exception.", rootTaskId,
                        taskManager.getTaskInfo().getTaskId(), e);
                    Thread.currentThread().interrupt();
                    break;
                }

                // A null result means the poll timed out on an empty queue; continuing re-checks
                // whether the parsers are still producing.
                if (null == serviceReq) {
                    LOGGER.warn("RootTaskId {}, taskId {} serviceReq acquire null, ignore it.", rootTaskId,
                        taskManager.getTaskInfo().getTaskId());
                    continue;
                }

                // A fresh map for each request; components put "id", "name" and "subType" here,
                // and dealException reads them back.
                Map<String, String> contextParamMap = Maps.newHashMap();

                // 处理成员订购，如果根实例执行失败，则跳过成员实例执行
                if (isMemberService(serviceReq)) {
                    ServiceReqParaWrapper serviceReqParaWrapper = new ServiceReqParaWrapper(serviceReq.getReqPara());
                    // Blocks until the root has a result; an InterruptedException from the sleep
                    // escapes to the outer catch and ends this worker.
                    String rootServiceResult = getRootServiceResult(rootTaskId, serviceReqParaWrapper.getId(),
                        serviceReqParaWrapper.getName(), serviceReq.getActionType());
                    if (BatchRecoverServiceStatusEnum.FAILED.getName().equals(rootServiceResult)) {
                        LOGGER.warn("RootTaskId {}, taskId {}, rootService {} execute failed.", rootTaskId,
                            taskManager.getTaskInfo().getTaskId(), serviceReqParaWrapper.getId());
                        // A skipped member is not processed at all; no component runs for it.
                        continue;
                    }
                    // The subtype must be taken from the original action before the next line
                    // overwrites it; reversed, a CREATE member would be tagged as an update
                    // member.
                    putMemberSubTypeIntoContextMap(serviceReq, contextParamMap);
                    serviceReq.setActionType(ActionType.MODIFY);
                } else {
                    // The root subtype lets dealException cache a FAILED result, which releases
                    // members waiting on this root.
                    putRootSubTypeIntoContextMap(contextParamMap);
                }

                try {
                    // For members the action is now always MODIFY, so they go to the MODIFY
                    // component whatever their original action.
                    RecoverProcComponentUtil.getRecoverProcComponent(serviceReq.getActionType())
                            .process(httpContext, serviceReq, taskManager,
                                      contextParamMap);
                } catch (Exception e) {
                    // Catching here keeps one failed request from stopping the rest of the queue.
                    dealException(rootTaskId, contextParamMap, e);
                }
            }
        } catch (Throwable t) {
            LOGGER.error("RootTaskId {}, taskId {}, recover processor exec failed.", rootTaskId,
                taskManager.getTaskInfo().getTaskId(), t);
        } finally {
            // In finally so each worker counts the latch down exactly once, even after a
            // Throwable.
            taskManager.getRecoverThreadCountDownLatch().countDown();
        }
    }

    /**
     * Polls the cache every 500 ms for the root result, and returns it as soon as it is non-null.
     * It gives up early with FAILED once the root subtasks are marked finished and the root result
     * is still missing. After 3600 reads it writes FAILED into the cache, records an error model
     * and returns FAILED.
     */
    private String getRootServiceResult(String rootTaskId, String rootServiceId, String name, ActionType actionType)
            throws InterruptedException {

        LOGGER.warn("RootTaskId {}, taskId {}, Query RootService {} status.", rootTaskId,
            taskManager.getTaskInfo().getTaskId(), rootServiceId);

        int count = 1;
        while (true) {
            String rootServiceResult = cacheManager.getRootServiceResult(rootTaskId, rootServiceId);
            if (isRootServiceFinished(rootServiceResult)) {
                return rootServiceResult;
            }
            // The key is the subtask type derived from the member's action before it is changed to
            // MODIFY.
            String rootSubTasksResult = cacheManager.getRootServiceResult(rootTaskId,
                SubTaskTypeUtil.getType(actionType.getName()));
            // The root subtasks are finished, so the root result is read once more. If it is still
            // missing, it never will be recorded.
            if (IsFinish.TRUE.getName().equals(rootSubTasksResult)) {
                rootServiceResult = cacheManager.getRootServiceResult(rootTaskId, rootServiceId);
                return isRootServiceFinished(rootServiceResult) ? rootServiceResult
                    : BatchRecoverServiceStatusEnum.FAILED.getName();
            }
            // count starts at 1, so the first read counts; the timeout branch runs on the 3600th
            // read.
            if (count == MEMBER_SERVICE_DELAY_COUNT) {
                LOGGER.warn("RootTaskId {}, taskId {}, RootService{} execute overtime.", rootTaskId,
                    taskManager.getTaskInfo().getTaskId(), rootServiceId);
                // Caching FAILED means other members of the same root find a result on their first
                // read instead of waiting again.
                cacheManager.putRootServiceResult(rootTaskId, rootServiceId,
                    BatchRecoverServiceStatusEnum.FAILED.getName());
                String errorInfo = ExceptionTranslateHelper
                    .formatException(new InnerServiceException("management.inner_process.failed",
                        new String[] {"RootService executes overtime." }), name);
                taskManager.putErrorInfoModel(new ErrorInfoModel(rootServiceId, name, errorInfo));
                return BatchRecoverServiceStatusEnum.FAILED.getName();
            }
            count++;
            TimeUnit.MILLISECONDS.sleep(MEMBER_SERVICE_DELAY);
        }
    }

    /**
     * Any non-null value counts as finished, including FAILED.
     */
    private boolean isRootServiceFinished(String rootServiceResult) {
        return rootServiceResult != null;
    }

    private void dealException(String rootTaskId, Map<String, String> contextParamMap,
                               Exception exception) {
        // If the component threw before storing "id", this is null: no root result is cached and
        // the error model carries a null id.
        String serviceID = contextParamMap.get("id");
        // 根实例异常时记录根实例失败结果
        if (StringUtils.isNotEmpty(serviceID) &&
            BatchRecoverFlowSubType.isRootSubType(contextParamMap.get("subType"))) {
            // Writing FAILED lets members blocked in getRootServiceResult stop waiting and be
            // skipped.
            cacheManager.putRootServiceResult(rootTaskId, serviceID, BatchRecoverServiceStatusEnum.FAILED.getName());
        }
        String name = contextParamMap.get("name");
        LOGGER.error("RootTaskId {}, taskId {},Service {} {} process exception.", rootTaskId,
            taskManager.getTaskInfo().getTaskId(), serviceID, name);
        // 打印堆栈
        LOGGER.error("Exception", exception);
        String errorInfo;
        // A ServiceException is formatted as it is; any other exception is mapped to the generic
        // unknown-error code, so an error string is always produced.
        if (exception instanceof ServiceException) {
            errorInfo = ExceptionTranslateHelper
                .formatException((ServiceException) exception, name);

        } else {
            errorInfo = ExceptionTranslateHelper
                .formatException(new InnerServiceException(ExceptionErrorCode.FULFILLMENT_UNKNOWN_ERROR, new String[0])
                    , name);
        }
        taskManager.putErrorInfoModel(new ErrorInfoModel(serviceID, name, errorInfo));
    }

    /**
     * Only CREATE and MODIFY set a subtype; any other action leaves "subType" absent from the map.
     */
    private void putMemberSubTypeIntoContextMap(RecoverReqPara serviceReq, Map<String, String> contextParamMap) {
        if (ActionType.CREATE.getName().equals(serviceReq.getActionType().getName())) {
            contextParamMap.put("subType", BatchRecoverFlowSubType.CREATE_MEMBER_REQUEST_SERVICE.getName());
        }
        if (ActionType.MODIFY.getName().equals(serviceReq.getActionType().getName())) {
            contextParamMap.put("subType", BatchRecoverFlowSubType.UPDATE_MEMBER_REQUEST_SERVICE.getName());
        }
    }

    private void putRootSubTypeIntoContextMap(Map<String, String> contextParamMap) {
        contextParamMap.put("subType", BatchRecoverFlowSubType.ROOT_REQUEST_SERVICE.getName());
    }

    /**
     * A request counts as a member only when its parameters are present and the flag is exactly
     * the string "true"; null or "TRUE" take the root path.
     */
    private boolean isMemberService(RecoverReqPara serviceReq) {
        return serviceReq.getReqPara() != null && "true".equals(serviceReq.getReqPara().getIsMemberService());
    }

}
