/*
 * Action template of type restful. On execution it builds a concrete request from its request
 * template, passes it to RestfulActionExecutor, and turns the response text into a body object. It
 * also carries the endpoint and cached values that RestfulActionTemplateParser reads from the
 * template.
 */
package com.huawei.dsoe.respkg.restful;

import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.dsoe.respkg.model.ActionExecuteContext;
import com.huawei.dsoe.respkg.model.ActionTemplate;

/**
 * An action that access the restful API (like post).
 */
public class RestfulActionTemplate extends ActionTemplate {
    /**
     * Type name that RestfulActionTemplateParser reports from getTypeName.
     */
    public static final String NAME = "restful";
    
    private AbstractExpression endpoint;
    
    private String cached;
    
    @Override
    protected Object returnRspBody(ActionExecuteContext context) {
        // form request
        RestfulActionRequest reqIns = RestfulRequestHandler.genRequest(context, getRequest());
        // Stops when building the request marked the context failed or the template request was
        // not the restful kind, so nothing is sent.
        if (context.isFailed() || (reqIns == null)) {
            return null;
        }
        
        // send
        RestfulResponse rspIns = RestfulActionExecutor.send(reqIns);
        if (rspIns == null) {
            return null;
        }
        
        // read the response from the response entity
        return RestfulRspBodyHandler.getResponseBody(rspIns.getResponseContent(), reqIns.getHeaders());
    }
    
    public AbstractExpression getEndpoint() {
        return endpoint;
    }
    
    public String getCached() {
        return cached;
    }
    
    public void setEndpoint(AbstractExpression endpoint) {
        this.endpoint = endpoint;
    }
    
    public void setCached(String cached) {
        this.cached = cached;
    }
    
}
