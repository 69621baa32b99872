/*
 * Synchronises a batch of services in parallel and blocks until every task has been taken. It
 * removes duplicate IDs and packs the sync type, a synchronized-mode flag and the HTTP context
 * into a ThreadContextTransfer. It then submits one task per service to a fixed pool of 20 threads
 * through a CompletionService. Each task restores that context on its worker thread, locks the
 * service, loads it and checks that it is provisioned. It then runs SyncConsistStateHandler and
 * reduces the result to an error message, or null on success. Per-service results are gathered
 * into a map that is only logged; nothing is returned or thrown to the caller.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.sync;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.constant.SyncType;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.BatchOperationReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.OperationReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.LockOperator;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * BatchSyncHandler
 * Support synchronized_mode batch_sync
 *
 */
@Lazy
@Service
public class BatchSyncHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(BatchSyncHandler.class);

    // fixed number of threads used to run the sync tasks
    private static final int TASK_CONCURRENCY_NUM = 20;

    /**
     * Used when the sync produced no RequestInfo, or failed without any error text.
     */
    private static final String UNKNOWN_ERROR = "unknown error";

    /**
     * Recorded in the result map in place of the null that a successful task returns.
     */
    private static final String SUCCEED = "succeed";

    @Lazy
    @Autowired
    private SyncConsistStateHandler syncStateHandler;

    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;

    @Resource
    @Lazy
    private LockOperator lockOperator;

    /**
     * sync target service list synchronously
     * @param batchReqPara batch request param
     * @param syncType sync type
     * @param httpContext http context
     */
    public void syncBatchSync(BatchOperationReqPara batchReqPara, SyncType syncType, HttpContext httpContext) {
        // filter the target service list and remove repetitive elements
        List<String> targetServiceList = filterTargetService(batchReqPara);
        LOGGER.warn("asyncBatchSyncService, targetServiceList = {}", targetServiceList);
        // A null or empty list returns before any thread pool is created.
        if (CollectionUtils.isEmpty(targetServiceList)) {
            return;
        }

        // transfer thread context params to child thread
        ThreadContextTransfer context = new ThreadContextTransfer();
        // A null sync type defaults to SYNC_ALL, so workers always find a value under this key.
        context.appendExtParam("syncType", syncType != null ? syncType : SyncType.SYNC_ALL);
        context.appendExtParam("synchronizedMode", Boolean.TRUE.toString());
        context.appendExtParam("HTTP_CONTEXT", httpContext);

        // create a thread pool to execute sync task
        ExecutorService executorService = Executors.newFixedThreadPool(TASK_CONCURRENCY_NUM);
        // The try/finally shuts the pool down even if submitting or waiting throws, so the 20
        // threads are not left running.
        try {
            executeAllTask(targetServiceList, batchReqPara, context, executorService);
        } finally {
            // Unless the wait was interrupted, every task has already been taken by the time
            // executeAllTask returns, so shutdown only releases the threads.
            executorService.shutdown();
        }
    }

    private List<String> filterTargetService(BatchOperationReqPara batchReqPara) {
        // The HashSet removes duplicates but also drops the input order. For example,
        // ["a","b","a"] yields two tasks in no fixed order.
        return CollectionUtils.isNotEmpty(batchReqPara.getTargetServiceList()) ?
            new ArrayList<>(new HashSet<>(batchReqPara.getTargetServiceList())) : new ArrayList<>();
    }

    /**
     * Runs on a pool thread, so nothing from the caller's thread-locals is visible until the
     * context is recovered.
     */
    private String executeSingleTask(String serviceID, OperationReqPara reqPara, ThreadContextTransfer context)
        throws ServiceException {
        // Must run first: it restores the parameters captured on the caller's thread, and the
        // HTTP_CONTEXT lookup below depends on them.
        context.recoverContext();

        HttpContext httpContext = ThreadContextTransfer.getLocalParam("HTTP_CONTEXT", HttpContext.class);
        HttpContextThreadLocalUtil.setGlobalHttpContext(httpContext);

        // The lock is taken before the try, so the finally block's unLock runs only after the lock
        // succeeded. A lock failure surfaces as an ExecutionException in executeAllTask.
        lockOperator.lock(serviceID);
        try {
            ServiceInfo targetService = serviceDao.getMoById(serviceID);
            if (!validate(serviceID, targetService)) {
                // An unknown or unprovisioned service is reported with this error code instead of
                // being synced.
                return ExceptionErrorCode.SERVICE_CANNOT_SYNC;
            }
            RequestInfo requestInfo = syncStateHandler.execute(targetService, reqPara);
            return getErrorMsg(serviceID, requestInfo);
        } finally {
            // Pool threads are reused, so the thread-locals are cleared here. Otherwise the next
            // task on the same thread could see this task's context.
            ThreadContextTransfer.clearLocalParam();
            HttpContextThreadLocalUtil.removeGlobalHttpContext();
            lockOperator.unLock(serviceID);
        }
    }

    private void executeAllTask(List<String> targetServiceList, BatchOperationReqPara batchReqPara,
        ThreadContextTransfer context, ExecutorService executor) {
        // One OperationReqPara is built once and shared by every task.
        OperationReqPara reqPara = buildReqPara(batchReqPara);
        CompletionService<String> completionService = new ExecutorCompletionService<>(executor);
        // take() returns only the future, so this map is what ties each completed future back to
        // its service ID.
        Map<Future<String>, String> taskMap = new HashMap<>();
        // submit sync task to completion service and record the task with corresponding service ID
        for (String serviceID : targetServiceList) {
            Future<String> future = completionService.submit(() -> executeSingleTask(serviceID, reqPara, context));
            taskMap.put(future, serviceID);
        }
        // Counts the tasks still outstanding; each take() consumes exactly one finished task.
        int totalSize = targetServiceList.size();
        Map<String, String> result = new LinkedHashMap<>();
        while (totalSize > 0) {
            String serviceID = null;
            try {
                // the return value of `take` is ready
                Future<String> future = completionService.take();
                // Decremented before get(), so a task that threw still counts as done and the loop
                // can end.
                totalSize--;
                // The ID is resolved before get(), so the ExecutionException branch can still
                // record the failure under the right service.
                serviceID = taskMap.get(future);
                // get error msg and collect task results
                String rsp = future.get();
                if (serviceID != null) {
                    result.put(serviceID, rsp != null ? rsp : SUCCEED);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting; tasks still running are not
                // awaited and the logged result is partial.
                Thread.currentThread().interrupt();
                LOGGER.warn("<<BatchSync>> waiting for tasks interrupted", e);
                break;
            } catch (ExecutionException e) {
                // The task's own exception is unwrapped so its message, not the wrapper's, is
                // stored as that service's result.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                LOGGER.warn("<<BatchSync>> execute task failed", cause);
                if (serviceID != null) {
                    result.put(serviceID, cause.getMessage());
                }
            }
        }
        // The collected per-service results are only logged; callers cannot observe individual
        // failures.
        LOGGER.warn("<<BatchSync>> execute finished, result = {}", result);
    }

    private String getErrorMsg(String serviceID, RequestInfo requestInfo) {
        if (requestInfo == null) {
            LOGGER.warn("<<BatchSync>> sync service {} failed, requestInfo is null", serviceID);
            return UNKNOWN_ERROR;
        } else if (Boolean.TRUE.toString().equalsIgnoreCase(requestInfo.getIsFinished())
            && 200 == requestInfo.getResultHTTPCode()) {
            // Success needs both isFinished equal to "true" ignoring case and HTTP code 200. For
            // example, "TRUE" with 200 returns null, while "true" with 500 falls to the error
            // branch.
            LOGGER.warn("<<BatchSync>> sync service {} succeed", serviceID);
            // null means sync succeed
            return null;
        } else {
            LOGGER.warn("<<BatchSync>> sync service {} failed, errorInfo = {}", serviceID,
                requestInfo.getErrorInfo());
            // An empty error text is replaced by the generic unknown-error string, so a failure
            // never looks like success.
            return StringUtils.isNotEmpty(requestInfo.getErrorInfo()) ? requestInfo.getErrorInfo() : UNKNOWN_ERROR;
        }
    }

    private boolean validate(String serviceID, ServiceInfo serviceInfo) {
        if (serviceInfo == null) {
            LOGGER.warn("<<BatchSync>> sync service {} failed, service not exist", serviceID);
            return false;
        }
        // Only services whose provision state equals PROVISIONED, ignoring case, may be synced.
        if (!ProvisionStateEnum.PROVISIONED.getName().equalsIgnoreCase(serviceInfo.getProvisonState())) {
            LOGGER.warn("<<BatchSync>> sync service {} failed, service not in provision state", serviceID);
            return false;
        }
        return true;
    }

    /**
     * Copies only the customized parameter, comment and timeout from the batch request; no request
     * ID is set here.
     */
    private OperationReqPara buildReqPara(BatchOperationReqPara batchReqPara) {
        OperationReqPara reqPara = new OperationReqPara();
        reqPara.setCustomizedParam(batchReqPara.getCustomizedParam());
        reqPara.setReqComment(batchReqPara.getReqComment());
        reqPara.setReqTimeout(batchReqPara.getReqTimeout());
        return reqPara;
    }
}
