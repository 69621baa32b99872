/*
 * Turns a root batch-recovery request into sub-tasks. For each of the add, update and delete
 * directories it names, it first pulls the directory from HFS to local disk. It then lists the
 * plain files under 'service', 'service_part' or the directory itself, and cuts each list into
 * groups of ten, one sub-task per group. Groups from 'service' are tagged with a sub-task type,
 * and their number is stored per type in rootCountMap. PollingAndProcessTaskResult reads these
 * counts through getRootCountBySubTaskType to tell when all such groups of a type are done, so the
 * counts are valid only after parseReqHFSAndBuildSubTasks has run on the same instance.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.taskqueue;

import com.google.common.collect.Lists;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.cbb.hfs.HFSPathUtil;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.BatchRecoverTaskInfo;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.util.SubTaskTypeUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.nce.hfs.api.HFSUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通过解析root任务的请求携带的三个目录地址，获取目录下的文件清单.
 * 获取到文件清单后，按照固定个数分组，构造出所有的子任务.
 */
public class ParseReqHfsPathAndBuildSubTasks {
    private static final Logger LOGGER = LoggerFactory.getLogger(ParseReqHfsPathAndBuildSubTasks.class);

    /**
     * Largest number of files in one sub-task; the last group of a list takes the remainder.
     */
    private static final int CLUSTER = 10;

    private static final int HFS_SUCCESS_RETCODE = 0;

    /**
     * Keyed by sub-task type. A later put for the same type overwrites the earlier count, and a
     * type whose 'service' directory is missing or empty gets no entry, so a lookup for it returns
     * null.
     */
    private final Map<String, Integer> rootCountMap = new HashMap<>();

    public List<BatchRecoverTaskInfo> parseReqHFSAndBuildSubTasks(BatchRecoverTaskInfo taskInfo) throws InnerServiceException, IOException {
        List<BatchRecoverTaskInfo> result = new ArrayList<>();
        String addDataFileDir = taskInfo.getAddDataFileDir();

        // Actions are handled in the order add, update, delete. An empty path skips that action,
        // while a failed HFS sync throws and abandons the whole request, including groups already
        // built for earlier actions.
        if (syncAndGetHfsFilePath(addDataFileDir)) {
            searchPathAndBuildSubTaskInfos(result, addDataFileDir, taskInfo, ActionType.CREATE);
        }

        String updateDataFileDir = taskInfo.getUpdateDataFileDir();
        if (syncAndGetHfsFilePath(updateDataFileDir)) {
            searchPathAndBuildSubTaskInfos(result, updateDataFileDir, taskInfo, ActionType.MODIFY);
        }

        String deleteDataFileDir = taskInfo.getDeleteDataFileDir();
        if (syncAndGetHfsFilePath(deleteDataFileDir)) {
            searchPathAndBuildSubTaskInfos(result, deleteDataFileDir, taskInfo, ActionType.DELETE);
        }
        return result;
    }

    /**
     * 搜索'service'和'service_part'子目录下的文件,构造出分配到不同任务线程的子任务
     */
    private void searchPathAndBuildSubTaskInfos(List<BatchRecoverTaskInfo> result, String fileDir, BatchRecoverTaskInfo baseTaskInfo,
        ActionType action) throws IOException {
        String rootDir = fileDir + File.separator + "service";
        boolean isRootExist = checkDirExist(HFSPathUtil.getAbsolutePath(rootDir));
        if (isRootExist) {
            // step.1 get all children of 'service', and construct all rootServiceRecoverSubTask
            List<String> fileList = getFileList(rootDir);
            if (CollectionUtils.isNotEmpty(fileList)) {
                // Only 'service' groups are typed and counted; for example, 23 files give groups
                // of 10, 10 and 3, and a count of 3 for this action's type.
                List<BatchRecoverTaskInfo> subTasks = buildSubTasks(baseTaskInfo, fileList, action, true);
                setCountByAction(action, subTasks.size());
                result.addAll(subTasks);
            }
        }

        // step.2 get all children of 'service_part' and construct the sub tasks
        String partAddDir = fileDir + File.separator + "service_part";
        // 'service_part' is read whether or not 'service' exists, and its groups carry no sub-task
        // type.
        boolean isPartExist = checkDirExist(HFSPathUtil.getAbsolutePath(partAddDir));
        if (isPartExist) {
            List<String> fileList = getFileList(partAddDir);
            if (CollectionUtils.isNotEmpty(fileList)) {
                List<BatchRecoverTaskInfo> subTasks = buildSubTasks(baseTaskInfo, fileList, action, false);
                result.addAll(subTasks);
            }
        }

        // 没有'service'子目录时，直接使用fileDir下的文件构造子任务
        if (!isRootExist) {
            // Used only when there is no 'service' directory; since getFileList skips directories,
            // only loose files beside a 'service_part' folder are added here, not that folder's
            // contents.
            List<String> fileList = getFileList(fileDir);
            if (CollectionUtils.isNotEmpty(fileList)) {
                List<BatchRecoverTaskInfo> subTasks = buildSubTasks(baseTaskInfo, fileList, action, false);
                result.addAll(subTasks);
            }
        }
    }

