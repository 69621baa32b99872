/*
 * Holds the full state of one request: its identity and parent, the service it acts on, its
 * timing, its rollback and recycle options, the raw URI, header and body, its progress and result,
 * and the ids of its member requests. Jackson reads and writes it by the annotated keys and
 * ignores unknown keys. Defaults apply only when a key is absent.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class RequestInfo {
    @JsonProperty("id")
    private String id = null;
    @JsonProperty("parentID")
    private String parentID = null;
    @JsonProperty("serviceID")
    private String serviceID = null;
    @JsonProperty("actionType")
    private String actionType = null;

    /**
     * The JSON key keeps this exact spelling, so renaming the annotation value would change the
     * wire format for every peer.
     */
    @JsonProperty("intentProvisonState")
    private String intentProvisonState = null;
    @JsonProperty("reqStartTime")
    private String reqStartTime = null;

    @JsonProperty("reqFiniTime")
    private String reqFiniTime = null;

    /**
     * Defaults to 600 when the key is missing. An explicit null replaces it, so readers of the
     * boxed value must still check for null.
     */
    @JsonProperty("reqTimeout")
    private Integer reqTimeout = 600;
    /**
     * Boolean-like flags here are Strings with textual defaults, so comparisons must be string
     * equality, and a value such as "TRUE" will not equal "true".
     */
    @JsonProperty("isAutoRollback")
    private String isAutoRollback = "false";
    @JsonProperty("versionUpgradeMode")
    private String versionUpgradeMode = "None";
    @JsonProperty("isForceRollback")
    private String isForceRollback = "false";
    @JsonProperty("toRecycleBin")
    private String toRecycleBin = "true";
    @JsonProperty("reqComment")
    private String reqComment = null;
    @JsonProperty("reqUri")
    private String reqUri = null;
    /**
     * Header, body and the other JsonNode fields hold arbitrary JSON trees with no fixed schema,
     * and they are passed through without being bound to typed classes.
     */
    @JsonProperty("reqHeader")
    private com.fasterxml.jackson.databind.JsonNode reqHeader = null;
    @JsonProperty("reqBody")
    private com.fasterxml.jackson.databind.JsonNode reqBody = null;

    @JsonProperty("customizedParam")
    private com.fasterxml.jackson.databind.JsonNode customizedParam = null;
    @JsonProperty("isFinished")
    private String isFinished = null;
    @JsonProperty("progress")
    private Integer progress = null;

    @JsonProperty("progressInfo")
    private String progressInfo = null;
    /**
     * Starts at 0 rather than null, unlike the same field in the RPC result DTO, so an unset code
     * reads as 0.
     */
    @JsonProperty("resultHTTPCode")
    private Integer resultHTTPCode = 0;
    @JsonProperty("errorInfo")
    private String errorInfo = null;
    @JsonProperty("changedMemberService")
    private com.fasterxml.jackson.databind.JsonNode changedMemberService = null;
    /**
     * Starts as an empty list, so an absent key yields no member ids instead of null. A JSON null
     * still sets it to null.
     */
    @JsonProperty("memberRequests")
    private List<String> memberRequests = new ArrayList<>();
    @JsonProperty("extendContext")
    private com.fasterxml.jackson.databind.JsonNode extendContext = null;
}
