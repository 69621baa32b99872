/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.restclient.resthelper.RestfulProxy, written
 * from its callers in this project. It sends REST calls through the com.huawei.bsp.roa.util.restclient client
 * (RestfulFactory.getRestInstance()); a relative url goes to that client's base address. Timeouts are in
 * milliseconds.
 */
package com.huawei.netmatrix.unicbb.restclient.resthelper;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

public final class RestfulProxy {
    private RestfulProxy() {
    }

    public static RestfulResponse get(String url, RestfulParametes parametes) throws ServiceException {
        return send("GET", url, parametes, null);
    }

    public static RestfulResponse get(String url, RestfulParametes parametes, int timeout) throws ServiceException {
        return send("GET", url, parametes, options(timeout));
    }

    public static RestfulResponse post(String url, RestfulParametes parametes) throws ServiceException {
        return send("POST", url, parametes, null);
    }

    public static RestfulResponse post(String url, RestfulParametes parametes, int timeout) throws ServiceException {
        return send("POST", url, parametes, options(timeout));
    }

    public static RestfulResponse put(String url, RestfulParametes parametes, int timeout) throws ServiceException {
        return send("PUT", url, parametes, options(timeout));
    }

    public static RestfulResponse delete(String url, RestfulParametes parametes, int timeout)
        throws ServiceException {
        return send("DELETE", url, parametes, options(timeout));
    }

    private static RestfulResponse send(String method, String url, RestfulParametes parametes,
        RestfulOptions options) throws ServiceException {
        RestfulParametes params = parametes == null ? new RestfulParametes() : parametes;
        return RestfulFactory.getRestInstance().send(method, url, params, options);
    }

    private static RestfulOptions options(int timeout) {
        RestfulOptions options = new RestfulOptions();
        options.setRestTimeout(timeout);
        return options;
    }
}
