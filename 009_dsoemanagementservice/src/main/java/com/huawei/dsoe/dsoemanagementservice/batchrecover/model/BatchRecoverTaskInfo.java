/*
 * Holds the mutable state of one batch recover task: its ids, its add, update and delete inputs,
 * progress, error outcome, and a stop flag that other threads may set. Each constructor starts the
 * task unfinished at START progress with the stop flag off. buildFinishedTaskInfo later records
 * the error and result code, moves progress to END and sets the finished marker. Two constructors
 * generate a fresh task id. One takes data directories and a request count; the other takes a file
 * list, routed by action type, under a root task id.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.model;

import com.huawei.dsoe.dsoemanagementservice.batchrecover.enums.BatchTaskProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.List;

/**
 * 批量恢复任务信息
 */
public class BatchRecoverTaskInfo {
    /**
     * 这是任务的停止标志位，设为volatile，不同线程中，修改该标志位，该任务在获取的时候都是最新数据
     */
    private volatile Boolean stopFlag;
    /**
     * Only the file-list constructor or setRootTaskId fills this; the other constructors leave it
     * null.
     */
    private String rootTaskId;
    /**
     * UUIDUtils generates this in the two argument-taking constructors, so the no-argument
     * constructor leaves it null until setTaskId runs.
     */
    private String taskId;
    /**
     * Holds the name of an IsFinish constant as a string. It starts as the FALSE name and changes
     * only through buildFinishedTaskInfo or setTaskFinished.
     */
    private String taskFinished;
    /**
     * buildFinishedTaskInfo does not touch this flag; only setHasError changes it, so it can stay
     * false even when errorInfo is set.
     */
    private boolean hasError;
    /**
     * Stays 0 until buildFinishedTaskInfo or setResultHttpCode stores a code.
     */
    private int resultHttpCode;
    private String errorInfo;

    /**
     * 任务实际进度值：接受任务初始置为10；第三方文件同步完置为20；数据新增、修改、删除完置为90；任务完全结束置为100
     */
    private int progress;

    /**
     * 写入成功调用的文件地址
     */
    private String resultFilePath;
    /**
     * Only the directory-based constructor fills these three directories; the file-list
     * constructor leaves them null.
     */
    private String addDataFileDir;
    private String updateDataFileDir;
    private String deleteDataFileDir;
    /**
     * The file-list constructor fills at most one of these three lists, chosen by its action, and
     * leaves the other two null.
     */
    private List<String> addDataFileList;
    private List<String> updateDataFileList;
    private List<String> deleteDataFileList;

    /**
     * 子任务类型{@link com.huawei.dsoe.dsoemanagementservice.batchrecover.enums.SubTaskTypeEnum}
     */
    private String subTaskType;

    /**
     * 是否下发下层服务
     */
    private boolean provisionLowerService;

    /**
     * 请求参数总条数
     */
    private int totalReqPara;

    /**
     * Sets only the unfinished marker, START progress (0) and a false stop flag; every id and
     * input stays null until a setter runs.
     */
    public BatchRecoverTaskInfo() {
        this.taskFinished = IsFinish.FALSE.getName();
        this.progress = BatchTaskProgressEnum.START.getValue();
        this.stopFlag = false;
    }

    /**
     * Generates a task id, but rootTaskId, subTaskType, resultFilePath and the three file lists
     * stay null.
     */
    public BatchRecoverTaskInfo(String addDataFileDir, String updateDataFileDir, String deleteDataFileDir, boolean provisionLowerService, int totalReqPara) {
        this.taskId = UUIDUtils.createUuid();
        this.addDataFileDir = addDataFileDir;
        this.updateDataFileDir = updateDataFileDir;
        this.deleteDataFileDir = deleteDataFileDir;
        this.taskFinished = IsFinish.FALSE.getName();
        this.progress = BatchTaskProgressEnum.START.getValue();
        this.stopFlag = false;
        this.provisionLowerService = provisionLowerService;
        this.totalReqPara = totalReqPara;
    }

