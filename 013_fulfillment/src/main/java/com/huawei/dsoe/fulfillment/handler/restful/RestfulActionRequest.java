package com.huawei.dsoe.fulfillment.handler.restful;

import com.huawei.dsoe.fulfillment.common.constant.RestfulConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * One REST call built from a restful action template: every expression of the template's request
 * section is already evaluated.
 */
public class RestfulActionRequest {
    // 请求地址
    private String uri;

    // 请求方法
    private String method;

    // 超时时间(ms)
    private int timeout;

    // 请求头
    private Map<String, String> headers;

    // 请求体
    private String body;

    // 异步请求状态的Url
    private String statusUri;

    // 操作对象
    private String operObj;

    /**
     * The call as the templates and the dry-run result see it: uri, method, headers, timeout and
     * body.
     *
     * @return description of the call
     */
    public Map<String, Object> toResultMap() {
        Map<String, Object> result = new HashMap<>();
        result.put(RestfulConstant.URI, uri);
        result.put(RestfulConstant.METHOD, method);
        result.put(RestfulConstant.HEADERS, headers);
        result.put(RestfulConstant.TIMEOUT, timeout);
        result.put(RestfulConstant.BODY, body);
        return result;
    }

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

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getStatusUri() {
        return statusUri;
    }

    public void setStatusUri(String statusUri) {
        this.statusUri = statusUri;
    }

    public String getOperObj() {
        return operObj;
    }

    public void setOperObj(String operObj) {
        this.operObj = operObj;
    }
}
