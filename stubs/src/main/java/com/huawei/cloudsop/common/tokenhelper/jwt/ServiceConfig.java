/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * one entry of the service-address settings (ServiceUrlConfig): the uri prefix of a service and the kind
 * of token ("sia" or "iam") its calls carry.
 */
package com.huawei.cloudsop.common.tokenhelper.jwt;

public class ServiceConfig {
    private String uri;

    private String type;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