    /**
     * Example: action MODIFY stores fileList only as updateDataFileList. An action other than
     * CREATE, MODIFY or DELETE stores it nowhere. totalReqPara stays 0 and the directories stay
     * null.
     */
    public BatchRecoverTaskInfo(List<String> fileList, ActionType action, String resultFilePath,
                                boolean provisionLowerService, String rootTaskId) {
        this.resultFilePath = resultFilePath;
        this.taskId = UUIDUtils.createUuid();
        this.rootTaskId = rootTaskId;
        this.provisionLowerService = provisionLowerService;
        // Enum constants are compared with ==, so a null action matches none of the three branches
        // instead of throwing.
        if (ActionType.CREATE == action) {
            this.addDataFileList = fileList;
        }
        if (ActionType.MODIFY == action) {
            this.updateDataFileList = fileList;
        }
        if (ActionType.DELETE == action) {
            this.deleteDataFileList = fileList;
        }
        this.taskFinished = IsFinish.FALSE.getName();
        this.progress = BatchTaskProgressEnum.START.getValue();
        this.stopFlag = false;
    }

    /**
     * Closes the task in one call: progress jumps to END (100) from any earlier value, for example
     * from SYNC_FILE_FINISH (20), and taskFinished becomes the TRUE name.
     */
    public void buildFinishedTaskInfo(String error, int resultCode) {
        this.errorInfo = error;
        this.resultHttpCode = resultCode;
        this.progress = BatchTaskProgressEnum.END.getValue();
        this.taskFinished = IsFinish.TRUE.getName();
    }

    /**
     * The write goes to the volatile field, so a stop request made on one thread is seen by the
     * next getStopFlag read on another.
     */
    public void setStopFlag(Boolean stopFlag) {
        this.stopFlag = stopFlag;
    }

    public void setRootTaskId(String rootTaskId) {
        this.rootTaskId = rootTaskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskFinished(String taskFinished) {
        this.taskFinished = taskFinished;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public void setResultHttpCode(int resultHttpCode) {
        this.resultHttpCode = resultHttpCode;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    /**
     * No range check is made, so any int is stored; keeping it to the 0 to 100 milestones is left
     * to the caller.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setResultFilePath(String resultFilePath) {
        this.resultFilePath = resultFilePath;
    }

    public void setAddDataFileDir(String addDataFileDir) {
        this.addDataFileDir = addDataFileDir;
    }

    public void setUpdateDataFileDir(String updateDataFileDir) {
        this.updateDataFileDir = updateDataFileDir;
    }

    public void setDeleteDataFileDir(String deleteDataFileDir) {
        this.deleteDataFileDir = deleteDataFileDir;
    }

    public void setAddDataFileList(List<String> addDataFileList) {
        this.addDataFileList = addDataFileList;
    }

    public void setUpdateDataFileList(List<String> updateDataFileList) {
        this.updateDataFileList = updateDataFileList;
    }

    public void setDeleteDataFileList(List<String> deleteDataFileList) {
        this.deleteDataFileList = deleteDataFileList;
    }

    public void setSubTaskType(String subTaskType) {
        this.subTaskType = subTaskType;
    }

    public void setProvisionLowerService(boolean provisionLowerService) {
        this.provisionLowerService = provisionLowerService;
    }

    public void setTotalReqPara(int totalReqPara) {
        this.totalReqPara = totalReqPara;
    }

    /**
     * Returns the boxed Boolean, so after setStopFlag(null) this gives null and unboxing it in a
     * condition throws NullPointerException.
     */
    public Boolean getStopFlag() {
        return stopFlag;
    }

    public String getRootTaskId() {
        return rootTaskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskFinished() {
        return taskFinished;
    }

    public boolean isHasError() {
        return hasError;
    }

    public int getResultHttpCode() {
        return resultHttpCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getProgress() {
        return progress;
    }

    public String getResultFilePath() {
        return resultFilePath;
    }

    public String getAddDataFileDir() {
        return addDataFileDir;
    }

    public String getUpdateDataFileDir() {
        return updateDataFileDir;
    }

    public String getDeleteDataFileDir() {
        return deleteDataFileDir;
    }

    public List<String> getAddDataFileList() {
        return addDataFileList;
    }

    public List<String> getUpdateDataFileList() {
        return updateDataFileList;
    }

    public List<String> getDeleteDataFileList() {
        return deleteDataFileList;
    }

    public String getSubTaskType() {
        return subTaskType;
    }

    public boolean isProvisionLowerService() {
        return provisionLowerService;
    }

    public int getTotalReqPara() {
        return totalReqPara;
    }
}
