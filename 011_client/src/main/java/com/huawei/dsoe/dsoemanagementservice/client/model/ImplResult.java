/*
 * Jackson bean for the status of an implementation task: a finished flag held as text, a progress
 * number, a progress message, an HTTP-style result code, an error message and the implementation
 * details. Unknown keys are skipped on read, and fields the payload omits stay null.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class ImplResult {
    /**
     * A string rather than a boolean, so it is compared as text; null means the key was not sent.
     */
    @JsonProperty("isFinished")
    private String isFinished = null;

    @JsonProperty("progress")
    private Integer progress = null;

    @JsonProperty("progressInfo")
    private String progressInfo = null;

    @JsonProperty("resultHTTPCode")
    private Integer resultHTTPCode = null;

    @JsonProperty("errorInfo")
    private String errorInfo = null;

    /**
     * Refers to the innermodel.api ImplInfo type by its full name; it is not the ImplInfo class in
     * this package, so the two are not interchangeable.
     */
    @JsonProperty("implInfo")
    private com.huawei.dsoe.innermodel.api.ImplInfo implInfo = null;

    public String getIsFinished() {
        return this.isFinished;
    }

    public void setIsFinished(String isFinished) {
        this.isFinished = isFinished;
    }

    public Integer getProgress() {
        return this.progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public String getProgressInfo() {
        return this.progressInfo;
    }

    public void setProgressInfo(String progressInfo) {
        this.progressInfo = progressInfo;
    }

    public Integer getResultHTTPCode() {
        return this.resultHTTPCode;
    }

    public void setResultHTTPCode(Integer resultHTTPCode) {
        this.resultHTTPCode = resultHTTPCode;
    }

    public String getErrorInfo() {
        return this.errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public com.huawei.dsoe.innermodel.api.ImplInfo getImplInfo() {
        return this.implInfo;
    }

    public void setImplInfo(com.huawei.dsoe.innermodel.api.ImplInfo implInfo) {
        this.implInfo = implInfo;
    }
}
