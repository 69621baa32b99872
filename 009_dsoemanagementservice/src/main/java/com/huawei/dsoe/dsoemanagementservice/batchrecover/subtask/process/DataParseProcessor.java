/*
 * Reads the recovery task's add, update and delete data files and puts every record, tagged with
 * its action type, on the task manager's shared request queue. run restores the thread context,
 * collects the existing files in create, modify, delete order, then streams each file through the
 * reader in batches of ten records, and a callback queues each record. The task's stop flag is
 * read from the cache after each file and is also handed to the reader as a check. Once the flag
 * is set, later files are skipped and the queue is cleared. run always counts down the task
 * manager's parse latch, whether parsing ends normally, stops or fails.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.process;

import com.google.common.collect.Lists;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.BatchRecoverTaskInfo;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.DeleteReqPara;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.RecoverFileParam;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.RecoverReqPara;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.RecoverServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.rediscache.RecoverTaskCacheManager;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.RecoverTaskManager;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.io.JsonStreamReader;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.nce.hfs.api.HFSUtil;

import java.io.File;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataParseProcessor implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataParseProcessor.class);

    /**
     * 每次从数据文件中读取并交给回调处理的记录条数。
     */
    private static final int FILE_PROC_DATA_SPLITSIZE = 10;

    /**
     * The reader is per instance and is only used from run's thread, one file at a time.
     */
    private final JsonStreamReader streamReader = new JsonStreamReader();

    /**
     * Supplies the task info, the request queue filled here and the latch released when run ends.
     */
    private final RecoverTaskManager taskManager;

    private final String rootTaskId;

    private final String taskId;

    private final ThreadContextTransfer threadContextTransfer;

    public DataParseProcessor(final RecoverTaskManager taskManager,
        final ThreadContextTransfer threadContextTransfer) {
        this.taskManager = taskManager;
        this.threadContextTransfer = threadContextTransfer;
        // Both ids are read once here and used for logging; stopTask reads the task id again from
        // the task info.
        this.rootTaskId = taskManager.getTaskInfo().getRootTaskId();
        this.taskId = taskManager.getTaskInfo().getTaskId();
    }

    @Override
    public void run() {
        try {
            // 恢复线程上下文
            threadContextTransfer.recoverContext();
            parseParamList();
        } catch (Throwable t) {
            LOGGER.error("Task {} parse data file occurs exception.", taskId, t);
        } finally {
            // Must run on every exit path, or a thread awaiting the latch would wait for a count
            // that never comes.
            taskManager.getParseThreadCountDownLatch().countDown();
        }
    }

    /**
     * The list is filled in create, modify, delete order, and parseRecoverFile processes files in
     * that same order.
     */
    private void parseParamList() {
        List<RecoverFileParam> fileParamList = Lists.newArrayList();
        final List<String> addDataFileList = taskManager.getTaskInfo().getAddDataFileList();
        if (CollectionUtils.isNotEmpty(addDataFileList)) {
            for (String addDataFile : addDataFileList) {
                processDataFile(fileParamList, HFSUtil.getAbsolutePath(addDataFile), ActionType.CREATE);
            }
        }

        final List<String> updateDataFileList = taskManager.getTaskInfo().getUpdateDataFileList();
        if (CollectionUtils.isNotEmpty(updateDataFileList)) {
            for (String updateDataFile : updateDataFileList) {
                processDataFile(fileParamList, HFSUtil.getAbsolutePath(updateDataFile), ActionType.MODIFY);
            }
        }

        final List<String> deleteDataFileList = taskManager.getTaskInfo().getDeleteDataFileList();
        if (CollectionUtils.isNotEmpty(deleteDataFileList)) {
            for (String deleteDataFile : deleteDataFileList) {
                final String deleteFileDir = HFSUtil.getAbsolutePath(deleteDataFile);
                processDataFile(fileParamList, deleteFileDir, ActionType.DELETE);
            }
        }

        // Empty when all three lists are empty or none of their files exist on disk.
        if (CollectionUtils.isEmpty(fileParamList)) {
            LOGGER.warn("RootTaskId {}, taskId {},No data need to sync, will ignore", rootTaskId, taskId);
            return;
        }
        parseRecoverFile(fileParamList);
    }

    /**
     * An empty path is skipped silently. A missing file is logged and skipped, so the remaining
     * files are still processed.
     */
    private void processDataFile(final List<RecoverFileParam> fileParamList, final String fileDir,
        final ActionType actionType) {
        if (StringUtils.isEmpty(fileDir)) {
            return;
        }
        final File dataFile = new File(fileDir);
        if (dataFile.exists()) {
            fileParamList.add(new RecoverFileParam(dataFile, actionType));
        } else {
            LOGGER.warn("RootTaskId {}, taskId {}, data file {} not exists.", rootTaskId, taskId, fileDir);
        }
    }

    /**
     * Each file's action type selects the record class and the callback, and every callback wraps
     * its records with that same action.
     */
    private void parseRecoverFile(final List<RecoverFileParam> fileParamList) {
        for (RecoverFileParam fileParam : fileParamList) {
            LOGGER.info("RootTaskId {}, taskId {}, Process data file {}.", rootTaskId, taskId,
                fileParam.getFile().getName());
            switch (fileParam.getActionType()) {
                case CREATE:
                    // FILE_PROC_DATA_SPLITSIZE is 10, so a file of 25 records reaches the callback
                    // as batches of 10, 10 and 5.
                    streamReader.processOneFile(fileParam.getFile(), FILE_PROC_DATA_SPLITSIZE,
                        RecoverServiceReqPara.class, this::processAddParamList, this::stopTask);
                    break;
                case MODIFY:
                    streamReader.processOneFile(fileParam.getFile(), FILE_PROC_DATA_SPLITSIZE,
                        RecoverServiceReqPara.class, this::processUpdateParamList, this::stopTask);
                    break;
                case DELETE:
                    streamReader.processOneFile(fileParam.getFile(), FILE_PROC_DATA_SPLITSIZE, DeleteReqPara.class,
                        this::processDeleteParamList, this::stopTask);
                    break;
                default:
                    LOGGER.error("RootTaskId {}, taskId {}, Current mode {} does not exist.", rootTaskId, taskId,
                        fileParam.getActionType().getName());
                    break;
            }

            // Checked after each file returns. When the flag is set, the remaining files are
            // skipped and requests already queued are discarded.
            if (stopTask()) {
                LOGGER.warn("RootTaskId {}, taskId {} is stopped.", taskManager.getTaskInfo().getRootTaskId(),
                    taskManager.getTaskInfo().getTaskId());

                // 不再继续处理文件，所以手动清理queue
                taskManager.getReqParamList().clear();
                break;
            }
        }
    }

    /**
     * Fetches the cache bean on every call and reads the stop flag of the cached task with this
     * task's id; an empty id counts as not stopped.
     */
    private Boolean stopTask() {
        final String taskUuid = taskManager.getTaskInfo().getTaskId();
        RecoverTaskCacheManager recoverTaskCacheManager = SpringContextUtil.getBean(RecoverTaskCacheManager.class);
        if (StringUtils.isNotEmpty(taskUuid)) {
            BatchRecoverTaskInfo taskInfo = recoverTaskCacheManager.get(taskUuid);
            return taskInfo.getStopFlag();
        }
        return Boolean.FALSE;
    }

    /**
     * Returns 0 in every case; the count is not tied to the records queued.
     */
    private int processAddParamList(List<RecoverServiceReqPara> reqParaList) {
        for (RecoverServiceReqPara reqPara : reqParaList) {
            RecoverReqPara reqParam = new RecoverReqPara(ActionType.CREATE, reqPara);
            putToReqParamList(reqParam);
        }
        return 0;
    }

    private int processUpdateParamList(List<RecoverServiceReqPara> reqParaList) {
        for (RecoverServiceReqPara reqPara : reqParaList) {
            RecoverReqPara reqParam = new RecoverReqPara(ActionType.MODIFY, reqPara);
            putToReqParamList(reqParam);
        }
        return 0;
    }

    private int processDeleteParamList(List<DeleteReqPara> reqParaList) {
        for (DeleteReqPara reqPara : reqParaList) {
            RecoverReqPara reqParam = new RecoverReqPara(ActionType.DELETE, reqPara);
            putToReqParamList(reqParam);
        }
        return 0;
    }

    /**
     * put may wait for the queue; if the thread is interrupted, the error is logged and this
     * record is not queued.
     */
    private void putToReqParamList(final RecoverReqPara reqParam) {
        try {
            taskManager.getReqParamList().put(reqParam);
        } catch (InterruptedException e) {
            LOGGER.error("RootTaskId {}, taskId {},Put req to reqParamList occurs exception.", rootTaskId, taskId, e);
        }
    }
}
