/*
 * Jackson-mapped result of an implementation request: a finished marker, progress and its text, an
 * HTTP result code, error text and the resulting ImplInfo. Fields are read and written directly,
 * with JSON names set by @JsonProperty. The extension context is accepted on input but never
 * written out.
 */
package com.huawei.dsoe.innermodel.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.dsoe.extend.DsoeExtendContext;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ImplResult {
    /**
     * The Java field is named finished but maps to JSON "isFinished"; it is a String, so no
     * particular value is enforced here.
     */
    @JsonProperty("isFinished")
    private String finished;

    @JsonProperty("progress")
    private Integer progress;

    @JsonProperty("progressInfo")
    private String progressInfo;

    @JsonProperty("resultHTTPCode")
    private Integer resultHTTPCode;

    @JsonProperty("errorInfo")
    private String errorInfo;

    @JsonProperty("implInfo")
    private ImplInfo implInfo;

    /**
     * WRITE_ONLY lets Jackson deserialize the context but skips it when serializing, so it never
     * appears in responses.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private DsoeExtendContext dsoeExtendContext;

    @JsonProperty("isFinished")
    public String getIsFinished() {
        return finished;
    }

    /**
     * This setter has no annotation and setter detection is off, so JSON input reaches the field
     * through the field mapping, not through this method.
     */
    public void setIsFinished(String isFinished) {
        this.finished = isFinished;
    }

    @JsonProperty("progress")
    public Integer getProgress() {
        return progress;
    }

    @JsonProperty("progressInfo")
    public String getProgressInfo() {
        return progressInfo;
    }

    @JsonProperty("resultHTTPCode")
    public Integer getResultHTTPCode() {
        return resultHTTPCode;
    }

    @JsonProperty("errorInfo")
    public String getErrorInfo() {
        return errorInfo;
    }

    @JsonProperty("implInfo")
    public ImplInfo getImplInfo() {
        return implInfo;
    }

    @JsonProperty("progress")
    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    @JsonProperty("progressInfo")
    public void setProgressInfo(String progressInfo) {
        this.progressInfo = progressInfo;
    }

    @JsonProperty("resultHTTPCode")
    public void setResultHTTPCode(Integer resultHTTPCode) {
        this.resultHTTPCode = resultHTTPCode;
    }

    @JsonProperty("errorInfo")
    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    @JsonProperty("implInfo")
    public void setImplInfo(ImplInfo implInfo) {
        this.implInfo = implInfo;
    }

    /**
     * Java callers still read the context here, even though it is never serialized.
     */
    public DsoeExtendContext getDsoeExtendContext() {
        return dsoeExtendContext;
    }

    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    public void setDsoeExtendContext(DsoeExtendContext dsoeExtendContext) {
        this.dsoeExtendContext = dsoeExtendContext;
    }
}
