/*
 * Jackson bean pairing an implementation ID with the request ID returned for it, ignoring unknown
 * keys.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class ImplRspID {
    @JsonProperty("implID")
    private String implID = null;

    @JsonProperty("requestID")
    private String requestID = null;

    public String getImplID() {
        return this.implID;
    }

    public void setImplID(String implID) {
        this.implID = implID;
    }

    public String getRequestID() {
        return this.requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }
}
