/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.restclient.resthelper.response.ResponseUtils,
 * written from its callers in this project. A failed REST response is thrown as a ServiceException: the framework
 * error in its body when there is one (see ResponseUtilsV2), otherwise "unicbb.restclient.response.error" with the
 * status and the body as detail.
 */
package com.huawei.netmatrix.unicbb.restclient.resthelper.response;

import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.netmatrix.unicbb.exception.exceptionparam.CallServiceExceptionParam;
import com.huawei.netmatrix.unicbb.restclient.resthelper.restcheck.ResponseUtilsV2;

public final class ResponseUtils {
    private static final String RESPONSE_ERROR = "unicbb.restclient.response.error";

    private ResponseUtils() {
    }

    public static void checkResonseAndThrowException(RestfulResponse response) throws ServiceException {
        if (response == null) {
            throw new ServiceException(RESPONSE_ERROR, "response is null");
        }
        int status = response.getStatus();
        if (status >= 200 && status < 300) {
            return;
        }
        ResponseUtilsV2.checkResonseAndThrowException(response, (CallServiceExceptionParam) null);
        String body = response.getResponseContent();
        throw new ServiceException(RESPONSE_ERROR, status, new ExceptionArgs(new String[] {String.valueOf(status)},
            new String[0], new String[] {body}, new String[0]));
    }
}
