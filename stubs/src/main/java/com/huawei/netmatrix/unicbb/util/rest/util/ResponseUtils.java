/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.util.rest.util.ResponseUtils, written from its
 * callers in this project. Checks a REST response: a non-2xx status throws a ServiceException carrying that
 * status, with the error code and arguments of the body when it is an error body.
 */
package com.huawei.netmatrix.unicbb.util.rest.util;

import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;

public final class ResponseUtils {
    private static final String CALL_FAILED = "unicbb.rest.call_failed";

    private static final int HTTP_INTERNAL_ERROR = 500;

    private ResponseUtils() {
    }

    public static void checkResonseAndThrowException(RestfulResponse response) throws ServiceException {
        if (response == null) {
            throw new ServiceException(CALL_FAILED, HTTP_INTERNAL_ERROR,
                new ExceptionArgs(null, null, new String[] {"no response"}, null));
        }
        int status = response.getStatus();
        if (HttpCode.isSucess(status)) {
            return;
        }
        String content = response.getResponseContent();
        BaseExceptionMo error = RestTransferUtil.transferResponse(content, BaseExceptionMo.class);
        if (error != null && error.getExceptionId() != null) {
            throw new ServiceException(error.getExceptionId(), status, new ExceptionArgs(error.getDescArgs(),
                error.getReasonArgs(), error.getDetailArgs(), error.getAdviceArgs()));
        }
        throw new ServiceException(CALL_FAILED, status,
            new ExceptionArgs(null, null, new String[] {content}, null));
    }
}
