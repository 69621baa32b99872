/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.exception.customexception.SubOPException,
 * written from its callers in this project. The error of one sub-operation inside a version-1
 * CommonServiceException.
 */
package com.huawei.netmatrix.unicbb.exception.customexception;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.util.Map;

public class SubOPException extends ServiceException {
    private static final long serialVersionUID = 2751620398745671302L;

    private boolean transparent;

    private Map<String, Object> errorParas;

    public SubOPException() {
        super();
    }

    public boolean getTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public Map<String, Object> getErrorParas() {
        return errorParas;
    }

    public void setErrorParas(Map<String, Object> errorParas) {
        this.errorParas = errorParas;
    }
}
