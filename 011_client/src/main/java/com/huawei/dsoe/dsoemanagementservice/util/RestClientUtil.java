package com.huawei.dsoe.dsoemanagementservice.util;

import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.clientsdk.HttpUtil;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request helpers of the management service client: appends query parameters to a resource path and
 * sends the request through the given Restful client. Path variables are filled in by the callers;
 * checking the status and parsing the body are left to them as well.
 */
public final class RestClientUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(RestClientUtil.class);

    private RestClientUtil() {
    }

    /**
     * Appends one query parameter to the path: "?" for the first one, "&" for the others. The name is
     * the prefix followed by name; name and value are percent-encoded. A null value leaves the path
     * unchanged.
     *
     * @param path resource path, possibly with query parameters already
     * @param prefix prefix of the parameter name, usually empty
     * @param name parameter name
     * @param value parameter value, sent as its string form
     * @return the path with the parameter appended
     */
    public static String parameterToString(String path, String prefix, String name, Object value) {
        if (value == null) {
            return path;
        }
        String paramName = (prefix == null ? "" : prefix) + name;
        char separator = path.indexOf('?') >= 0 ? '&' : '?';
        return path + separator + HttpUtil.escapeString(paramName) + '='
            + HttpUtil.escapeString(String.valueOf(value));
    }

    /**
     * Sends the request and waits for the answer, which is returned whatever its status.
     *
     * @param method HTTP method: GET, POST, PUT, DELETE or PATCH
     * @param path resource path with its query
     * @param parameters headers and body
     * @param restful client that sends the request
     * @param option per-call options, may be null
     * @return the response
     * @throws ServiceException when the request cannot be sent or gets no answer
     */
    public static RestfulResponse invokeMethod(String method, String path, RestfulParametes parameters,
        Restful restful, RestfulOptions option) throws ServiceException {
        LOGGER.debug("invoke {} {}", method, path);
        return restful.send(method, path, parameters, option);
    }

    /**
     * Sends the request without waiting; the response or the failure goes to the callback.
     *
     * @param method HTTP method: GET, POST, PUT, DELETE or PATCH
     * @param path resource path with its query
     * @param parameters headers and body
     * @param restful client that sends the request
     * @param option per-call options, may be null
     * @param callback receives the outcome
     * @throws ServiceException when the request cannot be built
     */
    public static void invokeAsyncMethod(String method, String path, RestfulParametes parameters, Restful restful,
        RestfulOptions option, RestfulAsyncCallback callback) throws ServiceException {
        LOGGER.debug("invoke async {} {}", method, path);
        restful.asyncSend(method, path, parameters, option, callback);
    }

    /**
     * Throws when the response carries a status outside 2xx, with that status and the body as
     * detail; a null response passes.
     *
     * @param response the response, may be null
     * @param module name of the calling method, shown in the exception
     * @throws ServiceException when the status is not 2xx
     */
    public static void checkStatus(RestfulResponse response, String module) throws ServiceException {
        if (response != null && response.getStatus() / 100 != 2) {
            ExceptionArgs exceptionArgs = new ExceptionArgs();
            exceptionArgs.setDescArgs(new String[] {"Exception Module: " + module});
            exceptionArgs.setDetailArgs(new String[] {response.getResponseContent()});
            throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
        }
    }
}