    /**
     * 根据目录下获取到的文件列表构造子任务.
     */
    private List<BatchRecoverTaskInfo> buildSubTasks(BatchRecoverTaskInfo rootTaskInfo, List<String> fileList, ActionType action,
        boolean isServicePath) {
        // Lists.partition returns consecutive views of fileList, for example sizes 10, 10 and 3
        // for 23 files; an empty list gives no groups.
        List<List<String>> partitionFiles = Lists.partition(fileList, CLUSTER);
        List<BatchRecoverTaskInfo> subTaskList = new ArrayList<>(partitionFiles.size());
        for (List<String> partFiles : partitionFiles) {
            // Each group inherits the result file path, the lower-service flag and the root task's
            // ID.
            BatchRecoverTaskInfo subTaskInfo =
                new BatchRecoverTaskInfo(partFiles, action, rootTaskInfo.getResultFilePath(), rootTaskInfo.isProvisionLowerService(),
                    rootTaskInfo.getTaskId());
            if (isServicePath) {
                subTaskInfo.setSubTaskType(SubTaskTypeUtil.getType(action.getName()));
            }
            subTaskList.add(subTaskInfo);
        }
        return subTaskList;
    }

    private void setCountByAction(ActionType action, int size) {
        String type = SubTaskTypeUtil.getType(action.getName());
        // Types for which SubTaskTypeUtil returns null or empty are not stored, so the poller
        // finds no count for them and never records them as finished.
        if (StringUtils.isNotEmpty(type)) {
            rootCountMap.put(type, size);
        }
    }

    public Integer getRootCountBySubTaskType(String subTaskType) {
        return rootCountMap.get(subTaskType);
    }

    private boolean syncAndGetHfsFilePath(String filePath) throws InnerServiceException {
        if (StringUtils.isEmpty(filePath)) {
            LOGGER.warn("file path is empty");
            return false;
        }

        // Only a return of HFS_SUCCESS_RETCODE (0) counts as success; any other code becomes an
        // InnerServiceException with the sync-failed error code.
        int recvResult = HFSPathUtil.rcvHfsFile2Local(filePath);
        if (HFS_SUCCESS_RETCODE != recvResult) {
            InnerServiceException syncFileException = new InnerServiceException(ExceptionErrorCode.SERVICE_BATCHRECOVER_SYNCFILE_FAILED,
                new String[] {"Sync service recover file failed"});
            LOGGER.warn("<<BatchRecovery>>syncAndGetHfsFilePath failed:", syncFileException);
            throw syncFileException;
        }
        return true;
    }

    private boolean checkDirExist(String fileDir) {
        File dataFile = new File(fileDir);
        return dataFile.exists() && dataFile.isDirectory();
    }

    private List<String> getFileList(String fileDir) throws IOException {
        // The path is made absolute here, so callers pass the HFS-relative directory; each file
        // found is mapped back to an HFS path from its canonical absolute path.
        File dataFile = new File(HFSPathUtil.getAbsolutePath(fileDir));
        List<String> rootServiceList = new ArrayList<>();
        if (dataFile.exists() && dataFile.isDirectory()) {
            File[] dataFileList = dataFile.listFiles();
            // listFiles returns null on an I/O error, and that case is treated as an empty
            // directory.
            if (null == dataFileList) {
                return rootServiceList;
            }

            for (File file : dataFileList) {
                // Subdirectories are skipped, not searched.
                if (file.isDirectory()) {
                    continue;
                }
                rootServiceList.add(HFSUtil.getHFSPathByAbsPath(file.getCanonicalPath()));
            }
        }
        return rootServiceList;
    }
}
