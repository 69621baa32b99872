/*
 * Mutable payload carried by an action. It holds the service before and after the change,
 * implementation info for both sides and the implementation result, plus operator, workflow, input
 * and container details that are filled in as the action proceeds. Only the two services are set
 * at construction. Every other field stays null until its setter runs, except the parameter map,
 * which exists from the start. isControllerCheckError derives its flag from the stored result, so
 * it reflects whatever setImplResult last wrote.
 */
package com.huawei.dsoe.dsoemanagementservice.business.statemgr;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Maps;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;

import java.util.Map;
import java.util.Optional;

public class ActionDataParameter {

    /**
     * Final and created per instance, so it is never null; getParamMap hands out this same map, so
     * callers add or remove entries in place.
     */
    private final Map<String, Object> paramMap = Maps.newHashMap();

    private ServiceInfo prevService;

    private ServiceInfo currService;

    private String preDraftingImplID;

    private ImplResult implResult;

    private ImplInfo preImplInfo;

    private ImplInfo currImplInfo;

    private Map<String, String> operatorInfo;

    private String workflowName;

    private JsonNode inputs;

    private String containerId;

    private String implIdBeforeModify;

    private RequestInfo lastRequestInfo;

    /**
     * Either service may be null here; nothing in this class checks them.
     */
    public ActionDataParameter(ServiceInfo prevService, ServiceInfo currService) {
        this.prevService = prevService;
        this.currService = currService;
    }

    /**
     * Optional.ofNullable makes a missing result give false, and map drops a null code in the same
     * way. Otherwise the answer is whether the code equals 4000: a result with code 4000 gives
     * true, and one with 200 gives false.
     */
    public boolean isControllerCheckError() {
        return Optional.ofNullable(this.implResult)
            .map(ImplResult::getResultHTTPCode)
            .map(code -> code == 4000)
            .orElse(false);
    }

    /**
     * Returns the live map held in the final field, not a copy.
     */
    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public ServiceInfo getPrevService() {
        return prevService;
    }

    public ServiceInfo getCurrService() {
        return currService;
    }

    public String getPreDraftingImplID() {
        return preDraftingImplID;
    }

    public ImplResult getImplResult() {
        return implResult;
    }

    public ImplInfo getPreImplInfo() {
        return preImplInfo;
    }

    public ImplInfo getCurrImplInfo() {
        return currImplInfo;
    }

    public Map<String, String> getOperatorInfo() {
        return operatorInfo;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public JsonNode getInputs() {
        return inputs;
    }

    public String getContainerId() {
        return containerId;
    }

    public String getImplIdBeforeModify() {
        return implIdBeforeModify;
    }

    public RequestInfo getLastRequestInfo() {
        return lastRequestInfo;
    }

    public void setPrevService(ServiceInfo prevService) {
        this.prevService = prevService;
    }

    public void setCurrService(ServiceInfo currService) {
        this.currService = currService;
    }

    public void setPreDraftingImplID(String preDraftingImplID) {
        this.preDraftingImplID = preDraftingImplID;
    }

    public void setImplResult(ImplResult implResult) {
        this.implResult = implResult;
    }

    public void setPreImplInfo(ImplInfo preImplInfo) {
        this.preImplInfo = preImplInfo;
    }

    public void setCurrImplInfo(ImplInfo currImplInfo) {
        this.currImplInfo = currImplInfo;
    }

    public void setOperatorInfo(Map<String, String> operatorInfo) {
        this.operatorInfo = operatorInfo;
    }

    public void setWorkflowName(String workflowName) {
        this.workflowName = workflowName;
    }

    public void setInputs(JsonNode inputs) {
        this.inputs = inputs;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public void setImplIdBeforeModify(String implIdBeforeModify) {
        this.implIdBeforeModify = implIdBeforeModify;
    }

    public void setLastRequestInfo(RequestInfo lastRequestInfo) {
        this.lastRequestInfo = lastRequestInfo;
    }

}
