/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.exception.customexception.CommonServiceException,
 * written from its callers in this project. The version-1 service exception: error code, text arguments and HTTP
 * status, whether its texts are passed through untranslated, the raising service's name, a trace id and the
 * errors of its sub-operations.
 */
package com.huawei.netmatrix.unicbb.exception.customexception;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.util.List;
import java.util.Map;

public class CommonServiceException extends ServiceException {
    private static final long serialVersionUID = -1538512764411326312L;

    private boolean transparent;

    private String svcName;

    private long traceID;

    private Map<String, Object> errorParas;

    private List<SubOPException> subopExceptionList;

    public CommonServiceException() {
        super();
    }

    public boolean getTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public String getSvcName() {
        return svcName;
    }

    public void setSvcName(String svcName) {
        this.svcName = svcName;
    }

    public long getTraceID() {
        return traceID;
    }

    public void setTraceID(long traceID) {
        this.traceID = traceID;
    }

    public Map<String, Object> getErrorParas() {
        return errorParas;
    }

    public void setErrorParas(Map<String, Object> errorParas) {
        this.errorParas = errorParas;
    }

    public List<SubOPException> getSubopExceptionList() {
        return subopExceptionList;
    }

    public void setSubopExceptionList(List<SubOPException> subopExceptionList) {
        this.subopExceptionList = subopExceptionList;
    }
}
