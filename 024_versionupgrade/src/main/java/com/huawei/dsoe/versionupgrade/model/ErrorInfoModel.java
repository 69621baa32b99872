/*
 * Holder for one error record: a service's id and name and the text of its error, set through
 * setters or all at once by the three-argument constructor.
 */
package com.huawei.dsoe.versionupgrade.model;

public class ErrorInfoModel {
    /**
     * 服务ID
     */
    private String id;

    /**
     * 服务名称
     */
    private String name;

    /**
     * 错误信息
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
     * The no-argument constructor leaves all three fields null.
     */
    public ErrorInfoModel() {}

    public ErrorInfoModel(String id, String name, String errorInfo) {
        this.id = id;
        this.name = name;
        this.errorInfo = errorInfo;
    }
}
