/*
 * Request DTO naming a referrer by id, role and key, deserialized by Jackson with unknown keys
 * ignored and with Lombok getters and setters.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class ReferCountReq {
    /**
     * Every field starts null, so callers must check for null on any key the JSON omitted.
     */
    @JsonProperty("referId")
    private String referId = null;
    @JsonProperty("referRole")
    private String referRole = null;
    @JsonProperty("referKey")
    private String referKey = null;

}
