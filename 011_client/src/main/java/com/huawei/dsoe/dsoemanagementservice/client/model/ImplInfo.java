/*
 * Jackson bean naming a service implementation by its id, service ID and root service ID, with two
 * ServiceImplementation objects bound as nested beans, one for drafting and one for fulfillment.
 * Unknown JSON keys are ignored at this level. This class is not the innermodel.api ImplInfo that
 * ImplResult holds, even though the names match.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class ImplInfo {
    @JsonProperty("id")
    private String id = null;

    @JsonProperty("serviceID")
    private String serviceID = null;

    @JsonProperty("rootServiceID")
    private String rootServiceID = null;

    /**
     * Bound to the typed ServiceImplementation, unlike ImplReq, which keeps its draftingImpl as a
     * raw JSON tree; a missing key leaves it null.
     */
    @JsonProperty("draftingImpl")
    private ServiceImplementation draftingImpl = null;

    /**
     * Null unless the payload or a caller sets it, so readers must check for null before using it.
     */
    @JsonProperty("fulfillmentImpl")
    private ServiceImplementation fulfillmentImpl = null;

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

    public String getRootServiceID() {
        return this.rootServiceID;
    }

    public void setRootServiceID(String rootServiceID) {
        this.rootServiceID = rootServiceID;
    }

    public ServiceImplementation getDraftingImpl() {
        return this.draftingImpl;
    }

    public void setDraftingImpl(ServiceImplementation draftingImpl) {
        this.draftingImpl = draftingImpl;
    }

    public ServiceImplementation getFulfillmentImpl() {
        return this.fulfillmentImpl;
    }

    public void setFulfillmentImpl(ServiceImplementation fulfillmentImpl) {
        this.fulfillmentImpl = fulfillmentImpl;
    }
}
