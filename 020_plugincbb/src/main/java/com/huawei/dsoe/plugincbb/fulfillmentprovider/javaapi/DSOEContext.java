package com.huawei.dsoe.plugincbb.fulfillmentprovider.javaapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.roa.common.HttpContext;

import java.util.Map;

/**
 * DSOEContext
 */
public class DSOEContext {
    /**
     * 请求header
     */
    private Map<String, String> reqHeader;

    /**
     * 动作自定义参数
     */
    private JsonNode customtizedPara;

    /**
     * http通道信息
     */
    private HttpContext httpContext;

    /**
     * Get reqHeader
     *
     * @return Map<String, String> Get reqHeader
     */
    public Map<String, String> getReqHeader() {
        // Returns the stored map itself, not a copy, so changes made through it are seen by every
        // holder of this context.
        return reqHeader;
    }

    /**
     * Get customtizedPara
     *
     * @return JsonNode Get customtizedPara
     */
    public JsonNode getCustomtizedPara() {
        return customtizedPara;
    }

    /**
     * Get HttpContext
     *
     * @return HttpContext
     */
    public HttpContext getHttpContext() {
        return httpContext;
    }

    /**
     * set ReqHead
     *
     * @param reqHeader map<>
     */
    public void setReqHeader(Map<String, String> reqHeader) {
        // Keeps the caller's map by reference; null is accepted, and getReqHeader then returns
        // null.
        this.reqHeader = reqHeader;
    }

    /**
     * set jsonNode
     *
     * @param customtizedPara customtizedpara
     */
    public void setCustomtizedPara(JsonNode customtizedPara) {
        // Null is accepted and kept as is, with no JSON null node put in its place.
        this.customtizedPara = customtizedPara;
    }

    /**
     * @param httpContext http
     */
    public void setHttpContext(HttpContext httpContext) {
        this.httpContext = httpContext;
    }

}
