/*
 * Jackson bean for a deletion outcome: an HTTP-style result code, an exception message and a list
 * of FailInfo entries. Unknown JSON keys are ignored on read, and fields left out of the payload
 * keep their defaults.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.dsoe.dsoemanagementservice.model.FailInfo;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class DeleteResult {
    @JsonProperty("resultHTTPCode")
    private Integer resultHTTPCode = null;

    @JsonProperty("exceptionInfo")
    private String exceptionInfo = null;

    /**
     * Defaults to an empty list, so an omitted key yields a list with no entries rather than null;
     * the getter returns this same list, so adding to it changes the bean.
     */
    @JsonProperty("failList")
    private List<FailInfo> failList = new ArrayList();

    public Integer getResultHTTPCode() {
        return this.resultHTTPCode;
    }

    public void setResultHTTPCode(Integer resultHTTPCode) {
        this.resultHTTPCode = resultHTTPCode;
    }

    public String getExceptionInfo() {
        return this.exceptionInfo;
    }

    public void setExceptionInfo(String exceptionInfo) {
        this.exceptionInfo = exceptionInfo;
    }

    public List<FailInfo> getFailList() {
        return this.failList;
    }

    public void setFailList(List<FailInfo> failList) {
        this.failList = failList;
    }
}
