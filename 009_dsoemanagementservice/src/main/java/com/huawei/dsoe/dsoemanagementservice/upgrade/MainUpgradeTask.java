/*
 * Runs one upgrade task from start to finish on a pool thread. It first refreshes model schemas
 * for every service type. It then starts one reader, one error writer, three save workers and five
 * upgrade workers, all sharing the UpgradeExecutionContext, and blocks on the context's four
 * latches until each group has counted down. The latches are set on the context before any worker
 * is submitted, so the workers can find them there. Whatever happens, the cached task record is
 * then marked finished with full progress, the collected error text and a result code.
 */
package com.huawei.dsoe.dsoemanagementservice.upgrade;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.model.ModelSchemaMgr;
import com.huawei.dsoe.dsoemanagementservice.log.LogModuleEnum;
import com.huawei.dsoe.dsoemanagementservice.log.WriteLogForSpecifiedClass;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.upgrade.model.UpgradeInnerTaskInfo;
import com.huawei.dsoe.dsoemanagementservice.upgrade.model.UpgradeInnerVersionInfo;
import com.huawei.dsoe.dsoemanagementservice.util.AsyncTaskThreadUtils;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 升级任务的主控程序
 *
 */

public class MainUpgradeTask implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(MainUpgradeTask.class);

    /**
     * 数据保存任务的线程数
     */
    private static final int DATASAVE_THREAD_NUMBER = 3;

    /**
     * 升级任务的线程数
     */
    private static final int UPGRADETASK_THREAD_NUMBER = 5;

    private final HttpContext httpContext;

    private final UpgradeExecutionContext upgradeExecContext;

    /**
     * These beans are fetched from the Spring context when the task object is constructed, because
     * the task is created with new rather than injected.
     */
    private final WriteLogForSpecifiedClass specialClassLog =
            SpringContextUtil.getBean(WriteLogForSpecifiedClass.class);

    private final UpgradeTaskInfoCacheManager cacheManager =
            SpringContextUtil.getBean(UpgradeTaskInfoCacheManager.class);

    /**
     * modelSchema管理，升级前先刷一次modelSchema
     */
    private final ModelSchemaMgr modelSchemaMgr = SpringContextUtil.getBean(ModelSchemaMgr.class);

    public MainUpgradeTask(UpgradeExecutionContext upgradeExecContext, HttpContext httpContext) {
        this.upgradeExecContext = upgradeExecContext;
        this.httpContext = httpContext;
    }

    /**
     * 执行任务
     */
    public void runTask() {
        // Starts empty, so a run that collects no error text ends with code 200 in
        // writeTaskResult.
        String errorInfo = "";
        UpgradeInnerTaskInfo taskInfo = upgradeExecContext.getTaskInfo();
        try {
            // 在开始升级前先将modelschema刷一次
            upgradeAllModelSchemas();
            // If the schema refresh throws, nothing below runs: no latch is set, no worker starts,
            // and the finally block records the failure.
            upgradeExecContext.setServiceReadCountDownLatch(new CountDownLatch(1));
            upgradeExecContext.setErrorInfoWriteCountDownLatch(new CountDownLatch(1));
            // Each latch count matches its worker count: with 5 upgrade workers and 3 save
            // workers, awaitAllThreadStop returns only after 5 and 3 countdowns respectively.
            upgradeExecContext.setUpgradeCountDownLatch(new CountDownLatch(UPGRADETASK_THREAD_NUMBER));
            upgradeExecContext.setDbSaveCountDownLatch(new CountDownLatch(DATASAVE_THREAD_NUMBER));

            ServiceInfoReadTask serviceInfoReadTask = new ServiceInfoReadTask(upgradeExecContext);
            Future<?> feature1 = AsyncTaskThreadUtils.getExecutorService().submit(serviceInfoReadTask);
            LOGGER.info("Feature1:{}.", feature1);
            ErrorInfoWriteTask errorInfoWriteTask = new ErrorInfoWriteTask(upgradeExecContext);
            Future<?> feature2 = AsyncTaskThreadUtils.getExecutorService().submit(errorInfoWriteTask);
            LOGGER.info("Feature2:{}.", feature2);

            // Thread names are only labels handed to each task, here DataSaveThread_0 through
            // DataSaveThread_2.
            for (int threadIdx = 0; threadIdx < DATASAVE_THREAD_NUMBER; ++threadIdx) {
                String threadName = "DataSaveThread_" + threadIdx;
                DataUpgradeSaveTask saveTask = new DataUpgradeSaveTask(threadName, upgradeExecContext);
                Future<?> feature3 = AsyncTaskThreadUtils.getExecutorService().submit(saveTask);
                LOGGER.info("Feature3:{}.", feature3);
            }

            for (int threadIdx = 0; threadIdx < UPGRADETASK_THREAD_NUMBER; ++threadIdx) {
                String threadName = "UpgradeThread_" + threadIdx;
                UpgradeServiceTask upgradeTask = new UpgradeServiceTask(threadName, httpContext, upgradeExecContext);
                Future<?> feature4 = AsyncTaskThreadUtils.getExecutorService().submit(upgradeTask);
                LOGGER.info("Feature4:{}.", feature4);
            }

            // Blocks this pool thread until every worker group has counted its latch down to zero.
            awaitAllThreadStop();
            // If an await is interrupted, this line is skipped and errorInfo is set in the catch.
            errorInfo = errorInfoWriteTask.getErrorInfo();
        } catch (Throwable t) {
            specialClassLog.error(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "Task {} exec failed.", t);
            // Any Throwable, Errors included, becomes error text, so the finally block still
            // records a failed result instead of leaving the task unfinished in the cache.
            errorInfo = "Upgrade task exec failed: " + t.getMessage();
        } finally {
            // Runs on success and on failure alike, so a client polling the cache always sees the
            // task reach its end state.
            writeTaskResult(taskInfo, errorInfo);
            specialClassLog.warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "Task {} execute finished.", taskInfo.getId());
        }
    }

    @Override
    public void run() {
        // 执行任务
        runTask();
    }

    /**
     * 等待所有线程任务完成
     *
     * @throws InterruptedException -
     */
    private void awaitAllThreadStop() throws InterruptedException {
        // Waits in a fixed order: reader, upgrade workers, save workers, then error writer. Every
        // latch must reach zero anyway, so the order only affects when each log line appears, not
        // the total wait.
        String taskId = upgradeExecContext.getTaskInfo().getId();
        specialClassLog.warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "Task {} begin to wait all threads.", taskId);
        upgradeExecContext.getServiceReadCountDownLatch().await();
        specialClassLog.warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "Task {} read task exec finished.", taskId);
        upgradeExecContext.getUpgradeCountDownLatch().await();
        specialClassLog.warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "Task {} upgrade task exec finished.", taskId);
        upgradeExecContext.getDbSaveCountDownLatch().await();
        specialClassLog.warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "Task {} database save task exec finished.", taskId);
        upgradeExecContext.getErrorInfoWriteCountDownLatch().await();
        specialClassLog.warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "Task {} errorinfo write task exec finished.",
                taskId);
    }

    /**
     * Sets the final state in one place: finished, END_PROGRESS, and HTTP code 500 when errorInfo
     * is non-empty, else 200. Putting the record into the cache again keeps queryTaskInfo current.
     */
    private void writeTaskResult(UpgradeInnerTaskInfo taskInfo, String errorInfo) {
        taskInfo.setIsFinished(Boolean.TRUE.toString());
        taskInfo.setProgress(RequestProgressEnum.END_PROGRESS.getValue());
        taskInfo.setErrorInfo(errorInfo);
        taskInfo.setResultHTTPCode(StringUtils.isNotEmpty(errorInfo) ? 500 : 200);
        cacheManager.put(taskInfo);
    }

    /**
     * Refreshes schemas for each service type at its target version. The index cache version is
     * bumped after each type, even when the check throws. An exception ends the loop and
     * propagates to runTask.
     */
    private void upgradeAllModelSchemas() throws ServiceException {
        Map<String, UpgradeInnerVersionInfo> innerVersionInfoMap = upgradeExecContext.getUpgradeVersionInfo();
        for (Map.Entry<String, UpgradeInnerVersionInfo> versionInfoEntry : innerVersionInfoMap.entrySet()) {
            String serviceType = versionInfoEntry.getKey();
            String targetVersion = versionInfoEntry.getValue().getTargetVersion();
            try {
                // 这里加了一个开关，保证targetVersion如果和当前版本相同是也会执行业务返回新生成的modelschema
                modelSchemaMgr.checkAllModelSchema(serviceType, targetVersion, true);
            } finally {
                //每执行一个服务组件modelSchema则将modelSchema版本号+1
                modelSchemaMgr.increaseSpecialIndexCacheVersion();
            }
            specialClassLog.warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "Generate model schema of {} success.",
                    serviceType);
        }
    }
}
