/*
 * Offers one lookup of a single request through the openapi form of the dsoe-management path, in a
 * blocking form and an async form. Both check the id, escape it into the path, create the shared
 * Restful client on first use and attach context headers when any are set. The blocking form maps
 * a 2xx body to RequestInfo, throws ServiceException for other statuses and returns null when no
 * response comes back.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.clientsdk.HttpUtil;
import com.huawei.bsp.roa.util.clientsdk.JsonUtil;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.dsoe.dsoemanagementservice.client.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Instance state is the lazily built client plus the headers and options, which apply to every
 * call made on the instance.
 */
public class RequestSiteResource {
    private RestfulOptions option = null;

    private Map<String, String> contextHeader = new HashMap<String, String>(1);

    private Restful restFull = null;

    public RequestSiteResource() {
    }

    public RequestSiteResource(final Restful restFullout) {
        this.restFull = restFullout;
    }

    /**
     * getRequest
     * GET /rest/openapi/dsoe-management/v1/requests/{requestID}
     */
    public RequestInfo getRequest(final String requestID) throws ServiceException {
        // A null id fails with 400 before any client or network work.
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling getRequest", 400);
        }
        // One pair of enclosing square brackets is removed before escaping, so "[r1]" and "r1"
        // build the same path.
        String path = "/rest/openapi/dsoe-management/v1/requests/{requestID}"
                .replaceAll("\\{requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, restFull, option);
        if (response != null) {
            // Accepts 200 through 299 by integer division: 201 / 100 is 2, and 404 / 100 is 4.
            if (response.getStatus() / 100 == 2) {
                try {
                    return JsonUtil.unMarshal(response.getResponseContent(),
                            new TypeReference<RequestInfo>() {
                            });
                } catch (Exception ex) {
                    // A body that cannot be read as RequestInfo becomes 400 bad_param, even after
                    // a 2xx reply.
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                // Other statuses carry the raw body as detail and keep the server's status code.
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: getRequest"});
                args.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        } else {
            return null;
        }
    }

    /**
     * Returns after handing the GET to invokeAsyncMethod; no status is checked here.
     */
    public void asyncgetRequest(final String requestID, final RestfulAsyncCallback callback)
            throws ServiceException {
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling getRequest", 400);
        }
        // The async form strips surrounding brackets as the sync form does.
        String path = "/rest/openapi/dsoe-management/v1/requests/{requestID}"
                .replaceAll("\\{requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        RestClientUtil.invokeAsyncMethod("GET", path, parameters, restFull, option, callback);
    }

    /**
     * Returns the live map, so headers added to it go out with later calls.
     */
    public Map<String, String> getContextHeader() {
        return contextHeader;
    }

    public void setContextHeader(Map<String, String> headerMap) {
        this.contextHeader = headerMap;
    }

    public RestfulOptions getOption() {
        return option;
    }

    public void setOption(RestfulOptions option) {
        this.option = option;
    }
}
