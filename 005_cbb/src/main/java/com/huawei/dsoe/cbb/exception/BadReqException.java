/*
 * Exception for bad-request failures. Most constructors hand their arguments to
 * InnerServiceException and then overwrite its HTTP code with 400. The no-argument constructor and
 * the one that takes an explicit code leave the code to the parent instead.
 */
package com.huawei.dsoe.cbb.exception;

import com.huawei.bsp.remoteservice.exception.ServiceException;

public class BadReqException extends InnerServiceException {
    private static final long serialVersionUID = -4696935624438284917L;

    private static final int HTTP_BAD_PARAM = 400;

    public BadReqException() {
        super();
    }

    public BadReqException(String errorId, String[] descArg, String[] reasonArg, String[] detailArg,
                           String[] adviceArg) {
        super(errorId, descArg, reasonArg, detailArg, adviceArg);
        setHttpCode(HTTP_BAD_PARAM);
    }

    public BadReqException(String errorId, String... param) {
        super(errorId, param);
        setHttpCode(HTTP_BAD_PARAM);
    }

    /**
     * No setHttpCode follows, so the exception carries the caller's code rather than 400.
     */
    public BadReqException(String errorId, int httpCode, String... param) {
        super(errorId, httpCode, param);
    }

    public BadReqException(String errorId, ServiceException se) {
        super(errorId, se);
        setHttpCode(HTTP_BAD_PARAM);
    }
}
