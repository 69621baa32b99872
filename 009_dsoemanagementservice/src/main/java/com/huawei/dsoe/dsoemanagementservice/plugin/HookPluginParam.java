/*
 * Carries the inputs for one hook plugin invocation: HTTP context, request, the old and new
 * service state, the old fulfillment JSON, action and operation types, workflow name and a
 * free-form parameter map. Some setters return this so calls can be chained while the object is
 * built, and the rest return void. Fields not set stay null, except paramMap, which starts as an
 * empty HashMap.
 */
package com.huawei.dsoe.dsoemanagementservice.plugin;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.AbstractActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import java.util.HashMap;
import java.util.Map;

public class HookPluginParam {
    private HttpContext httpContext;

    private RequestInfo requestInfo;

    private ServiceInfo oldServiceInfo;

    private JsonNode oldFulfillmentImpl;

    private ServiceInfo newServiceInfo;

    private String actionType;

    private String operationType;

    private String workflowName;

    private Map<String, Object> paramMap = new HashMap<>();

    /**
     * When an action parameter is given, the map is taken from its data parameter. A null argument
     * leaves the empty HashMap in place.
     */
    public <T extends AbstractActionParameter<D>, D extends ActionDataParameter> HookPluginParam(T actionParam) {
        if (null != actionParam) {
            this.paramMap = actionParam.getDataParameter().getParamMap();
        }
    }

    public HookPluginParam setHttpContext(HttpContext httpContext) {
        this.httpContext = httpContext;
        return this;
    }

    public HookPluginParam setRequestInfo(RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
        return this;
    }

    public HookPluginParam setOldServiceInfo(ServiceInfo oldServiceInfo) {
        this.oldServiceInfo = oldServiceInfo;
        return this;
    }

    public HookPluginParam setOldFulfillmentImpl(JsonNode oldFulfillmentImpl) {
        this.oldFulfillmentImpl = oldFulfillmentImpl;
        return this;
    }

    public HookPluginParam setNewServiceInfo(ServiceInfo newServiceInfo) {
        this.newServiceInfo = newServiceInfo;
        return this;
    }

    public HookPluginParam setActionType(String actionType) {
        this.actionType = actionType;
        return this;
    }

    /**
     * Leaves every field null except paramMap, which stays an empty map.
     */
    public HookPluginParam() {
    }

    public HttpContext getHttpContext() {
        return httpContext;
    }

    public RequestInfo getRequestInfo() {
        return requestInfo;
    }

    public ServiceInfo getOldServiceInfo() {
        return oldServiceInfo;
    }

    public JsonNode getOldFulfillmentImpl() {
        return oldFulfillmentImpl;
    }

    public ServiceInfo getNewServiceInfo() {
        return newServiceInfo;
    }

    public String getActionType() {
        return actionType;
    }

    public String getOperationType() {
        return operationType;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    /**
     * These setters return void, unlike the ones above, so they cannot be chained.
     */
    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public void setWorkflowName(String workflowName) {
        this.workflowName = workflowName;
    }

    /**
     * Replaces the map wholesale. Passing null makes getParamMap return null.
     */
    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }
}
