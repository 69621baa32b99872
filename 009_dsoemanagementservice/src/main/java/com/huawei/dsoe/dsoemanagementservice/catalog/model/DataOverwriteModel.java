/*
 * Mutable holder for four strings: an HTTP method, a URL, and values for a request body's
 * serviceCB and serviceType fields. They are set either all at once by the four-argument
 * constructor or one by one through the setters after the no-argument constructor. The getters
 * return them as stored, and any field never set stays null.
 */
package com.huawei.dsoe.dsoemanagementservice.catalog.model;

/**
 * 需要改写功能的方法地址，即服务已经开发好，只是需要适配一下实际的URL和OID
 *
 */
public class DataOverwriteModel {

    // 实际的接口的method
    private String method;

    // url地址
    private String url;

    // body中的serviceCB字段需要变成的值
    private String serviceCB;

    // body中的serviceType字段需要变成的值
    private String serviceType;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setServiceCB(String serviceCB) {
        this.serviceCB = serviceCB;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getServiceCB() {
        return serviceCB;
    }

    public String getServiceType() {
        return serviceType;
    }

    public DataOverwriteModel() {
    }

    /**
     * Argument order is method, url, serviceCB, serviceType; all four are strings, so swapping two
     * still compiles.
     */
    public DataOverwriteModel(String method, String url, String serviceCB, String serviceType) {
        this.method = method;
        this.url = url;
        this.serviceCB = serviceCB;
        this.serviceType = serviceType;
    }
}
