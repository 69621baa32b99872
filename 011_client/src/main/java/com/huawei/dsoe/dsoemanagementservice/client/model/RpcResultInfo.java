/*
 * Reports the outcome of a call: its id and service, start and finish times, completion flag,
 * progress, HTTP result code, error text and free-form outputs. Jackson reads it by the annotated
 * keys, and unknown keys are dropped, so new server fields do not break parsing.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class RpcResultInfo {
    @JsonProperty("id")
    private String id = null;
    @JsonProperty("serviceID")
    private String serviceID = null;

    @JsonProperty("reqStartTime")
    private String reqStartTime = null;

    @JsonProperty("reqFiniTime")
    private String reqFiniTime = null;

    /**
     * A String rather than a boolean, so callers must compare its text.
     */
    @JsonProperty("isFinished")
    private String isFinished = null;
    @JsonProperty("progress")
    private Integer progress = null;

    @JsonProperty("progressInfo")
    private String progressInfo = null;
    /**
     * Defaults to null here, whereas the request-state DTO defaults to 0, so a null check is
     * needed before unboxing.
     */
    @JsonProperty("resultHTTPCode")
    private Integer resultHTTPCode = null;
    @JsonProperty("errorInfo")
    private String errorInfo = null;
    /**
     * Outputs stay a raw JSON tree, and callers navigate it themselves.
     */
    @JsonProperty("outputs")
    private com.fasterxml.jackson.databind.JsonNode outputs = null;
}
