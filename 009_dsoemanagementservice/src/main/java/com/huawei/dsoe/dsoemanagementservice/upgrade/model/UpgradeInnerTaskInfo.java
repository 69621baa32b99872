/*
 * Holds the status of one built-in upgrade task as a mutable bean and turns it into the client
 * model UpgradeTaskInfo. Callers fill it through the setters, then call convertToUgradeTaskInfo to
 * hand the same six values to client code.
 */
package com.huawei.dsoe.dsoemanagementservice.upgrade.model;

import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeTaskInfo;

/**
 * 升级方式-内置升级任务信息
 */
public class UpgradeInnerTaskInfo {

    private String id; // 任务id

    private String isFinished; // 任务是否完成

    private Integer progress; // 任务进度

    private Integer resultHTTPCode; // 请求任务状态的HTTP返回码

    private String resultFilePath; // 结果文件下载路径

    private String errorInfo; // 若存在错误，返回错误信息

    /**
     * Builds a new UpgradeTaskInfo on each call and copies all six fields unchanged, nulls
     * included, so an unset progress stays null rather than becoming 0. A field added to this
     * class is dropped from the client model unless it is also copied here.
     */
    public UpgradeTaskInfo convertToUgradeTaskInfo() {
        UpgradeTaskInfo taskInfo = new UpgradeTaskInfo();
        taskInfo.setErrorInfo(errorInfo);
        taskInfo.setId(id);
        taskInfo.setIsFinished(isFinished);
        taskInfo.setResultFilePath(resultFilePath);
        taskInfo.setResultHTTPCode(resultHTTPCode);
        taskInfo.setProgress(progress);
        return taskInfo;
    }

    public String getId() {
        return id;
    }

    public String getIsFinished() {
        return isFinished;
    }

    public Integer getProgress() {
        return progress;
    }

    public Integer getResultHTTPCode() {
        return resultHTTPCode;
    }

    public String getResultFilePath() {
        return resultFilePath;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsFinished(String isFinished) {
        this.isFinished = isFinished;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public void setResultHTTPCode(Integer resultHTTPCode) {
        this.resultHTTPCode = resultHTTPCode;
    }

    public void setResultFilePath(String resultFilePath) {
        this.resultFilePath = resultFilePath;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
