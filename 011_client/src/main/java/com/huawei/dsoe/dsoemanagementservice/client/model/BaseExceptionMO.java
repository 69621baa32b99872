/*
 * Carries an error description as a JSON-mapped object. Jackson reads and writes each field under
 * the key in its @JsonProperty, and skips unknown keys on input instead of failing. Fields start
 * with defaults, so keys missing from the JSON keep those values, while a key sent as an explicit
 * null overwrites them. Instances can nest through subBaseExceptionMos, forming a tree that
 * serialization walks entry by entry. Getters and setters hand out and store the field references
 * directly, with no copying or checks.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseExceptionMO
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseExceptionMO {


    /**
     * Defaults to "SERVICE_EXCEPTION" when the input has no exceptionType key. The setter or the
     * JSON may replace it with any string or with null, since nothing here restricts the value.
     */
    @JsonProperty("exceptionType")
    private String exceptionType = "SERVICE_EXCEPTION";
    /**
     * Follows the same default rule as exceptionType: an absent key keeps
     * "exception_framework2_0".
     */
    @JsonProperty("exceptionTag")
    private String exceptionTag = "exception_framework2_0";


    @JsonProperty("exceptionId")
    private String exceptionId = null;

    /**
     * The four argument lists start empty. A fresh or partly filled object therefore returns an
     * empty list, not null, until a setter or an explicit JSON null replaces it.
     */
    @JsonProperty("descArgs")
    private List<String> descArgs = new ArrayList<String>();

    @JsonProperty("reasonArgs")
    private List<String> reasonArgs = new ArrayList<String>();

    @JsonProperty("detailArgs")
    private List<String> detailArgs = new ArrayList<String>();

    @JsonProperty("adviceArgs")
    private List<String> adviceArgs = new ArrayList<String>();

    /**
     * Holds children of the same type. An object must not be added to its own list or to a
     * descendant's list, because serialization follows every nested entry.
     */
    @JsonProperty("subBaseExceptionMos")
    private List<BaseExceptionMO> subBaseExceptionMos = new ArrayList<BaseExceptionMO>();

    /**
     * Boxed Boolean with no default, so it has three states: null until set, then true or false.
     */
    @JsonProperty("traceIDAndSvcNameTag")
    private Boolean traceIDAndSvcNameTag = null;

    /**
     * 获取exceptionType
     *
     * @return exceptionType
     */
    public String getExceptionType() {
        return exceptionType;
    }

    /**
     * 设置exceptionType
     *
     * @param exceptionType exceptionType
     */
    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
    }

    /**
     * 获取exceptionTag
     *
     * @return exceptionTag
     */
    public String getExceptionTag() {
        return exceptionTag;
    }

    /**
     * 设置exceptionTag
     *
     * @param exceptionTag exceptionTag
     */
    public void setExceptionTag(String exceptionTag) {
        this.exceptionTag = exceptionTag;
    }

    /**
     * 获取exceptionId
     *
     * @return exceptionId
     */
    public String getExceptionId() {
        return exceptionId;
    }

    /**
     * 设置exceptionId
     *
     * @param exceptionId exceptionId
     */
    public void setExceptionId(String exceptionId) {
        this.exceptionId = exceptionId;
    }

    /**
     * 获取descArgs
     *
     * @return descArgs
     */
    public List<String> getDescArgs() {
        // Returns the live list, so adding to it changes this object's descArgs directly.
        return descArgs;
    }

    /**
     * 设置descArgs
     *
     * @param descArgs descArgs
     */
    public void setDescArgs(List<String> descArgs) {
        // Stores the given reference; a null argument makes getDescArgs return null instead of an
        // empty list.
        this.descArgs = descArgs;
    }

    /**
     * 获取reasonArgs
     *
     * @return reasonArgs
     */
    public List<String> getReasonArgs() {
        return reasonArgs;
    }

    /**
     * 设置reasonArgs
     *
     * @param reasonArgs reasonArgs
     */
    public void setReasonArgs(List<String> reasonArgs) {
        this.reasonArgs = reasonArgs;
    }

    /**
     * 获取detailArgs
     *
     * @return detailArgs
     */
    public List<String> getDetailArgs() {
        return detailArgs;
    }

    /**
     * 设置detailArgs
     *
     * @param detailArgs detailArgs
     */
    public void setDetailArgs(List<String> detailArgs) {
        this.detailArgs = detailArgs;
    }

    /**
     * 获取adviceArgs
     *
     * @return adviceArgs
     */
    public List<String> getAdviceArgs() {
        return adviceArgs;
    }

    /**
     * 设置adviceArgs
     *
     * @param adviceArgs adviceArgs
     */
    public void setAdviceArgs(List<String> adviceArgs) {
        this.adviceArgs = adviceArgs;
    }

    /**
     * 获取subBaseExceptionMos
     *
     * @return subBaseExceptionMos
     */
    public List<BaseExceptionMO> getSubBaseExceptionMos() {
        return subBaseExceptionMos;
    }

    /**
     * 设置subBaseExceptionMos
     *
     * @param subBaseExceptionMos subBaseExceptionMos
     */
    public void setSubBaseExceptionMos(List<BaseExceptionMO> subBaseExceptionMos) {
        this.subBaseExceptionMos = subBaseExceptionMos;
    }

    /**
     * 获取traceIDAndSvcNameTag
     *
     * @return traceIDAndSvcNameTag
     */
    public Boolean getTraceIDAndSvcNameTag() {
        return traceIDAndSvcNameTag;
    }

    /**
     * 设置traceIDAndSvcNameTag
     *
     * @param traceIDAndSvcNameTag traceIDAndSvcNameTag
     */
    public void setTraceIDAndSvcNameTag(Boolean traceIDAndSvcNameTag) {
        this.traceIDAndSvcNameTag = traceIDAndSvcNameTag;
    }

}
