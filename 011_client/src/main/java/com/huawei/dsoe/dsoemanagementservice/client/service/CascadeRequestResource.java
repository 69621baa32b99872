/*
 * Acts on a failed cascade deployment request in two ways, retry and rollback, each as a blocking
 * and an asynchronous POST. Every call rejects a null requestID, strips one pair of surrounding
 * square brackets from it, escapes it with HttpUtil and puts it in the path; rollback may also add
 * a force query parameter. All calls share one lazily created Restful instance, an optional header
 * map and the options. Blocking calls unmarshal a 2xx body into CUDRspID and throw
 * ServiceException otherwise; asynchronous calls pass everything to the callback.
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
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps state between calls (transport, headers and options), so settings made through the setters
 * apply to every later request from the same object.
 */
public class CascadeRequestResource {

    /**
     * Null unless setOption is called; passed unchanged to every request.
     */
    private RestfulOptions option = null;

    /**
     * Attached to a request only when it has entries; it must stay non-null because every call
     * checks isEmpty on it.
     */
    private Map<String, String> contextHeader = new HashMap<String, String>(1);

    /**
     * Filled by the constructor or, on the first call, by RestfulFactory, and reused afterwards.
     */
    private Restful restFull = null;

    /**
     * CascadeRequestResource default Construction method.
     */
    public CascadeRequestResource() {

    }

    /**
     * Constructor with Restful parameter.
     *
     * @param restFullout This parameter is Restful.
     */

    public CascadeRequestResource(Restful restFullout) {
        this.restFull = restFullout;

    }


    /**
     * 重试失败的部署请求
     *
     * @param requestID
     * @return CUDRspID

     */
    public CUDRspID retryFailedRequest(String requestID) throws ServiceException {
        // Returned as null when invokeMethod gives back no response, so callers must handle a null
        // result even without an exception. The path first loses one enclosing pair of brackets
        // from the ID: "[abc123]" becomes "abc123" and "[[a]]" becomes "[a]", while "a[b]" is left
        // alone. The ID is then escaped and put in place of {requestID}.
        CUDRspID localVarResponse = null;

        // verify the required parameter 'requestID' is set
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling retryFailedRequest",
                    400);
        }

        // create path and map variables
        String localVarPath =
                "/rest/dsoe-management/v1/cascade-requests/{requestID}/retry".replaceAll("\\{requestID\\}",
                        HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        // query params
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restfulParametes = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            restfulParametes.setHeaderMap(contextHeader);
        }


        RestfulResponse response = RestClientUtil.invokeMethod("POST", localVarPath, restfulParametes, restFull, option);
        if (response != null) {
            // status/100 == 2 accepts exactly 200–299; for example 201 gives 2, while 409 gives 4
            // and goes to the error branch.
            if (response.getStatus() / 100 == 2) {
                try {
                    localVarResponse =
                            JsonUtil.unMarshal(response.getResponseContent(),
                                    new TypeReference<CUDRspID>() {
                            });
                } catch (Exception ex) {
                    // A body that does not unmarshal into CUDRspID is reported as 400 bad_param,
                    // and the parse cause is dropped.
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                // The thrown status is the server's own, and the raw body goes into the detail
                // arguments for the caller to show or log.
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[] {"Exception Module: retryFailedRequest"});
                args.setDetailArgs(new String[] {response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        }
        return localVarResponse;
    }

    /**
     * 重试失败的部署请求(异步)
     *
     * @param callback
     */
    public void asyncretryFailedRequest(String requestID, RestfulAsyncCallback callback) throws ServiceException {

        // verify the required parameter 'requestID' is set
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling retryFailedRequest",
                    400);
        }

        // create path and map variables
        String localVarPath =
                "/rest/dsoe-management/v1/cascade-requests/{requestID}/retry".replaceAll("\\{requestID\\}",
                        HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        // query params
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restfulParametes = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            restfulParametes.setHeaderMap(contextHeader);
        }


        // Only the null check and path building run before hand-off; the callback alone sees the
        // status and body.
        RestClientUtil.invokeAsyncMethod("POST", localVarPath, restfulParametes, restFull, option, callback);
    }

    /**
     * 回滚失败的部署请求
     *
     * @param requestID
     * @param force
     * @return CUDRspID

     */
    public CUDRspID rollbackFailedRequest(String requestID, String force) throws ServiceException {
        // Same shape as the retry call, except for the rollback path and the optional force flag.
        CUDRspID localVarResponse = null;

        // verify the required parameter 'requestID' is set
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling rollbackFailedRequest",
                    400);
        }

        // create path and map variables
        String localVarPath =
                "/rest/dsoe-management/v1/cascade-requests/{requestID}/rollback".replaceAll("\\{requestID\\}",
                        HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        // query params
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restfulParametes = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            restfulParametes.setHeaderMap(contextHeader);
        }

        // force is added only when non-null, so passing null sends no force parameter at all; any
        // string, for example "true", is passed through unchecked.
        if (force != null) {
            localVarPath = RestClientUtil.parameterToString(localVarPath, "", "force", force);
        }


        RestfulResponse response = RestClientUtil.invokeMethod("POST", localVarPath, restfulParametes, restFull, option);
        if (response != null) {
            if (response.getStatus() / 100 == 2) {
                try {
                    localVarResponse =
                            JsonUtil.unMarshal(response.getResponseContent(),
                                    new TypeReference<CUDRspID>() {
                            });
                } catch (Exception ex) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[] {"Exception Module: rollbackFailedRequest"});
                args.setDetailArgs(new String[] {response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        }
        return localVarResponse;
    }

    /**
     * 回滚失败的部署请求(异步)
     *
     * @param callback
     */
    public void asyncrollbackFailedRequest(String requestID, String force, RestfulAsyncCallback callback)
            throws ServiceException {

        // verify the required parameter 'requestID' is set
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling rollbackFailedRequest",
                    400);
        }

        // create path and map variables
        String localVarPath =
                "/rest/dsoe-management/v1/cascade-requests/{requestID}/rollback".replaceAll("\\{requestID\\}",
                        HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        // query params
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restfulParametes = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            restfulParametes.setHeaderMap(contextHeader);
        }

        // As in the blocking rollback, a null force omits the parameter.
        if (force != null) {
            localVarPath = RestClientUtil.parameterToString(localVarPath, "", "force", force);
        }


        RestClientUtil.invokeAsyncMethod("POST", localVarPath, restfulParametes, restFull, option, callback);
    }

    public Map<String, String> getContextHeader() {
        return contextHeader;
    }

    /**
     * Replaces the map used by all later calls; the reference is kept, so later changes to the
     * passed map are seen by those calls too.
     */
    public void setContextHeader(Map<String, String> contextHeader) {
        this.contextHeader = contextHeader;
    }

    public RestfulOptions getOption() {
        return option;
    }

    /**
     * Affects every later call, blocking or asynchronous.
     */
    public void setOption(RestfulOptions option) {
        this.option = option;
    }



}
