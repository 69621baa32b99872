/*
 * Writes upgrade error records to the task's result JSON file, then syncs that file to HFS. It
 * consumes the ErrorInfoModel queue that DataUpgradeSaveTask fills and runs until the db-save
 * latch reaches zero and the queue is empty. The file is written as a header, then batches of
 * records, then an end marker. The first errors are also kept as a JSON string for getErrorInfo,
 * which stays null if none arrived. The error-write latch is counted down in finally, signalling
 * that getErrorInfo is ready to read.
 */
package com.huawei.dsoe.dsoemanagementservice.upgrade;

import com.google.common.collect.Lists;
import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ErrorInfoModel;
import com.huawei.dsoe.dsoemanagementservice.io.JsonFileWriter;
import com.huawei.dsoe.dsoemanagementservice.log.LogModuleEnum;
import com.huawei.dsoe.dsoemanagementservice.log.WriteLogForSpecifiedClass;
import com.huawei.dsoe.dsoemanagementservice.upgrade.model.UpgradeInnerTaskInfo;
import com.huawei.nce.hfs.api.HFSUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class defines the upgrade error info write task.
 */
public class ErrorInfoWriteTask implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(ErrorInfoWriteTask.class);

    /**
     * Poll timeout of two seconds; it also delays exit by up to this long after the last item.
     */
    private static final int DATA_PULL_INTERVAL = 2000;

    /**
     * Maximum milliseconds since the last flush before pending records are written, whatever the
     * batch size.
     */
    private static final int SAVE_MAX_INTERVAL = 1000;

    /**
     * Because the check is size <= 100, up to 101 records are kept. For example, at size 100 one
     * more is added, and at size 101 the rest are skipped.
     */
    private static final int ERROR_ITEM_COUNT = 100;

    /**
     * With a batch size of 1, any pending record triggers an immediate write, so the time limit
     * only matters for larger sizes.
     */
    private static final int PROCESS_BATCH_SIZE = 1;

    private final WriteLogForSpecifiedClass specialClassLog;

    private final UpgradeExecutionContext upgradeExecContext;

    /**
     * Records waiting to be written; cleared only after a successful write.
     */
    private final List<ErrorInfoModel> errorInfoModelList;

    private final JsonFileWriter<ErrorInfoModel> jsonFileWriter;

    /**
     * Set once at the end of execute; read through getErrorInfo.
     */
    private String errorInfo;

    /**
     * The Constructor.
     */
    public ErrorInfoWriteTask(UpgradeExecutionContext upgradeExecContext) {
        this.specialClassLog = SpringContextUtil.getBean(WriteLogForSpecifiedClass.class);
        this.errorInfoModelList = Lists.newArrayList();
        this.upgradeExecContext = upgradeExecContext;
        // The result path from the task info is resolved through HFSUtil to a local absolute file
        // before the writer is built.
        File resultFile = new File(HFSUtil.getAbsolutePath(upgradeExecContext.getTaskInfo().getResultFilePath()));
        this.jsonFileWriter = new JsonFileWriter<>(resultFile);
    }

    @Override
    public void run() {
        String taskId = upgradeExecContext.getTaskInfo().getId();
        specialClassLog.warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "Task {} begin to execute error write thread.",
            taskId);
        try {
            execute();
        } catch (Throwable t) {
            specialClassLog.error(LogModuleEnum.SERVICE_UPGRADE, LOGGER,
                "Task {} errorWrite process occurs exception.", taskId, t);
        } finally {
            upgradeExecContext.getErrorInfoWriteCountDownLatch().countDown();
        }
        specialClassLog.warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "Task {} end to execute error write thread.",
            taskId);
    }

    private void execute() {
        LinkedBlockingQueue<ErrorInfoModel> errorInfoModelQueue = upgradeExecContext.getErrorInfoModelQueue();
        // The header must precede every data write, and writeFileEnd runs after the loop, so the
        // file is built in header, data, end order.
        jsonFileWriter.writeFileHeader();

        long updateTimeStamp = System.currentTimeMillis();

        List<ErrorInfoModel> rstErrorInfoList = Lists.newArrayList();
        while (0L != upgradeExecContext.getDbSaveCountDownLatch().getCount() || !errorInfoModelQueue.isEmpty()) {
            try {
                ErrorInfoModel errorInfoModel = errorInfoModelQueue.poll(DATA_PULL_INTERVAL, TimeUnit.MILLISECONDS);
                if (null != errorInfoModel) {
                    if (rstErrorInfoList.size() <= ERROR_ITEM_COUNT) {
                        // keep the first error infos for the api result.
                        rstErrorInfoList.add(errorInfoModel);
                    }
                    errorInfoModelList.add(errorInfoModel);
                }

                long currTimeStamp = System.currentTimeMillis();
                // Skips writing when nothing is pending, or when fewer than the batch size are
                // pending and at most SAVE_MAX_INTERVAL ms have passed. With a batch size of 1,
                // the first clause equals "empty", so every non-empty buffer is written.
                if (errorInfoModelList.size() < PROCESS_BATCH_SIZE && currTimeStamp - updateTimeStamp <= SAVE_MAX_INTERVAL
                    || errorInfoModelList.isEmpty()) {
                    continue;
                }

                jsonFileWriter.writeDataToFile(errorInfoModelList);
                errorInfoModelList.clear();
                updateTimeStamp = System.currentTimeMillis();
            } catch (Throwable t) {
                specialClassLog.error(LogModuleEnum.SERVICE_UPGRADE, LOGGER,
                    "Write error info data occurs exception.", t);
            }
        }
        jsonFileWriter.writeFileEnd();

        UpgradeInnerTaskInfo upgradeTaskInfo = upgradeExecContext.getTaskInfo();
        // A non-zero result from syncToServer is only logged; the error summary is still built and
        // the final message still logged.
        int syncResult = HFSUtil.syncToServer(upgradeTaskInfo.getResultFilePath(), false);
        if (0 != syncResult) {
            specialClassLog.error(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "Sync result file {} failed.",
                upgradeTaskInfo.getResultFilePath());
        }
        if (CollectionUtils.isNotEmpty(rstErrorInfoList)) {
            // keep the first error infos for the api result.
            errorInfo = JsonUtil.toJson(rstErrorInfoList);
        }
        specialClassLog.warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "Send result file {} to hfs.",
            upgradeTaskInfo.getResultFilePath());
    }

    /**
     * get error info.
     * @return error info.
     */
    public String getErrorInfo() {
        return errorInfo;
    }

}
