/*
 * Request DTO that pairs a target, by type and id, with two JSON trees: one to apply and one to
 * reverse it. It also carries a uuid.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class SharedReferenceReq {
    @JsonProperty("uuid")
    private String uuid = null;
    @JsonProperty("targetType")
    private String targetType = null;
    @JsonProperty("targetId")
    private String targetId = null;
    /**
     * Both trees are held as raw JsonNode, so their structure is neither checked nor typed here.
     */
    @JsonProperty("patchTarget")
    private com.fasterxml.jackson.databind.JsonNode patchTarget = null;
    @JsonProperty("undoPatch")
    private com.fasterxml.jackson.databind.JsonNode undoPatch = null;
}
