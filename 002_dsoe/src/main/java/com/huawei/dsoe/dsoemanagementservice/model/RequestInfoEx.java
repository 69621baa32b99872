/*
 * Carries a service ID and a request ID together with three untyped JSON trees: a response body, a
 * drafting body and a changed member service.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.databind.JsonNode;

public class RequestInfoEx {
    private String serviceID;
    private String requestId;
    /**
     * The JsonNode fields hold raw JSON trees, so callers read their contents by key rather than
     * through typed getters.
     */
    private JsonNode rspBody;
    private JsonNode draftingBody;
    private JsonNode changedMemberService;

    // Getters and Setters
    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRspBody(JsonNode rspBody) {
        this.rspBody = rspBody;
    }

    public void setDraftingBody(JsonNode draftingBody) {
        this.draftingBody = draftingBody;
    }

    public void setChangedMemberService(JsonNode changedMemberService) {
        this.changedMemberService = changedMemberService;
    }

    public String getServiceID() {
        return serviceID;
    }

    public String getRequestId() {
        return requestId;
    }

    public JsonNode getRspBody() {
        return rspBody;
    }

    public JsonNode getDraftingBody() {
        return draftingBody;
    }

    public JsonNode getChangedMemberService() {
        return changedMemberService;
    }
}
