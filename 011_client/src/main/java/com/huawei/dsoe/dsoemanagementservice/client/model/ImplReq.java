/*
 * Jackson request body that submits a drafting implementation for a service, along with a request
 * ID and comment. The drafting part is kept as an untyped JSON tree, so any JSON shape passes
 * through without being bound to a class here.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class ImplReq {
    @JsonProperty("id")
    private String id = null;

    @JsonProperty("serviceID")
    private String serviceID = null;

    /**
     * The name is fully qualified because this package also declares a class called JsonNode,
     * which the simple name would resolve to; the field holds whatever JSON value arrives, and it
     * stays null if the key is absent.
     */
    @JsonProperty("draftingImpl")
    private com.fasterxml.jackson.databind.JsonNode draftingImpl = null;

    /**
     * Null by default, and nothing in this bean fills it in, so the caller sets it.
     */
    @JsonProperty("requestID")
    private String requestID = null;

    @JsonProperty("reqComment")
    private String reqComment = null;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServiceID() {
        return this.serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public com.fasterxml.jackson.databind.JsonNode getDraftingImpl() {
        return this.draftingImpl;
    }

    public void setDraftingImpl(com.fasterxml.jackson.databind.JsonNode draftingImpl) {
        this.draftingImpl = draftingImpl;
    }

    public String getRequestID() {
        return this.requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getReqComment() {
        return this.reqComment;
    }

    public void setReqComment(String reqComment) {
        this.reqComment = reqComment;
    }
}
