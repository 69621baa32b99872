/*
 * Client for three actions on a huge request named by its ID: retry, rollback and step forward,
 * each with a blocking form and a callback form, all sent as POST. Each call rejects missing
 * required arguments with a 400 ServiceException before any request is sent. It then puts the
 * bracket-stripped, escaped ID into the path template, may append a query parameter, obtains the
 * Restful instance lazily and attaches the context headers. Retry and rollback parse a 2xx JSON
 * body into CUDRspID, while step forward returns nothing and leaves its status check to
 * RestClientUtil.checkStatus.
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
 * 提供重试，回退，步进接口
 *
 */
public class HugeRequestResource {
    /**
     * Passed unchanged to each RestClientUtil call.
     */
    private RestfulOptions option = null;

    /**
     * Sent as the header map only when it holds at least one entry; it must stay non-null because
     * every call invokes isEmpty on it.
     */
    private Map<String, String> contextHeader = new HashMap<String, String>(1);

    private Restful restFull = null;

    public HugeRequestResource() {
    }

    /**
     * A null argument keeps the lazy lookup through RestfulFactory.
     */
    public HugeRequestResource(final Restful restFullout) {
        this.restFull = restFullout;
    }

    /**
     * retry failed request
     * retry failed request
     * @param requestID 
     * @return
     * @throws ServiceException
     */
    public CUDRspID retryFailedRequest(final String requestID) throws ServiceException {
        // This check runs before the Restful instance is touched, so a null ID fails without any
        // request being sent.
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling retryFailedRequest",
                    400);
        }
        // One outer pair of square brackets is removed, the result is escaped with
        // HttpUtil.escapeString, and it replaces the {requestID} placeholder. For example, "[r1]"
        // becomes "r1", which gives /rest/dsoe-management/v1/huge-requests/r1/retry. For "[[a]]"
        // the greedy group takes everything between the first and last bracket, so "[a]" remains.
        String path = "/rest/dsoe-management/v1/huge-requests/{requestID}/retry".replaceAll("\\{"
                + "requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        // The stored instance is shared with every other call on this object.
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Only the path and the headers identify the retry; no query parameter is added.
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, this.restFull, this.option);

        if (response != null) {
            // Integer division on the status: 201 / 100 is 2 and counts as success, while 404 /
            // 100 is 4 and goes to the error branch.
            if (response.getStatus() / 100 == 2) {
                try {
                    // The JSON body is parsed into CUDRspID; a malformed body is reported as 400
                    // "bad_param", and the parse exception is discarded.
                    final CUDRspID retValue = (CUDRspID) JsonUtil.unMarshal(response.getResponseContent(),
                            new TypeReference<CUDRspID>() {
                            });
                    return retValue;
                } catch (Exception ex) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                // A non-2xx reply keeps its real status and carries the raw body as detail.
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: retryFailedRequest"});
                args.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        }
        // Null means RestClientUtil produced no response.
        return null;
    }

    /**
     * retry failed request 异步方法
     * @param requestID
     * @throws ServiceException
     * @param callback
     */
    public void asyncretryFailedRequest(final String requestID, final RestfulAsyncCallback callback) throws
            ServiceException {
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling retryFailedRequest",
                    400);
        }
        // As in the sync form, one pair of enclosing brackets is stripped before escaping.
        String path = "/rest/dsoe-management/v1/huge-requests/{requestID}/retry".replaceAll("\\{"
                + "requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }
        // Returns right after dispatch, leaving status and body handling to the callback.
        RestClientUtil.invokeAsyncMethod("POST", path, parameters, this.restFull, this.option, callback);
    }

    /**
     * rollback failed request
     * @param requestID
     * @param force
     * @return
     * @throws ServiceException
     */
    public CUDRspID rollbackFailedRequest(final String requestID, final String force) throws ServiceException {
        // Only requestID is required; force may be null.
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling rollbackFailedRequest",
                    400);
        }
        String path = "/rest/dsoe-management/v1/huge-requests/{requestID}/rollback".replaceAll("\\{"
                + "requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }
        // force becomes a query parameter only when it is non-null, so leaving it out sends the
        // bare rollback path.
        if (force != null) {
            path = RestClientUtil.parameterToString(path, "", "force", force);
        }
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {
                try {
                    // Parsing and error mapping are the same as in retryFailedRequest.
                    final CUDRspID retValue = (CUDRspID) JsonUtil.unMarshal(response.getResponseContent(),
                            new TypeReference<CUDRspID>() {
                            });
                    return retValue;
                } catch (Exception ex) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: rollbackFailedRequest"});
                args.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        }
        // Null again stands for no response, not for failure.
        return null;
    }

    /**
     * rollback failed request 异步方法
     * @param requestID
     * @param force
     * @throws ServiceException
     * @param callback
     */
    public void asyncrollbackFailedRequest(final String requestID, final String force, final RestfulAsyncCallback
            callback) throws ServiceException {
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling rollbackFailedRequest",
                    400);
        }
        // Brackets are stripped as in rollbackFailedRequest.
        String path = "/rest/dsoe-management/v1/huge-requests/{requestID}/rollback".replaceAll("\\{"
                + "requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }
        // The optional force is handled the same way as in the blocking form.
        if (force != null) {
            path = RestClientUtil.parameterToString(path, "", "force", force);
        }
        RestClientUtil.invokeAsyncMethod("POST", path, parameters, this.restFull, this.option, callback);
    }

    /**
     * continue processing failed request
     * continue processing failed request
     * @param requestID 
     * @param intentProvisionState
     * @throws ServiceException
     */
    public void stepForwardRequest(final String requestID, final String intentProvisionState) throws ServiceException {
        // Both arguments are required here, and either being null stops the call with status 400
        // before any request is sent.
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling stepForwardRequest",
                    400);
        }
        if (intentProvisionState == null) {
            throw new ServiceException(
                    "Missing the required parameter 'intentProvisionState' when calling stepForwardRequest", 400);
        }
        String path = "/rest/dsoe-management/v1/huge-requests/{requestID}/step-forward".replaceAll("\\"
                + "{" + "requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }
        // Given the checks above, the state always reaches the path as a query parameter.
        if (intentProvisionState != null) {
            path = RestClientUtil.parameterToString(path, "", "intentProvisionState", intentProvisionState);
        }
        final RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, this.restFull,
                this.option);
        // A non-2xx status throws with that status and the body. A null response returns
        // normally.
        if (response != null) {
            // Unlike retry and rollback, no body is parsed here; success shows only as a return
            // without an exception.
            RestClientUtil.checkStatus(response, "stepForwardRequest");
            return;
        }
    }

    /**
     * continue processing failed request 异步方法
     * @param requestID
     * @param intentProvisionState
     * @throws ServiceException
     * @param callback
     */
    public void asyncstepForwardRequest(final String requestID, final String intentProvisionState, final
    RestfulAsyncCallback callback) throws ServiceException {
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling stepForwardRequest",
                    400);
        }
        if (intentProvisionState == null) {
            throw new ServiceException(
                    "Missing the required parameter 'intentProvisionState' when calling stepForwardRequest", 400);
        }
        // Brackets are stripped as in stepForwardRequest.
        String path = "/rest/dsoe-management/v1/huge-requests/{requestID}/step-forward".replaceAll("\\"
                + "{" + "requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }
        if (intentProvisionState != null) {
            path = RestClientUtil.parameterToString(path, "", "intentProvisionState", intentProvisionState);
        }
        // The callback receives the raw outcome, and checkStatus is not called on this path.
        RestClientUtil.invokeAsyncMethod("POST", path, parameters, this.restFull, this.option, callback);
    }

    /**
     * Returns the live map, so callers may add headers to it before the next request.
     */
    public Map<String, String> getContextHeader() {
        return this.contextHeader;
    }

    /**
     * Stores the given map itself; it must be non-null, since each call checks it with isEmpty.
     */
    public void setContextHeader(final Map<String, String> contextHeader) {
        this.contextHeader = contextHeader;
    }

    public RestfulOptions getOption() {
        return this.option;
    }

    /**
     * Applies to every later call on this instance.
     */
    public void setOption(final RestfulOptions option) {
        this.option = option;
    }
}
