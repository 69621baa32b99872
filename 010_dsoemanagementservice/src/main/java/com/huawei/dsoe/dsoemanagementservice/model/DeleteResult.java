/*
 * Reports the outcome of a delete request as an HTTP-style code, optional exception text and a
 * list of per-item failures. Jackson binds the fields directly, ignores unknown keys and
 * serializes through the annotated getters.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

/**
 * 删除操作结果
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class DeleteResult {

    /**
     * The range check allows 0..65535. A negative value fails, and null passes.
     */
    @Min(0L)
    @Max(65535L)
    @Valid
    @JsonProperty("resultHTTPCode")
    private Integer resultHTTPCode = null;

    @Size(min = 0, max = 65535)
    @Valid
    @JsonProperty("exceptionInfo")
    private String exceptionInfo = null;

    @Valid
    @JsonProperty("failList")
    private List<FailInfo> failList = new ArrayList<>();

    @JsonProperty("resultHTTPCode")
    public Integer getResultHTTPCode() {
        return resultHTTPCode;
    }

    public void setResultHTTPCode(Integer resultHTTPCode) {
        this.resultHTTPCode = resultHTTPCode;
    }

    @JsonProperty("exceptionInfo")
    public String getExceptionInfo() {
        return exceptionInfo;
    }

    public void setExceptionInfo(String exceptionInfo) {
        this.exceptionInfo = exceptionInfo;
    }

    @JsonProperty("failList")
    public List<FailInfo> getFailList() {
        return failList;
    }

    public void setFailList(List<FailInfo> failList) {
        // Replaces the list reference. null is accepted and serializes as null.
        this.failList = failList;
    }

}
