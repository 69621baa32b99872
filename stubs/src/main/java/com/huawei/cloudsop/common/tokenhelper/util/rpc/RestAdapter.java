/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * sends REST calls to other services through a Restful client. When service tokens are on
 * (SysEnvironment.isEnableSIAAuth()) and the caller set no token, the call gets the service token
 * (SIAInterfaceImpl) under the header of its service's token kind (ServiceUrlConfig: "sia" ->
 * x-access-token, otherwise x-auth-token).
 */
package com.huawei.cloudsop.common.tokenhelper.util.rpc;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.jwt.SIAInterfaceImpl;
import com.huawei.cloudsop.common.tokenhelper.jwt.ServiceConfig;
import com.huawei.cloudsop.common.tokenhelper.jwt.ServiceUrlConfig;
import com.huawei.cloudsop.common.tokenhelper.util.env.SysEnvironment;

import java.util.Map;

public class RestAdapter {
    private static final String SIA_TOKEN = "x-access-token";

    private static final String IAM_TOKEN = "x-auth-token";

    private final Restful restful;

    public RestAdapter(Restful restful) {
        this.restful = restful;
    }

    public RestfulResponse get(String url, RestfulParametes parametes) throws ServiceException {
        return send("GET", url, parametes, null);
    }

    public RestfulResponse get(String url, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return send("GET", url, parametes, options);
    }

    public RestfulResponse post(String url, RestfulParametes parametes) throws ServiceException {
        return send("POST", url, parametes, null);
    }

    public RestfulResponse post(String url, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return send("POST", url, parametes, options);
    }

    public RestfulResponse put(String url, RestfulParametes parametes) throws ServiceException {
        return send("PUT", url, parametes, null);
    }

    public RestfulResponse put(String url, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return send("PUT", url, parametes, options);
    }

    public RestfulResponse delete(String url, RestfulParametes parametes) throws ServiceException {
        return send("DELETE", url, parametes, null);
    }

    public RestfulResponse delete(String url, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return send("DELETE", url, parametes, options);
    }

    public RestfulResponse patch(String url, RestfulParametes parametes) throws ServiceException {
        return send("PATCH", url, parametes, null);
    }

    public RestfulResponse patch(String url, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return send("PATCH", url, parametes, options);
    }

    public void asyncGet(String url, RestfulParametes parametes, RestfulAsyncCallback callback)
        throws ServiceException {
        asyncSend("GET", url, parametes, null, callback);
    }

    public void asyncGet(String url, RestfulParametes parametes, RestfulOptions options,
        RestfulAsyncCallback callback) throws ServiceException {
        asyncSend("GET", url, parametes, options, callback);
    }

    public void asyncPost(String url, RestfulParametes parametes, RestfulAsyncCallback callback)
        throws ServiceException {
        asyncSend("POST", url, parametes, null, callback);
    }

    public void asyncPost(String url, RestfulParametes parametes, RestfulOptions options,
        RestfulAsyncCallback callback) throws ServiceException {
        asyncSend("POST", url, parametes, options, callback);
    }

    public void asyncPut(String url, RestfulParametes parametes, RestfulAsyncCallback callback)
        throws ServiceException {
        asyncSend("PUT", url, parametes, null, callback);
    }

    public void asyncPut(String url, RestfulParametes parametes, RestfulOptions options,
        RestfulAsyncCallback callback) throws ServiceException {
        asyncSend("PUT", url, parametes, options, callback);
    }

    public void asyncDelete(String url, RestfulParametes parametes, RestfulAsyncCallback callback)
        throws ServiceException {
        asyncSend("DELETE", url, parametes, null, callback);
    }

    public void asyncDelete(String url, RestfulParametes parametes, RestfulOptions options,
        RestfulAsyncCallback callback) throws ServiceException {
        asyncSend("DELETE", url, parametes, options, callback);
    }

    public void asyncPatch(String url, RestfulParametes parametes, RestfulAsyncCallback callback)
        throws ServiceException {
        asyncSend("PATCH", url, parametes, null, callback);
    }

    public void asyncPatch(String url, RestfulParametes parametes, RestfulOptions options,
        RestfulAsyncCallback callback) throws ServiceException {
        asyncSend("PATCH", url, parametes, options, callback);
    }

    private RestfulResponse send(String method, String url, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return restful.send(method, url, withToken(url, parametes), options);
    }

    private void asyncSend(String method, String url, RestfulParametes parametes, RestfulOptions options,
        RestfulAsyncCallback callback) throws ServiceException {
        restful.asyncSend(method, url, withToken(url, parametes), options, callback);
    }

    private static RestfulParametes withToken(String url, RestfulParametes parametes) {
        RestfulParametes params = parametes == null ? new RestfulParametes() : parametes;
        if (!SysEnvironment.isEnableSIAAuth() || hasToken(params.getHeaderMap())) {
            return params;
        }
        String token = SIAInterfaceImpl.getToken(url);
        if (token != null) {
            ServiceConfig config = ServiceUrlConfig.getInstance().getUrlInfo(url);
            boolean sia = config != null && "sia".equalsIgnoreCase(config.getType());
            params.putHttpContextHeader(sia ? SIA_TOKEN : IAM_TOKEN, token);
        }
        return params;
    }

    private static boolean hasToken(Map<String, String> headers) {
        if (headers == null) {
            return false;
        }
        for (String name : headers.keySet()) {
            if (SIA_TOKEN.equalsIgnoreCase(name) || IAM_TOKEN.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
