/*
 * Mutable holder for one evaluated REST call: uri, method, timeout, headers, body and a status
 * uri. It only stores what its setters are given and performs no call itself.
 */
package com.huawei.dsoe.respkg.restful;

import java.util.Map;

/**
 * One REST call built from a restful action template of a resource package: the request
 * expressions evaluated in an action execute context.
 */
public class RestfulActionRequest {
    private String uri;

    private String method;

    private int timeout;

    private Map<String, String> headers;

    /**
     * Body is an Object rather than a String, so it can hold a structured value as well as text;
     * the getters return the stored references, so the headers map and body are shared with
     * whoever set them.
     */
    private Object body;

    private String statusUri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public String getStatusUri() {
        return statusUri;
    }

    public void setStatusUri(String statusUri) {
        this.statusUri = statusUri;
    }
}
