/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.exception.customexception.AbstractBaseException,
 * written from its callers in this project. The base of the version-2 service exceptions: a ServiceException
 * with an error code, its text arguments and HTTP status, plus what the error body needs - whether the texts
 * are still to be localized, the operated object, the failing service's name, a trace id and sub-errors.
 */
package com.huawei.netmatrix.unicbb.exception.customexception;

import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.netmatrix.unicbb.exception.util.ExceptionMgrUtil;

import java.util.List;
import java.util.Map;

public abstract class AbstractBaseException extends ServiceException {
    private static final long serialVersionUID = -2904372011548412760L;

    private boolean needI18N = true;

    private boolean needTraceIDAndSvcNameTag = true;

    private String operObj;

    private String exceptionServiceName;

    private long traceID = ExceptionMgrUtil.getTraceIDFromContext();

    private String customizedI18nFileName;

    private Map<String, Object> errorParas;

    private List<? extends AbstractBaseException> subExceptions;

    protected AbstractBaseException() {
        super();
    }

    protected AbstractBaseException(String errorId, String[] descArgs, String[] reasonArgs, String[] detailArgs,
        String[] adviceArgs) {
        super(errorId);
        setExceptionArgs(new ExceptionArgs(descArgs, reasonArgs, detailArgs, adviceArgs));
    }

    protected AbstractBaseException(Throwable cause) {
        super(cause);
    }

    public boolean isNeedI18N() {
        return needI18N;
    }

    public void setNeedI18N(boolean needI18N) {
        this.needI18N = needI18N;
    }

    public boolean isNeedTraceIDAndSvcNameTag() {
        return needTraceIDAndSvcNameTag;
    }

    public void setNeedTraceIDAndSvcNameTag(boolean needTraceIDAndSvcNameTag) {
        this.needTraceIDAndSvcNameTag = needTraceIDAndSvcNameTag;
    }

    public String getOperObj() {
        return operObj;
    }

    public void setOperObj(String operObj) {
        this.operObj = operObj;
    }

    public String getExceptionServiceName() {
        return exceptionServiceName;
    }

    public void setExceptionServiceName(String exceptionServiceName) {
        this.exceptionServiceName = exceptionServiceName;
    }

    public long getTraceID() {
        return traceID;
    }

    public void setTraceID(long traceID) {
        this.traceID = traceID;
    }

    public String getCustomizedI18nFileName() {
        return customizedI18nFileName;
    }

    /**
     * The error-code file (under pub/i18n/&lt;lang&gt;/) that holds this error's texts.
     */
    public void setCustomizedI18nFileName(String customizedI18nFileName) {
        this.customizedI18nFileName = customizedI18nFileName;
    }

    public Map<String, Object> getErrorParas() {
        return errorParas;
    }

    public void setErrorParas(Map<String, Object> errorParas) {
        this.errorParas = errorParas;
    }

    public List<? extends AbstractBaseException> getSubExceptions() {
        return subExceptions;
    }

    public void setSubExceptions(List<? extends AbstractBaseException> subExceptions) {
        this.subExceptions = subExceptions;
    }
}
