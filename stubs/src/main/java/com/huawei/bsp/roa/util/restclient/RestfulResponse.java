/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * the answer of a REST call - its HTTP status and its body.
 */
package com.huawei.bsp.roa.util.restclient;

public class RestfulResponse {
    private int status;

    private String responseContent;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getResponseContent() {
        return responseContent;
    }

    /**
     * Sets the body (the callers put JSON text here).
     */
    public void setResponseJson(String responseJson) {
        this.responseContent = responseJson;
    }
}
