package com.huawei.dsoe.ruleengine.rule;

import java.util.Map;

/**
 * Per-run HTTP operation made by OperationDefHttp.instantiate, with the url, query and body
 * already resolved against the inputs.
 */
public class OperationHttp extends Operation {
    private String method;

    private String url;

    private Map<String, Object> queryParas;

    private Object body;

    /**
     * 0 or less means no timeout was configured.
     */
    private int timeout;

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getQueryParas() {
        return queryParas;
    }

    public Object getBody() {
        return body;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setQueryParas(Map<String, Object> queryParas) {
        this.queryParas = queryParas;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
