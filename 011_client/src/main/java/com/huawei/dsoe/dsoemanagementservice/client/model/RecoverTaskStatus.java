/*
 * Jackson bean for polling a recovery task: a finished flag held as text, an integer progress, an
 * HTTP-style result code and an error message, with unknown keys skipped. It carries the same
 * status fields as ImplResult, minus the progress message and implementation details.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class RecoverTaskStatus {
    /**
     * Text rather than a boolean; null means the payload did not include it.
     */
    @JsonProperty("isFinished")
    private String isFinished = null;

    @JsonProperty("progress")
    private Integer progress = null;

    /**
     * A boxed Integer, so an absent code reads as null rather than zero.
     */
    @JsonProperty("resultHTTPCode")
    private Integer resultHTTPCode = null;

    @JsonProperty("errorInfo")
    private String errorInfo = null;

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
}
