/*
 * Starts batch recover and batch sync tasks in the background, lets callers poll their status, and
 * stops or deletes them. Both create methods follow the same path: build a BatchRecoverTaskInfo,
 * store it in RecoverTaskCacheManager, build an HttpContext and a ThreadContextTransfer on the
 * request thread, hand the work to a background runner, and return at once. Callers then poll
 * getTask, which reads only the cached record. stopTask does not interrupt any thread; it only
 * sets the stop flag on the cached task, and deleteTask only removes the cache entry.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.BatchRecoverTaskInfo;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.rediscache.RecoverTaskCacheManager;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.taskqueue.TaskQueueProducer;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.util.RecoverDataConverter;
import com.huawei.dsoe.dsoemanagementservice.batchsync.BatchSyncTask;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceBatchRecoverResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.log.LogModuleEnum;
import com.huawei.dsoe.dsoemanagementservice.model.BatchRecoverReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RecoverTaskCreateResult;
import com.huawei.dsoe.dsoemanagementservice.client.model.RecoverTaskStatus;
import com.huawei.dsoe.dsoemanagementservice.util.AsyncTaskThreadUtils;
import com.huawei.nce.hfs.api.HFSFile;
import com.huawei.netmatrix.unicbb.util.context.HttpContextStructure;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Class description: 批量导入导出接口实现类
 *
 */
