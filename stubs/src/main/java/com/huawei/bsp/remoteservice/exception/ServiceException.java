/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * the checked exception of every service call. It carries an error id, the HTTP status to answer with
 * and the ExceptionArgs that fill the error's text.
 */
package com.huawei.bsp.remoteservice.exception;

import java.util.Arrays;

public class ServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    /** HTTP status used when the caller gives none. */
    private static final int DEFAULT_HTTP_CODE = 500;

    private String id;

    private int httpCode = DEFAULT_HTTP_CODE;

    private ExceptionArgs exceptionArgs;

    private Object[] args;

    public ServiceException() {
        super();
    }

    public ServiceException(String id) {
        super(id);
        this.id = id;
    }

    public ServiceException(Throwable cause) {
        super(cause);
        if (cause instanceof ServiceException) {
            ServiceException other = (ServiceException) cause;
            this.id = other.getId();
            this.httpCode = other.getHttpCode();
            this.exceptionArgs = other.getExceptionArgs();
        }
    }

    public ServiceException(String id, int httpCode) {
        super(id);
        this.id = id;
        this.httpCode = httpCode;
    }

    public ServiceException(String id, int httpCode, ExceptionArgs exceptionArgs) {
        super(id);
        this.id = id;
        this.httpCode = httpCode;
        this.exceptionArgs = exceptionArgs;
    }

    /**
     * An error with a message (or a single argument) and further arguments of its text.
     */
    public ServiceException(String id, String message, Object... args) {
        super(message);
        this.id = id;
        this.args = args;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public ExceptionArgs getExceptionArgs() {
        return exceptionArgs;
    }

    public void setExceptionArgs(ExceptionArgs exceptionArgs) {
        this.exceptionArgs = exceptionArgs;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getName());
        sb.append("[id=").append(id).append(", httpCode=").append(httpCode);
        if (getMessage() != null && !getMessage().equals(id)) {
            sb.append(", message=").append(getMessage());
        }
        if (args != null && args.length > 0) {
            sb.append(", args=").append(Arrays.toString(args));
        }
        if (exceptionArgs != null) {
            sb.append(", ").append(exceptionArgs);
        }
        return sb.append(']').toString();
    }
}
