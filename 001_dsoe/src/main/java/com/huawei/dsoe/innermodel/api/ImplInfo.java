/*
 * Jackson-mapped holder for one service implementation seen three ways: a drafting tree, a
 * fulfillment tree carrying extra per-node data, and a workflow graph, together with its work
 * plan. Serialization reads fields directly and ignores unknown JSON properties. Getters and
 * setters take part only where they carry an explicit @JsonProperty.
 */
package com.huawei.dsoe.innermodel.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.workflow.WorkflowInstance;

/**
 * Unknown properties are dropped on read instead of failing; field detection is ANY while getter
 * and setter detection is NONE.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ImplInfo {

    @JsonProperty("id")
    private String id;

    @JsonProperty("serviceID")
    private String serviceID;

    /**
     * The field itself is excluded from JSON, while its getter carries an explicit name and its
     * setter carries none, so the only shown way to set it is setRootServiceID.
     */
    @JsonIgnore
    private String rootServiceID;

    @JsonProperty("draftingImpl")
    private ServiceImplementation draftingImpl;

    /**
     * Typed as the extended implementation, so node infos, key ids and persist mode travel with
     * the fulfillment tree.
     */
    @JsonProperty("fulfillmentImpl")
    private ServiceImplExt fulfillmentImpl;

    @JsonProperty("workflowImpl")
    private WorkflowInstance workflowImpl;

    @JsonProperty("workPlan")
    private WorkPlan workPlan;

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("serviceID")
    public String getServiceID() {
        return serviceID;
    }

    @JsonProperty("rootServiceID")
    public String getRootServiceID() {
        return rootServiceID;
    }

    @JsonProperty("draftingImpl")
    public ServiceImplementation getDraftingImpl() {
        return draftingImpl;
    }

    @JsonProperty("fulfillmentImpl")
    public ServiceImplExt getFulfillmentImpl() {
        return fulfillmentImpl;
    }

    @JsonProperty("workflowImpl")
    public WorkflowInstance getWorkflowImpl() {
        return workflowImpl;
    }

    @JsonProperty("workPlan")
    public WorkPlan getWorkPlan() {
        return workPlan;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("serviceID")
    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public void setRootServiceID(String rootServiceID) {
        this.rootServiceID = rootServiceID;
    }

    @JsonProperty("draftingImpl")
    public void setDraftingImpl(ServiceImplementation draftingImpl) {
        this.draftingImpl = draftingImpl;
    }

    @JsonProperty("fulfillmentImpl")
    public void setFulfillmentImpl(ServiceImplExt fulfillmentImpl) {
        this.fulfillmentImpl = fulfillmentImpl;
    }

    @JsonProperty("workflowImpl")
    public void setWorkflowImpl(WorkflowInstance workflowImpl) {
        this.workflowImpl = workflowImpl;
    }

    @JsonProperty("workPlan")
    public void setWorkPlan(WorkPlan workPlan) {
        this.workPlan = workPlan;
    }
}
