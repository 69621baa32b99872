/*
 * Records one failed request parameter as its identifier, its name and the service error text.
 * These are set one by one or all at once through the three-argument constructor.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.model;

/**
 * 错误信息
 */
public class ErrorInfoModel {
    /**
     * 请求参数标识
     */
    private String id;

    /**
     * 请求参数名称
     */
    private String name;

    /**
     * 服务错误信息
     */
    private String errorInfo;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /**
     * The no-argument form leaves all three fields null until the setters run.
     */
    public ErrorInfoModel() {
    }

    public ErrorInfoModel(String id, String name, String errorInfo) {
        this.id = id;
        this.name = name;
        this.errorInfo = errorInfo;
    }
}
