/*
 * Stand-in for the outside framework class
 * com.huawei.netmatrix.unicbb.exception.exceptionparam.CallServiceExceptionParam, written from its callers in this
 * project. Names the called service and URL so that a failed call's exception can say which call failed.
 */
package com.huawei.netmatrix.unicbb.exception.exceptionparam;

public class CallServiceExceptionParam {
    private String svcName;

    private String url;

    public String getSvcName() {
        return svcName;
    }

    public void setSvcName(String svcName) {
        this.svcName = svcName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
