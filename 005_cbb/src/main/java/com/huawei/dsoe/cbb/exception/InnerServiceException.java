/*
 * Service exception that defaults to HTTP 500. Its constructors mirror DefaultServiceException and
 * pass the varargs as detail arguments.
 */
package com.huawei.dsoe.cbb.exception;

/**
 * InnerException 作为服务运行时异常的基类
 */
public class InnerServiceException extends DefaultServiceException {
    private static final long serialVersionUID = 2192274383952258952L;

    private static final int HTTP_INTERNAL_ERROR = 500;

    public InnerServiceException() {
        super();
    }

    public InnerServiceException(String errorId, String[] descArg, String[] reasonArg, String[] detailArg,
                                 String[] adviceArg) {
        super(errorId, descArg, reasonArg, detailArg, adviceArg);
        this.setHttpCode(HTTP_INTERNAL_ERROR);
    }

    public InnerServiceException(String errorId, String... param) {
        super(errorId, null, null, param, null);
        this.setHttpCode(HTTP_INTERNAL_ERROR);
    }

    /**
     * The caller's code is applied after the parent constructor, replacing the parent's 500.
     */
    public InnerServiceException(String errorId, int httpcode, String... param) {
        super(errorId, null, null, param, null);
        this.setHttpCode(httpcode);
    }

    /**
     * No code is set here, so it remains whatever the parent's Throwable constructor leaves.
     */
    public InnerServiceException(String errorId, Throwable e) {
        super(errorId, e);
    }
}