@Component
public class ServiceBatchRecoverResourceDelegateImpl implements ServiceBatchRecoverResourceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceBatchRecoverResourceDelegateImpl.class);

    /**
     * Date pattern for the day folder in the result path: four-digit year, then two-digit month
     * and day, joined by dashes.
     */
    private static final String FILE_DATE_FORMAT = "yyyy-MM-dd";

    @Resource
    @Lazy
    private RecoverDataConverter dataConverter;

    @Resource
    @Lazy
    private RecoverTaskCacheManager recoverTaskCacheManager;

    @Lazy
    @Autowired
    private BatchSyncTask batchSyncTask;

    @Lazy
    @Resource
    private HttpContextStructure contextStructure;

    /**
     * Creates a sync task with a new UUID, marked unfinished and not stopped, and runs
     * BatchSyncTask on the shared async executor; the result is built before the worker has done
     * any work.
     */
    @Override
    public RecoverTaskCreateResult createSyncTask(final HttpContext httpContext,
            final String syncType) throws ServiceException {
        BatchRecoverTaskInfo taskInfo = new BatchRecoverTaskInfo();
        taskInfo.setTaskId(UUIDUtils.createUuid());
        // 初始化数据
        taskInfo.setTaskFinished(Boolean.FALSE.toString());
        taskInfo.setStopFlag(Boolean.FALSE);
        // The task is cached before the worker is submitted, so a getTask call that follows the
        // returned id finds it even if the worker has not started yet.
        recoverTaskCacheManager.put(taskInfo);
        ThreadContextTransfer threadContextTransfer = new ThreadContextTransfer();
        // The worker receives a context built from the request's context by constructHttpContext,
        // not the request object itself, because it runs after this request has returned.
        HttpContext copyContext = contextStructure.constructHttpContext(httpContext);
        AsyncTaskThreadUtils.getExecutorService().execute(() -> {
            batchSyncTask.doTask(taskInfo, threadContextTransfer,
                    copyContext, syncType);
        });
        // The result reflects the task as first initialised; later progress is only visible
        // through getTask.
        return dataConverter.convertToCreateResult(taskInfo);
    }

    /**
     * Creates a batch recover task from up to three file directories and hands it to a
     * TaskQueueProducer; the finally block clears the log ThreadContext so the routing key does
     * not stay on this pooled request thread.
     */
    @Override
    public RecoverTaskCreateResult createTask(final HttpContext httpContext,
            final BatchRecoverReqPara batchRecoverReqPara) throws ServiceException {
        try {
            ThreadContext.put("ROUTINGKEY", LogModuleEnum.BATCH_RECOVER.getValue());

            // Logs the whole request as JSON at warn level under the batch recover routing key.
            LOGGER.warn("Create service recover task {}.", JsonUtil.toJson(batchRecoverReqPara));

            // Validation runs before any cache entry or directory is created, so a rejected
            // request leaves nothing behind.
            checkBatchRecoverReqPara(batchRecoverReqPara);

            String addFileDir = batchRecoverReqPara.getAddRecoverFileDir();
            String updateFileDir = batchRecoverReqPara.getUpdateRecoverFileDir();
            String deleteFileDir = batchRecoverReqPara.getDeleteRecoverFileDir();
            // Only the exact string "true" turns provisioning on; "TRUE", "yes" or null all give
            // false, because the comparison is case-sensitive.
            boolean provisionLowerService = Boolean.TRUE.toString().equals(batchRecoverReqPara.getIsNeedToProvision());
            // 初始化数据
            BatchRecoverTaskInfo taskInfo = new BatchRecoverTaskInfo(addFileDir, updateFileDir, deleteFileDir,
                    provisionLowerService, batchRecoverReqPara.getTotalReqPara());

            // hfs 文件路径为 super/应用名/创建日期/taskId
            taskInfo.setResultFilePath(parseHfsPath(taskInfo.getTaskId()));

            // Unlike createSyncTask, which uses put, this stores the task with the cache manager's
            // default expiry time.
            recoverTaskCacheManager.addWithDefaultExpireTime(taskInfo);

            ThreadContextTransfer threadContextTransfer = new ThreadContextTransfer();
            HttpContext copyContext = contextStructure.constructHttpContext(httpContext);

            // 采用生产者 & 消费者模型处理任务
            final TaskQueueProducer taskQueue = new TaskQueueProducer();
            // The producer receives the same task object that was cached, together with the built
            // context and the thread context transfer.
            taskQueue.start(taskInfo, copyContext, threadContextTransfer);

            return dataConverter.convertToCreateResult(taskInfo);
        } finally {
            // clearAll removes every ThreadContext key on this thread, not only ROUTINGKEY.
            ThreadContext.clearAll();
        }
    }

    /**
     * Returns the cached task's status. An unknown id, for example one already removed by
     * deleteTask, yields a finished status carrying a 404 error instead of an exception.
     */
    @Override
    public RecoverTaskStatus getTask(final HttpContext context,
            final String taskUuid) throws ServiceException {
        BatchRecoverTaskInfo taskInfo = recoverTaskCacheManager.get(taskUuid);
        if (null != taskInfo) {
            return dataConverter.convertToTaskStatus(taskInfo);
        }
        else {
            return buildNotExistedStatusRecoverTaskStatus(taskUuid);
        }
    }

    /**
     * Builds the status reported for a missing task: finished "true", end progress, HTTP code 404,
     * and error info formatted with the task id, so a poller sees a final state.
     */
    private RecoverTaskStatus buildNotExistedStatusRecoverTaskStatus(String taskUuid) {
        RecoverTaskStatus recoverTaskStatus = new RecoverTaskStatus();
        recoverTaskStatus.setIsFinished("true");
        recoverTaskStatus.setProgress(RequestProgressEnum.END_PROGRESS.getValue());
        recoverTaskStatus.setResultHTTPCode(404);
        recoverTaskStatus.setErrorInfo(ExceptionTranslateHelper.formatException(
                new InnerServiceException(ExceptionErrorCode.BATACHRECOVER_NOT_EXIST, 404),
                taskUuid));
        return recoverTaskStatus;
    }

    /**
     * Removes only the cache entry; unlike stopTask it sets no stop flag.
     */
    @Override
    public void deleteTask(final HttpContext context, final String taskUuid) throws ServiceException {
        recoverTaskCacheManager.delete(taskUuid);
    }

    /**
     * Sets the stop flag on a running task; a missing or already finished task is logged and left
     * alone, so repeated calls do not throw.
     */
    @Override
    public void stopTask(final HttpContext context, final String taskUuid) throws ServiceException {
        try {
            ThreadContext.put("ROUTINGKEY", LogModuleEnum.BATCH_RECOVER.getValue());

            BatchRecoverTaskInfo taskInfo = recoverTaskCacheManager.get(taskUuid);

            if (null == taskInfo) { // 不存在任务，无需停止
                LOGGER.error("Task {} does not exit, no need to stop.", taskUuid);
                return;
            }

            // A task counts as finished only when its flag equals IsFinish.TRUE's name; in that
            // case nothing is written back.
            if (IsFinish.TRUE.getName().equals(taskInfo.getTaskFinished())) {
                // 完成任务，无须再删除
                LOGGER.warn("Task {} already stopped, no need to delete again.", taskUuid);
                return;
            }

            LOGGER.warn("Stop task {}.", taskUuid);

            // The flag is set on the fetched record, which is then passed to updateTaskProcess.
            taskInfo.setStopFlag(Boolean.TRUE);
            recoverTaskCacheManager.updateTaskProcess(taskInfo);
        } finally {
            ThreadContext.clearAll();
        }
    }

    /**
     * 校验Batch recover接口入参
     * @param batchRecoverReqPara {@code BatchRecoverReqPara}
     * @throws ServiceException 文件路径全部为空时，抛出 BadReqException
     */
    private void checkBatchRecoverReqPara(final BatchRecoverReqPara batchRecoverReqPara)
            throws ServiceException {
        String addRecoverFileDir = batchRecoverReqPara.getAddRecoverFileDir();
        String updateRecoverFileDir = batchRecoverReqPara.getUpdateRecoverFileDir();
        String deleteRecoverFileDir = batchRecoverReqPara.getDeleteRecoverFileDir();
        // At least one of the three directories must be non-empty. The check uses isEmpty, so a
        // whitespace-only path such as " " counts as given.
        if (StringUtils.isEmpty(addRecoverFileDir) && StringUtils.isEmpty(updateRecoverFileDir)
                && StringUtils.isEmpty(deleteRecoverFileDir)) {
            LOGGER.error("Batch recover file path is empty!!");
            throw new BadReqException(ExceptionErrorCode.SERVICE_BATCHRECOVER_PARAMERROR);
        }
    }

    /**
     * 构造 HFS 数据资源存储路径
     * @param taskId 任务ID
     * @return 文件路径，filepath
     * @throws ServiceException 创建目录失败时，抛出 BadReqException
     */
    private String parseHfsPath(final String taskId) throws ServiceException {
        // A new SimpleDateFormat is created on each call because that class is not thread-safe and
        // requests can run concurrently.
        final DateFormat df = new SimpleDateFormat(FILE_DATE_FORMAT, Locale.ENGLISH);
        // With app name "svc" and task id "abc" on a system that uses '/', this gives
        // "super/svc/<yyyy-MM-dd>/abc".
        final String taskDir = String.join(File.separator,
                "super",
                DefaultEnvUtil.getAppName(), df.format(new Date()), taskId);

        final HFSFile taskDirFile = new HFSFile(taskDir);
        // The directory is created only if absent; if mkdirs returns false the request fails
        // before the task is cached or started.
        if (!taskDirFile.exists()) {
            final boolean result = taskDirFile.mkdirs();
            if (!result) {
                LOGGER.error("Create Batch recover task path failed!!");
                throw new BadReqException(ExceptionErrorCode.SERVICE_BATACHRECOVER_UNKNOWNERROR);
            }
        }
        return taskDir;
    }
}
