/*
 * Drains the task manager's queue of completed service models on a worker thread. For each model
 * it saves the data through DatabaseSaveComponent, records the root service result in the recover
 * task cache when the model asks for it, and sends a notification. Polling continues while recover
 * threads are still counting down or the queue still holds items, so models queued just before the
 * last recover thread finishes are still saved. A ServiceException on one model marks that root
 * service FAILED and pushes an ErrorInfoModel onto the error queue that ErrorInfoWriteProcessor
 * drains. The database latch is counted down on every exit path, and the error writer waits for
 * it.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.process;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.enums.BatchRecoverServiceStatusEnum;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ErrorInfoModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ServiceCompleteModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.rediscache.RecoverTaskCacheManager;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.RecoverTaskManager;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.handle.NotificationHandler;
import com.huawei.dsoe.dsoemanagementservice.log.LogModuleEnum;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;

import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.ThreadContext;
import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseSaveProcessor implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseSaveProcessor.class);

    /**
     * Poll timeout in milliseconds; it bounds how long each pass waits before the latch and queue
     * are checked again.
     */
    private static final int DATA_PULL_INTERVAL = 100;

    private final RecoverTaskManager taskManager;

    /**
     * Fetched from the Spring context when the processor is constructed, so the context must
     * already be running at that point.
     */
    private final RecoverTaskCacheManager cacheManager =
        SpringContextUtil.getBean(RecoverTaskCacheManager.class);

    private final ThreadContextTransfer threadContextTransfer;

    public DatabaseSaveProcessor(RecoverTaskManager recoverTaskManager, ThreadContextTransfer threadContextTransfer) {
        this.taskManager = recoverTaskManager;
        this.threadContextTransfer = threadContextTransfer;
    }

    @Override
    public void run() {
        try {
            // Restores the context held by threadContextTransfer onto this worker thread before
            // any bean lookup or logging.
            threadContextTransfer.recoverContext();
            DatabaseSaveComponent saveComponent = SpringContextUtil
                    .getBean(DatabaseSaveComponent.class);

            NotificationHandler notificationHandler = SpringContextUtil
                    .getBean(NotificationHandler.class);

            // Ends only when all recover threads have counted down and the queue is empty;
            // checking the latch alone could drop models queued just before the last count-down.
            while (0 != taskManager.getRecoverThreadCountDownLatch().getCount()
                    || !taskManager.getDbServiceInfoList().isEmpty()) {
                try {
                    ServiceCompleteModel serviceModel = taskManager.getDbServiceInfoList().poll(DATA_PULL_INTERVAL,
                            TimeUnit.MILLISECONDS);
                    // A null result means the poll timed out with nothing queued, so the loop goes
                    // back to recheck its exit condition.
                    if (null == serviceModel) {
                        continue;
                    }
                    try {
                        // Routes log output for this model under the service type; the finally
                        // block restores the batch-recover routing key whether or not the save
                        // throws.
                        ThreadContext.put("ROUTINGKEY", taskManager.getServiceType());

                        saveComponent.commitRecoverData(serviceModel);
                        // The stored result comes from the request's HTTP code, not from whether
                        // the commit succeeded.
                        if (serviceModel.isNeedPutResultIntoMap()) {
                            putCreateOrUpdateRootServiceResult2Map(serviceModel);
                        }
                        // Reached only when the commit and result recording did not throw, so a
                        // failed save sends no notification.
                        notificationHandler.sendNotification(serviceModel);
                    } catch (ServiceException e) {
                        ServiceInfo serviceInfo = serviceModel.getCurServiceInfo();
                        String rootServiceId = serviceInfo.getId();
                        String rootTaskId = taskManager.getTaskInfo().getRootTaskId();
                        if (serviceModel.isNeedPutResultIntoMap()) {
                            cacheManager.putRootServiceResult(rootTaskId, rootServiceId,
                                BatchRecoverServiceStatusEnum.FAILED.getName());
                        }
                        String serviceName = serviceInfo.getName();
                        LOGGER.error("RootTaskId {}, taskId {},RootService {} {} process exception.", rootTaskId,
                            taskManager.getTaskInfo().getTaskId(), rootServiceId, serviceName, e);
                        String errorInfo = ExceptionTranslateHelper.formatException(e, serviceName);
                        // Skips queuing when the model's error info is already marked as written,
                        // so the same failure is not queued twice.
                        if (!serviceModel.isHasWriteErrorInfo()) {
                            taskManager.putErrorInfoModel(new ErrorInfoModel(rootServiceId, serviceName, errorInfo));
                        }
                    } finally {
                        ThreadContext.put("ROUTINGKEY", LogModuleEnum.BATCH_RECOVER.getValue());
                    }
                } catch (InterruptedException e) {
                    LOGGER.error("RootTaskId {},taskId {}, DataBase save task occurs exception.",
                        taskManager.getTaskInfo().getRootTaskId(), taskManager.getTaskInfo().getTaskId(), e);
                    // Restores the interrupt flag and stops consuming; models still in the queue
                    // are not processed by this thread.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        } catch (Throwable t) {
            LOGGER.error("RootTaskId {},taskId {}, database save occurs exception.",
                taskManager.getTaskInfo().getRootTaskId(), taskManager.getTaskInfo().getTaskId(), t);
        } finally {
            // Runs on normal exit, interrupt and error alike, because ErrorInfoWriteProcessor
            // keeps looping until this latch reaches zero.
            taskManager.getDbThreadCountDownLatch().countDown();
        }
    }

    /**
     * A 2xx result code such as 200 or 204 stores SUCCESS and any other code such as 500 stores
     * FAILED, keyed by root task id and the current service id.
     */
    private void putCreateOrUpdateRootServiceResult2Map(ServiceCompleteModel serviceModel) {
        String taskId = taskManager.getTaskInfo().getRootTaskId();
        ServiceInfo serviceInfo = serviceModel.getCurServiceInfo();
        RequestInfo requestInfo = serviceInfo.getRequestInfo();
        String id = serviceInfo.getId();
        if (HttpStatus.isSuccess(requestInfo.getResultHTTPCode())) {
            cacheManager.putRootServiceResult(taskId, id, BatchRecoverServiceStatusEnum.SUCCESS.getName());
        } else {
            cacheManager.putRootServiceResult(taskId, id, BatchRecoverServiceStatusEnum.FAILED.getName());
        }
    }
}
