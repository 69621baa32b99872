/*
 * Describes the state of one upgrade task as read from or written to JSON. It holds an id, a
 * finished flag, a numeric progress, an HTTP-style result code, a result file path and an error
 * text. Every field starts as null and Jackson ignores unknown properties, so a response that
 * carries only some of these leaves the rest null.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 升级任务
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpgradeTaskInfo {

    /**
     * ID
     */
    @JsonProperty("id")
    private String id = null;

    /**
     * 是否完成
     */
    @JsonProperty("isFinished")
    private String isFinished = null;

    /**
     * 进度
     */
    @JsonProperty("progress")
    private Integer progress = null;

    /**
     * 错误码
     */
    @JsonProperty("resultHTTPCode")
    private Integer resultHTTPCode = null;

    /**
     * 结果文件路径
     */
    @JsonProperty("resultFilePath")
    private String resultFilePath = null;

    /**
     * 错误信息
     */
    @JsonProperty("errorInfo")
    private String errorInfo = null;

    /**
     * ID(id)
     *
     * @return ID(id)
     **/
    public String getId() {
        return id;
    }

    /**
     * ID(id)
     *
     * @param id ID(id)
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 是否完成(isFinished)
     *
     * @return 是否完成(isFinished)
     **/
    public String getIsFinished() {
        // The finished flag is kept as a String, not a boolean, so callers must compare its text
        // themselves and also handle null when the field was absent.
        return isFinished;
    }

    /**
     * 是否完成(isFinished)
     *
     * @param isFinished 是否完成(isFinished)
     */
    public void setIsFinished(String isFinished) {
        this.isFinished = isFinished;
    }

    /**
     * 进度(progress)
     *
     * @return 进度(progress)
     **/
    public Integer getProgress() {
        // Progress is a boxed Integer with no range check here; it is null until set, so unboxing
        // it directly can throw NullPointerException.
        return progress;
    }

    /**
     * 进度(progress)
     *
     * @param progress 进度(progress)
     */
    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    /**
     * 错误码(resultHTTPCode)
     *
     * @return 错误码(resultHTTPCode)
     **/
    public Integer getResultHTTPCode() {
        // This is also a boxed Integer that may be null; nothing in this class ties it to
        // errorInfo or to the finished flag.
        return resultHTTPCode;
    }

    /**
     * 错误码(resultHTTPCode)
     *
     * @param resultHTTPCode 错误码(resultHTTPCode)
     */
    public void setResultHTTPCode(Integer resultHTTPCode) {
        this.resultHTTPCode = resultHTTPCode;
    }

    /**
     * 结果文件路径(resultFilePath)
     *
     * @return 结果文件路径(resultFilePath)
     **/
    public String getResultFilePath() {
        return resultFilePath;
    }

    /**
     * 结果文件路径(resultFilePath)
     *
     * @param resultFilePath 结果文件路径(resultFilePath)
     */
    public void setResultFilePath(String resultFilePath) {
        this.resultFilePath = resultFilePath;
    }

    /**
     * 错误信息(errorInfo)
     *
     * @return 错误信息(errorInfo)
     **/
    public String getErrorInfo() {
        return errorInfo;
    }

    /**
     * 错误信息(errorInfo)
     *
     * @param errorInfo 错误信息(errorInfo)
     */
    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

}
