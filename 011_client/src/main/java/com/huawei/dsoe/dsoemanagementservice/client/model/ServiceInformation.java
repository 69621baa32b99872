/*
 * Snapshot of a service: its free-form properties, its intended, provisioning, consistency and
 * pending states, its update and create times, an embedded request-state record, an implementation
 * id and a name. Jackson binds it by annotated key and skips unknown keys.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class ServiceInformation {
    @JsonProperty("properties")
    private com.fasterxml.jackson.databind.JsonNode properties = null;

    @JsonProperty("intentProvisonState")
    private String intentProvisonState = null;

    @JsonProperty("provisonState")
    private String provisonState = null;

    @JsonProperty("consistentState")
    private String consistentState = null;
    /**
     * The only field with a non-null default, the string "false", kept when the key is absent.
     */
    @JsonProperty("pendingState")
    private String pendingState = "false";

    /**
     * Times are plain Strings, and no format is parsed or enforced here.
     */
    @JsonProperty("updateTime")
    private String updateTime = null;

    @JsonProperty("createTime")
    private String createTime = null;

    /**
     * Nested request-state object, deserialized with that class's own defaults when present and
     * left null when the key is absent.
     */
    @JsonProperty("requestInfo")
    private RequestInfo requestInfo = null;
    @JsonProperty("implID")
    private String implID = null;
    @JsonProperty("name")
    private String name = null;
}
