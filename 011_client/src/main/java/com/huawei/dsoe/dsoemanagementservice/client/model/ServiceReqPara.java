/*
 * Request DTO for creating or changing a service: free-form properties and customized parameters,
 * an intended state, a request id, a timeout, a rollback flag, a comment and a prior
 * implementation id. Jackson binds it by the annotated keys and ignores unknown keys.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class ServiceReqPara {
    @JsonProperty("properties")
    private com.fasterxml.jackson.databind.JsonNode properties = null;
    @JsonProperty("updateTime")
    private String updateTime = null;
    @JsonProperty("intentProvisonState")
    private String intentProvisonState = null;
    @JsonProperty("requestID")
    private String requestID = null;
    /**
     * Stays 600 if omitted and becomes null on an explicit null.
     */
    @JsonProperty("reqTimeout")
    private Integer reqTimeout = 600;
    /**
     * Kept as the string "false", not a boolean, so it matches how the request-state DTO stores
     * the same flag.
     */
    @JsonProperty("isAutoRollback")
    private String isAutoRollback = "false";

    @JsonProperty("reqComment")
    private String reqComment = null;
    /**
     * An untyped JSON tree that passes caller-specific parameters through unchanged.
     */
    @JsonProperty("customizedParam")
    private com.fasterxml.jackson.databind.JsonNode customizedParam = null;
    @JsonProperty("preDraftingImplID")
    private String preDraftingImplID = null;

}
