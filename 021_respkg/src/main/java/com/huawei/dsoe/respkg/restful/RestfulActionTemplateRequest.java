/*
 * Request part of a restful action template. It holds unevaluated expressions for uri, method,
 * timeout and status uri and a map from header name to expression, alongside inherited base fields
 * such as the body. RestfulActionTemplateParser fills it, and RestfulRequestHandler evaluates each
 * expression against an execution context to build the concrete request.
 */
package com.huawei.dsoe.respkg.restful;

import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.dsoe.respkg.model.ActionTemplateRequest;

import java.util.Map;

public class RestfulActionTemplateRequest extends ActionTemplateRequest {
    private AbstractExpression uri;
    
    private AbstractExpression method;
    
    private AbstractExpression timeout;
    
    /**
     * May refer to the parser's DEFAULT_HEADERS instance, which every template without its own
     * headers also references.
     */
    private Map<String, AbstractExpression> headers;
    
    private AbstractExpression statusUri;
    
    public AbstractExpression getUri() {
        return uri;
    }
    
    public AbstractExpression getMethod() {
        return method;
    }
    
    public AbstractExpression getTimeout() {
        return timeout;
    }
    
    public Map<String, AbstractExpression> getHeaders() {
        return headers;
    }
    
    public AbstractExpression getStatusUri() {
        return statusUri;
    }
    
    public void setUri(AbstractExpression uri) {
        this.uri = uri;
    }
    
    public void setMethod(AbstractExpression method) {
        this.method = method;
    }
    
    public void setTimeout(AbstractExpression timeout) {
        this.timeout = timeout;
    }
    
    public void setHeaders(Map<String, AbstractExpression> headers) {
        this.headers = headers;
    }
    
    public void setStatusUri(AbstractExpression statusUri) {
        this.statusUri = statusUri;
    }
}
