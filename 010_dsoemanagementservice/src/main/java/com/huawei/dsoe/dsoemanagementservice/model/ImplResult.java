/*
 * Reports the state of an implementation operation: whether it has finished, percent progress with
 * text, the final HTTP code, error text, and an ImplInfo object. Jackson binds fields directly,
 * ignores unknown keys and writes through the annotated getters. Range and pattern limits apply
 * only when a validator runs, and null passes all of them.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

/**
 * 实现的操作结果
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ImplResult {

    /**
     * Stored as text, and only "true" or "false" match the whole-string pattern. Callers must
     * compare strings, not booleans.
     */
    @Size(min = 0, max = 10)
    @Pattern(regexp = "true|false")
    @Valid
    @JsonProperty("isFinished")
    private String isFinished = null;

    /**
     * A percentage from 0 to 100. A value of 101 fails, while null passes.
     */
    @Min(0L)
    @Max(100L)
    @Valid
    @JsonProperty("progress")
    private Integer progress = null;

    @Size(min = 0, max = 256)
    @Valid
    @JsonProperty("progressInfo")
    private String progressInfo = null;

    /**
     * Limited to 100..600, so 0 or 999 fail validation.
     */
    @Min(100L)
    @Max(600L)
    @Valid
    @JsonProperty("resultHTTPCode")
    private Integer resultHTTPCode = null;

    @Valid
    @JsonProperty("errorInfo")
    private String errorInfo = null;

    @Valid
    @JsonProperty("implInfo")
    private com.huawei.dsoe.innermodel.api.ImplInfo implInfo = null;

    /**
     * 是否结束
     **/
    @JsonProperty("isFinished")
    public String getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(String isFinished) {
        this.isFinished = isFinished;
    }

    /**
     * 进度
     **/
    @JsonProperty("progress")
    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    /**
     * 进度描述
     **/
    @JsonProperty("progressInfo")
    public String getProgressInfo() {
        return progressInfo;
    }

    public void setProgressInfo(String progressInfo) {
        this.progressInfo = progressInfo;
    }

    /**
     * 最终的操作结果HTTP码
     **/
    @JsonProperty("resultHTTPCode")
    public Integer getResultHTTPCode() {
        return resultHTTPCode;
    }

    public void setResultHTTPCode(Integer resultHTTPCode) {
        this.resultHTTPCode = resultHTTPCode;
    }

    /**
     * 错误信息
     **/
    @JsonProperty("errorInfo")
    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    /**
     * 操作信息
     **/
    @JsonProperty("implInfo")
    public com.huawei.dsoe.innermodel.api.ImplInfo getImplInfo() {
        return implInfo;
    }

    public void setImplInfo(com.huawei.dsoe.innermodel.api.ImplInfo implInfo) {
        this.implInfo = implInfo;
    }

}
