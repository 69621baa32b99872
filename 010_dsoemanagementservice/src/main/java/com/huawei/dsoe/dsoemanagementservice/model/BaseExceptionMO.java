package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Size;

/**
 * 异常信息格式
 * 
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class BaseExceptionMO {

    /**
     * <p>
     * 异常类型
     * <p>
     * 
     */
    @Size(max = 255, min = 0)
    @Valid
    @JsonProperty("exceptionType")
    private String exceptionType = "SERVICE_EXCEPTION";

    /**
     * <p>
     * 异常标签，可由调用者设置
     * <p>
     * 
     */
    @Size(max = 255, min = 0)
    @Valid
    @JsonProperty("exceptionTag")
    private String exceptionTag = "exception_framework2_0";

    /**
     * <p>
     * The exceptionId
     * <p>
     * 
     */
    @Size(max = 255, min = 0)
    @Valid
    @JsonProperty("exceptionId")
    private String exceptionId = null;

    /**
     * <p>
     * The descArgs
     * <p>
     * 
     */
    @Valid
    @JsonProperty("descArgs")
    private List<String> descArgs = new ArrayList<String>();

    /**
     * <p>
     * The reasonArgs
     * <p>
     * 
     */
    @Valid
    @JsonProperty("reasonArgs")
    private List<String> reasonArgs = new ArrayList<String>();

    /**
     * <p>
     * The detailArgs
     * <p>
     * 
     */
    @Valid
    @JsonProperty("detailArgs")
    private List<String> detailArgs = new ArrayList<String>();

    /**
     * <p>
     * The adviceArgs
     * <p>
     * 
     */
    @Valid
    @JsonProperty("adviceArgs")
    private List<String> adviceArgs = new ArrayList<String>();

    /**
     * <p>
     * The subBaseExceptionMos
     * <p>
     * 
     */
    @Valid
    @JsonProperty("subBaseExceptionMos")
    private List<BaseExceptionMO> subBaseExceptionMos = new ArrayList<BaseExceptionMO>();

    /**
     * <p>
     * The traceIDAndSvcNameTag
     * <p>
     * 
     */
    @Valid
    @JsonProperty("traceIDAndSvcNameTag")
    private Boolean traceIDAndSvcNameTag = null;

    /**
     * <p>
     * 异常类型
     * <p>
     * 
     */
    @JsonProperty("exceptionType")
    public String getExceptionType() {
        return exceptionType;
    }

    /**
     * <p>
     * 异常类型
     * <p>
     * 
     */
    public void setExceptionType(String exceptionType) {
        // Jackson reads and writes the fields directly, because setter visibility is NONE and this
        // setter has no @JsonProperty. Deserialization therefore never calls this setter, so logic
        // added here would only run for direct Java callers.
        this.exceptionType = exceptionType;
    }

    /**
     * <p>
     * 异常标签，可由调用者设置
     * <p>
     * 
     */
    @JsonProperty("exceptionTag")
    public String getExceptionTag() {
        return exceptionTag;
    }

    /**
     * <p>
     * 异常标签，可由调用者设置
     * <p>
     * 
     */
    public void setExceptionTag(String exceptionTag) {
        // Passing null replaces the default tag. @Size treats null as valid, so validation will
        // not reject it.
        this.exceptionTag = exceptionTag;
    }

    /**
     * <p>
     * The exceptionId
     * <p>
     * 
     */
    @JsonProperty("exceptionId")
    public String getExceptionId() {
        return exceptionId;
    }

    /**
     * <p>
     * The exceptionId
     * <p>
     * 
     */
    public void setExceptionId(String exceptionId) {
        // Null by default. @Size(max = 255) checks only non-null values, so a missing id passes
        // validation.
        this.exceptionId = exceptionId;
    }

    /**
     * <p>
     * The descArgs
     * <p>
     * 
     */
    @JsonProperty("descArgs")
    public List<String> getDescArgs() {
        // Returns the list itself, not a copy. Adding to it changes this object and what it
        // serializes.
        return descArgs;
    }

    /**
     * <p>
     * The descArgs
     * <p>
     * 
     */
    public void setDescArgs(List<String> descArgs) {
        // Keeps the caller's reference and replaces the empty default. After a null is set here,
        // readers of getDescArgs must handle null.
        this.descArgs = descArgs;
    }

    /**
     * <p>
     * The reasonArgs
     * <p>
     * 
     */
    @JsonProperty("reasonArgs")
    public List<String> getReasonArgs() {
        return reasonArgs;
    }

    /**
     * <p>
     * The reasonArgs
     * <p>
     * 
     */
    public void setReasonArgs(List<String> reasonArgs) {
        this.reasonArgs = reasonArgs;
    }

    /**
     * <p>
     * The detailArgs
     * <p>
     * 
     */
    @JsonProperty("detailArgs")
    public List<String> getDetailArgs() {
        return detailArgs;
    }

    /**
     * <p>
     * The detailArgs
     * <p>
     * 
     */
    public void setDetailArgs(List<String> detailArgs) {
        this.detailArgs = detailArgs;
    }

    /**
     * <p>
     * The adviceArgs
     * <p>
     * 
     */
    @JsonProperty("adviceArgs")
    public List<String> getAdviceArgs() {
        return adviceArgs;
    }

    /**
     * <p>
     * The adviceArgs
     * <p>
     * 
     */
    public void setAdviceArgs(List<String> adviceArgs) {
        this.adviceArgs = adviceArgs;
    }

    /**
     * <p>
     * The subBaseExceptionMos
     * <p>
     * 
     */
    @JsonProperty("subBaseExceptionMos")
    public List<BaseExceptionMO> getSubBaseExceptionMos() {
        // Entries are nested instances of this class. @Valid on the field cascades validation into
        // each one, so the 255-character limits apply at every depth.
        return subBaseExceptionMos;
    }

    /**
     * <p>
     * The subBaseExceptionMos
     * <p>
     * 
     */
    public void setSubBaseExceptionMos(List<BaseExceptionMO> subBaseExceptionMos) {
        this.subBaseExceptionMos = subBaseExceptionMos;
    }

    /**
     * <p>
     * The traceIDAndSvcNameTag
     * <p>
     * 
     */
    @JsonProperty("traceIDAndSvcNameTag")
    public Boolean getTraceIDAndSvcNameTag() {
        // This has three states: true, false, or null when never set. Null is the default, so
        // unboxing it without a check throws NullPointerException.
        return traceIDAndSvcNameTag;
    }

    /**
     * <p>
     * The traceIDAndSvcNameTag
     * <p>
     * 
     */
    public void setTraceIDAndSvcNameTag(Boolean traceIDAndSvcNameTag) {
        this.traceIDAndSvcNameTag = traceIDAndSvcNameTag;
    }

}
