/*
 * Base service exception that fills the parent's id and argument slots and sets an HTTP code, 500
 * unless the caller supplies one. It can also copy a CommonServiceException or SubOPException
 * field by field, which ExceptionHelper relies on when converting the older exception types.
 */
package com.huawei.dsoe.cbb.exception;

import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.netmatrix.unicbb.exception.customexception.AbstractBusinessBaseException;
import com.huawei.netmatrix.unicbb.exception.customexception.CommonServiceException;
import com.huawei.netmatrix.unicbb.exception.customexception.SubOPException;

public class DefaultServiceException extends AbstractBusinessBaseException {
    private static final long serialVersionUID = 4737663732837920136L;
    private static final int HTTP_INTERNAL_ERROR = 500;

    public DefaultServiceException() {
        super();
    }

    public DefaultServiceException(String errorId, String[] descArg, String[] reasonArg, String[] detailArg,
                                   String[] adviceArg) {
        super(errorId, descArg, reasonArg, detailArg, adviceArg);
        this.setHttpCode(HTTP_INTERNAL_ERROR);
    }

    public DefaultServiceException(String errorId, String... param) {
        // Only the detail slot is filled; description, reason and advice arguments stay null.
        super(errorId, null, null, param, null);
        this.setHttpCode(HTTP_INTERNAL_ERROR);
    }

    public DefaultServiceException(String errorId, int httpcode, String... param) {
        super(errorId, null, null, param, null);
        this.setHttpCode(httpcode);
    }

    /**
     * The cause's message becomes the only detail argument. No HTTP code is set here, so the
     * parent's default stands.
     */
    public DefaultServiceException(String errorId, Throwable e) {
        super(e);
        setId(errorId);
        ExceptionArgs exceptionArgs = new ExceptionArgs(null, null, new String[] {e.getMessage()}, null);
        setExceptionArgs(exceptionArgs);
    }

    /**
     * The chained call sets 500 with empty params, which the next line then overwrites with the
     * source's code. needI18N is the inverse of the source's transparent flag, so a transparent
     * source yields a message that is not localized.
     */
    public DefaultServiceException(CommonServiceException commonServiceException) {
        this(commonServiceException.getId());
        this.setHttpCode(commonServiceException.getHttpCode());
        this.setNeedI18N(!commonServiceException.getTransparent());
        this.setExceptionArgs(commonServiceException.getExceptionArgs());
        this.setStackTrace(commonServiceException.getStackTrace());
        this.setErrorParas(commonServiceException.getErrorParas());
    }

    /**
     * The same field copy as the CommonServiceException constructor, so the two constructors must
     * be changed together.
     */
    public DefaultServiceException(SubOPException subOPException) {
        this(subOPException.getId());
        this.setHttpCode(subOPException.getHttpCode());
        this.setNeedI18N(!subOPException.getTransparent());
        this.setExceptionArgs(subOPException.getExceptionArgs());
        this.setStackTrace(subOPException.getStackTrace());
        this.setErrorParas(subOPException.getErrorParas());
    }
}
