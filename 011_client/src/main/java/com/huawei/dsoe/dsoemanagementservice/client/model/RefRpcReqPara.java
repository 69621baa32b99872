/*
 * Carries a call request aimed at a target, given by type and id, plus a workflow name. Jackson
 * binds each field to its annotated key and ignores unknown keys, and Lombok generates the
 * accessors.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class RefRpcReqPara {
    @JsonProperty("targetType")
    private String targetType = null;
    @JsonProperty("targetId")
    private String targetId = null;
    @JsonProperty("workflowName")
    private String workflowName = null;
    @JsonProperty("requestID")
    private String requestID = null;
    @JsonProperty("reqComment")
    private String reqComment = null;
    /**
     * Jackson leaves this at 600 when the key is absent, but an explicit JSON null overwrites it
     * with null.
     */
    @JsonProperty("reqTimeout")
    private Integer reqTimeout = 600;
    @JsonProperty("inputInfo")
    private com.fasterxml.jackson.databind.JsonNode inputInfo = null;
}
