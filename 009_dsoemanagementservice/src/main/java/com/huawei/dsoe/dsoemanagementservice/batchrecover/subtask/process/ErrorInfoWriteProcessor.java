/*
 * Writes the task's error records into a JSON file named after the task id under the task's result
 * path, then syncs that file to the server through HFSUtil. It writes the file header, restricts
 * the file to owner read and write, and then polls the task manager's error queue. Polling
 * continues until the database save latch has reached zero and the queue is empty, and records are
 * appended as they arrive. Afterwards it writes the file end, syncs the file and counts down its
 * own latch on every exit path.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.process;

import com.google.common.collect.Lists;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ErrorInfoModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.RecoverTaskManager;
import com.huawei.dsoe.dsoemanagementservice.io.JsonFileWriter;
import com.huawei.nce.hfs.api.HFSUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorInfoWriteProcessor implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(ErrorInfoWriteProcessor.class);

    /**
     * Error queue poll timeout in milliseconds; one pass can wait up to 2 s before the exit
     * condition is checked again.
     */
    private static final int DATA_PULL_INTERVAL = 2000;

    /**
     * Milliseconds an undersized batch may wait after the last write before it is flushed.
     */
    private static final int SAVE_MAX_INTERVAL = 1000;

    /**
     * With a size of 1, a single buffered record already meets the threshold, so each record is
     * written on the same pass that polls it.
     */
    private static final int PROCESS_BATCH_SIZE = 1;

    private final RecoverTaskManager taskManager;

    private final String rootTaskId;

    private final String taskId;

    private final List<ErrorInfoModel> errorInfoModelList = Lists.newArrayList();

    private final JsonFileWriter<ErrorInfoModel> jsonFileWriter;

    private final ThreadContextTransfer threadContextTransfer;

    private final File resultFile;

    public ErrorInfoWriteProcessor(RecoverTaskManager taskManager, ThreadContextTransfer threadContextTransfer) {
        this.threadContextTransfer = threadContextTransfer;
        this.taskManager = taskManager;
        // The path is resolved through HFS, and the file is that directory plus the task id and
        // ".json".
        String absolutePath = HFSUtil.getAbsolutePath(taskManager.getTaskInfo().getResultFilePath());
        resultFile = new File(
            absolutePath + File.separator + taskManager.getTaskInfo().getTaskId() + ".json");
        this.jsonFileWriter = new JsonFileWriter<>(resultFile);
        this.rootTaskId = taskManager.getTaskInfo().getRootTaskId();
        this.taskId = taskManager.getTaskInfo().getTaskId();
    }

    @Override
    public void run() {
        try {
            this.threadContextTransfer.recoverContext();
            // The header is written before permissions are set, because setting POSIX permissions
            // needs the file to exist.
            jsonFileWriter.writeFileHeader();
            try {
                // Owner-only read and write; a failure here is logged as a warning, and the file
                // is still written.
                Files.setPosixFilePermissions(resultFile.toPath(), PosixFilePermissions.fromString("rw-------"));
            } catch (IOException e) {
                LOGGER.warn("RootTaskId {}, taskId {}, Result json file set permissions exception.",
                    taskManager.getTaskInfo().getRootTaskId(), taskManager.getTaskInfo().getTaskId());
            }
            long updateTimeStamp = System.currentTimeMillis();
            // The database save thread adds errors until it counts down, so the loop keeps going
            // until that latch is zero and the queue has been drained.
            while (!(taskManager.getDbThreadCountDownLatch().getCount() == 0
                    && taskManager.getErrorInfoList().isEmpty())) {
                try {
                    ErrorInfoModel errorInfoModel = taskManager.getErrorInfoList().poll(DATA_PULL_INTERVAL, TimeUnit.MILLISECONDS);
                    if (null != errorInfoModel) {
                        // Flags the task as having errors as soon as one record is polled, before
                        // the record is written.
                        taskManager.setHasErrorInfo(true);
                        errorInfoModelList.add(errorInfoModel);
                    }

                    long currTimeStamp = System.currentTimeMillis();
                    // Skips the write when the buffer is empty, or when it holds fewer than
                    // PROCESS_BATCH_SIZE records and at most SAVE_MAX_INTERVAL ms have passed
                    // since the last write.
                    if (errorInfoModelList.size() < PROCESS_BATCH_SIZE && currTimeStamp - updateTimeStamp <= SAVE_MAX_INTERVAL
                            || errorInfoModelList.isEmpty()) {
                        continue;
                    }
                    jsonFileWriter.writeDataToFile(errorInfoModelList);
                    errorInfoModelList.clear();
                    updateTimeStamp = System.currentTimeMillis();
                } catch (InterruptedException e) {
                    LOGGER.error("RootTaskId {}, taskId {},Write error info data occurs exception.", rootTaskId, taskId,
                        e);
                    // Restores the interrupt flag and leaves the loop; the file end is still
                    // written and the file is still synced below.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            jsonFileWriter.writeFileEnd();
            // A non-zero sync result counts as failure and is only logged; the warning below is
            // logged in both cases.
            int syncResult = HFSUtil.syncToServer(taskManager.getTaskInfo().getResultFilePath() + File.separator +
                    taskManager.getTaskInfo().getTaskId() + ".json", false);
            if (0 != syncResult) {
                LOGGER.error("RootTaskId {}, taskId {},Sync result file {} failed.", rootTaskId, taskId,
                        taskManager.getTaskInfo().getResultFilePath());
            }
            LOGGER.warn("RootTaskId {}, taskId {}, Send result file {} to hfs.", rootTaskId, taskId,
                    taskManager.getTaskInfo().getResultFilePath());
        } catch (Throwable t) {
            LOGGER.error("RootTaskId {}, taskId {}, errorWrite process occurs exception.", rootTaskId, taskId, t);
        } finally {
            taskManager.getErrorinfoWriterThreadCountDownLatch().countDown();
        }
    }
}
