/*
 * Carries the outcome of a Java API action handler as a REST-style response. To the inherited
 * status it adds an error text, two string-keyed result maps, two nullable Boolean flags and a raw
 * body string. A new instance starts at HTTP status 200, so it reads as a success unless a caller
 * sets another status, even when errorInfo is filled.
 */
package com.huawei.dsoe.plugincbb.fulfillmentprovider.javaapi;

import com.huawei.bsp.roa.util.restclient.RestfulResponse;

import java.util.Map;

/**
 * JavaApiResponse
 */
public class JavaApiResponse extends RestfulResponse {
    /**
     * 执行错误
     */
    private String errorInfo;

    /**
     * 响应属性值
     */
    private Map<String, Object> responseProperties;

    /**
     * 响应属性值
     */
    private Map<String, Object> responseAttributes;

    /**
     * 执行结果
     */
    private Boolean responseResult;

    /**
     * 资源是否存在
     */
    private Boolean responseExist;

    /**
     * responseBody
     */
    private String responseBody;

    /**
     * A handler that only fills the result fields and never touches the status still returns 200
     * (OK).
     */
    public JavaApiResponse() {
        this.setStatus(200);
    }

    /**
     * @return String
     */
    public String getErrorInfo() {
        return errorInfo;
    }

    /**
     * @return Map<String, Object>
     */
    public Map<String, Object> getResponseProperties() {
        return responseProperties;
    }

    /**
     * @return Map<String, Object>
     */
    public Map<String, Object> getResponseAttributes() {
        return responseAttributes;
    }

    /**
     * @return Boolean
     */
    public Boolean getResponseResult() {
        // This is a boxed Boolean, so null means no result was set, which is distinct from false;
        // unboxing it straight into a boolean throws NullPointerException when it is unset.
        return responseResult;
    }

    /**
     * @return Boolean
     */
    public Boolean getResponseExist() {
        // Same tri-state as the result flag: null, true or false.
        return responseExist;
    }

    /**
     * @return String
     */
    public String getResponseBody() {
        return responseBody;
    }

    /**
     * @param errorInfo errorInfo
     */
    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    /**
     * @param responseProperties responseProperties
     */
    public void setResponseProperties(Map<String, Object> responseProperties) {
        this.responseProperties = responseProperties;
    }

    /**
     * @param responseAttributes responseAttributes
     */
    public void setResponseAttributes(Map<String, Object> responseAttributes) {
        this.responseAttributes = responseAttributes;
    }

    /**
     * @param responseResult responseResult
     */
    public void setResponseResult(Boolean responseResult) {
        this.responseResult = responseResult;
    }

    /**
     * @param responseExist responseExist
     */
    public void setResponseExist(Boolean responseExist) {
        this.responseExist = responseExist;
    }

    /**
     * @param responseBody responseBody
     */
    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

}
