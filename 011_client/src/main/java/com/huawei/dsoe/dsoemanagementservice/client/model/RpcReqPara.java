/*
 * Minimal request DTO for a call: an id, a comment, a timeout and free-form JSON input. Jackson
 * binds it by the annotated keys and ignores unknown keys.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class RpcReqPara {

    @JsonProperty("requestID")
    private String requestID = null;
    @JsonProperty("reqComment")
    private String reqComment = null;
    /**
     * Stays 600 if the JSON omits the key, and becomes null if the key is given as null.
     */
    @JsonProperty("reqTimeout")
    private Integer reqTimeout = 600;
    /**
     * Kept as an untyped JSON tree so that any input shape passes through unchanged.
     */
    @JsonProperty("inputInfo")
    private com.fasterxml.jackson.databind.JsonNode inputInfo = null;
}
