/*
 * Wraps the request endpoints of the dsoe-management REST API as Java calls, each in a blocking
 * form and an async form that takes a RestfulAsyncCallback. Every method follows the same steps:
 * check the required arguments, build the path with the escaped request id, create the shared
 * Restful client on first use, attach the context headers when any are set, then hand method, path
 * and parameters to RestClientUtil. Blocking GETs turn a 2xx body into model objects and throw
 * ServiceException for any other status. Blocking POSTs leave the status check to
 * RestClientUtil.checkStatus. The client, headers and options are instance state shared by all
 * calls.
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
import java.util.List;
import java.util.Map;

/**
 * Holds no per-call state apart from the lazily built client; headers and options set through the
 * accessors apply to every later call on the same instance.
 */
public class RequestResource {
    /**
     * Passed unchanged to every RestClientUtil call; stays null unless setOption is used.
     */
    private RestfulOptions option = null;

    /**
     * Sent as the header map of each request, but only when it holds at least one entry; must not
     * be null, since every call invokes isEmpty on it.
     */
    private Map<String, String> contextHeader = new HashMap<String, String>(1);

    /**
     * Created by the first call that finds it null and then reused by all later calls on this
     * instance.
     */
    private Restful restFull = null;

    /**
     * Leaves the client null, so the first request obtains one from RestfulFactory.
     */
    public RequestResource() {
    }

    /**
     * Uses the given client for all calls; passing null gives the same lazy creation as the
     * no-argument constructor.
     */
    public RequestResource(final Restful restFullout) {
        this.restFull = restFullout;
    }

    /**
     * getRequestList
     * GET /rest/dsoe-management/v1/requests
     */
    public List<RequestInfo> getRequestList(final String ids) throws ServiceException {
        String path = "/rest/dsoe-management/v1/requests";
        // Lazy client creation; this block recurs in every method so that any of them can be the
        // first call.
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        // An empty header map is not attached to the parameters at all.
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // ids is optional: when null the base path is sent as is, otherwise the path returned by
        // parameterToString, carrying ids, replaces it.
        if (ids != null) {
            path = RestClientUtil.parameterToString(path, "", "ids", ids);
        }
        // The response may be null, and that decides which of the three outcomes below applies.
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, restFull, option);
        if (response != null) {
            // Integer division accepts exactly 200 through 299: 204 / 100 is 2, while 199 gives 1
            // and 302 gives 3.
            if (response.getStatus() / 100 == 2) {
                try {
                    // The body is read as a JSON array of RequestInfo; the anonymous TypeReference
                    // keeps the generic list type for the parser.
                    return JsonUtil.unMarshal(response.getResponseContent(),
                            new TypeReference<List<RequestInfo>>() {
                            });
                } catch (Exception ex) {
                    // Any parse failure is reported as 400 bad_param, even though the server
                    // itself answered 2xx; the parser's exception is not attached.
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                // For a non-2xx status the raw body goes into the detail args and the server
                // status becomes the exception status, so a 404 reaches the caller as a
                // ServiceException carrying 404.
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: getRequestList"});
                args.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        } else {
            // A null response yields null rather than an empty list, so callers must check for
            // null.
            return null;
        }
    }

    /**
     * Builds the same path and headers as getRequestList, then returns once the call is handed to
     * invokeAsyncMethod; no status check or parsing happens here, and the outcome goes to
     * callback.
     */
    public void asyncgetRequestList(final String ids, final RestfulAsyncCallback callback)
            throws ServiceException {

        String path = "/rest/dsoe-management/v1/requests";
        // This lazy creation also runs on the async path, so an async call can be the one that
        // creates the shared client.
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        if (ids != null) {
            path = RestClientUtil.parameterToString(path, "", "ids", ids);
        }
        RestClientUtil.invokeAsyncMethod("GET", path, parameters, restFull, option, callback);
    }

    /**
     * getRequest
     * GET /rest/dsoe-management/v1/requests/{requestID}
     */
    public RequestInfo getRequest(final String requestID) throws ServiceException {
        // The null check runs before any client is created, so a missing id fails at once with 400
        // and no request is sent.
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling getRequest", 400);
        }
        // One pair of enclosing square brackets is stripped before escaping: "[abc]" becomes
        // "abc", "abc" stays as is, and "[[a]]" becomes "[a]" because the greedy group keeps the
        // inner pair.
        String path = "/rest/dsoe-management/v1/requests/{requestID}"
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
            // Same 2xx window as getRequestList.
            if (response.getStatus() / 100 == 2) {
                try {
                    // A single JSON object is expected here, not an array.
                    return JsonUtil.unMarshal(response.getResponseContent(),
                            new TypeReference<RequestInfo>() {
                            });
                } catch (Exception ex) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: getRequest"});
                args.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        } else {
            // As in getRequestList, a null response gives null.
            return null;
        }
    }

    /**
     * Same id check and path as getRequest; the response goes to callback, and this method itself
     * inspects no status.
     */
    public void asyncgetRequest(final String requestID, final RestfulAsyncCallback callback)
            throws ServiceException {
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling getRequest", 400);
        }
        // As in getRequest, one pair of enclosing brackets is stripped before escaping.
        String path = "/rest/dsoe-management/v1/requests/{requestID}"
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
     * retryFailedRequest
     * POST /rest/dsoe-management/v1/requests/{requestID}/retry
     */
    public void retryFailedRequest(final String requestID) throws ServiceException {
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling retryFailedRequest", 400);
        }
        // retry takes only the id; no query parameters are added to the path.
        String path = "/rest/dsoe-management/v1/requests/{requestID}/retry"
                .replaceAll("\\{requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // A non-2xx status throws ServiceException. A null response returns normally.
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, restFull, option);
        if (response != null) {
            RestClientUtil.checkStatus(response, "retryFailedRequest");
            return;
        } else {
            return;
        }
    }

    /**
     * Hands the same POST as retryFailedRequest to invokeAsyncMethod and returns; the status is
     * left to the callback instead of checkStatus.
     */
    public void asyncretryFailedRequest(final String requestID, final RestfulAsyncCallback callback)
            throws ServiceException {
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling retryFailedRequest", 400);
        }
        // One enclosing pair of brackets is stripped, as in the sync retry.
        String path = "/rest/dsoe-management/v1/requests/{requestID}/retry"
                .replaceAll("\\{requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        RestClientUtil.invokeAsyncMethod("POST", path, parameters, restFull, option, callback);
    }

    /**
     * rollbackFailedRequest
     * POST /rest/dsoe-management/v1/requests/{requestID}/rollback
     */
    public void rollbackFailedRequest(final String requestID, final String force)
            throws ServiceException {
        // Only requestID is required; force may be null.
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling rollbackFailedRequest", 400);
        }
        String path = "/rest/dsoe-management/v1/requests/{requestID}/rollback"
                .replaceAll("\\{requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // force is folded into the path only when non-null, so a null force leaves the path
        // without it.
        if (force != null) {
            path = RestClientUtil.parameterToString(path, "", "force", force);
        }
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, restFull, option);
        if (response != null) {
            // checkStatus is given this method's name; as with retry, a null response skips the
            // check.
            RestClientUtil.checkStatus(response, "rollbackFailedRequest");
            return;
        } else {
            return;
        }
    }

    /**
     * Async rollback: the id is stripped of brackets as in the sync form, and force is added only
     * when non-null.
     */
    public void asyncrollbackFailedRequest(final String requestID, final String force, final RestfulAsyncCallback callback)
            throws ServiceException {
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling rollbackFailedRequest", 400);
        }
        String path = "/rest/dsoe-management/v1/requests/{requestID}/rollback"
                .replaceAll("\\{requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        if (force != null) {
            path = RestClientUtil.parameterToString(path, "", "force", force);
        }
        RestClientUtil.invokeAsyncMethod("POST", path, parameters, restFull, option, callback);
    }

    /**
     * stepBackwardRequest
     * POST /rest/dsoe-management/v1/requests/{requestID}/step-backward
     */
    public void stepBackwardRequest(final String requestID, final String intentProvisionState,
                                    final String force) throws ServiceException {
        // Both requestID and intentProvisionState are required, and each is checked before any
        // client or path work.
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling stepBackwardRequest", 400);
        }
        if (intentProvisionState == null) {
            throw new ServiceException("Missing the required parameter 'intentProvisionState' when calling stepBackwardRequest", 400);
        }
        // The id is placed in the path, while intentProvisionState and force go through
        // parameterToString below.
        String path = "/rest/dsoe-management/v1/requests/{requestID}/step-backward"
                .replaceAll("\\{requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // intentProvisionState is added before force, so the second parameterToString call works
        // on the path already extended by the first.
        if (intentProvisionState != null) {
            path = RestClientUtil.parameterToString(path, "", "intentProvisionState", intentProvisionState);
        }
        if (force != null) {
            path = RestClientUtil.parameterToString(path, "", "force", force);
        }
        // A non-2xx status throws ServiceException, as in retry.
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, restFull, option);
        if (response != null) {
            RestClientUtil.checkStatus(response, "stepBackwardRequest");
            return;
        } else {
            return;
        }
    }

    /**
     * Mirrors stepBackwardRequest, including both required-parameter checks, then hands the POST
     * to invokeAsyncMethod and returns.
     */
    public void asyncstepBackwardRequest(final String requestID, final String intentProvisionState,
                                         final String force, final RestfulAsyncCallback callback) throws ServiceException {
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling stepBackwardRequest", 400);
        }
        if (intentProvisionState == null) {
            throw new ServiceException("Missing the required parameter 'intentProvisionState' when calling stepBackwardRequest", 400);
        }
        String path = "/rest/dsoe-management/v1/requests/{requestID}/step-backward"
                .replaceAll("\\{requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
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
        if (force != null) {
            // force is added last here, in the same order as the blocking form.
            path = RestClientUtil.parameterToString(path, "", "force", force);
        }
        RestClientUtil.invokeAsyncMethod("POST", path, parameters, restFull, option, callback);
    }

    /**
     * stepForwardRequest
     * POST /rest/dsoe-management/v1/requests/{requestID}/step-forward
     */
    public void stepForwardRequest(final String requestID, final String intentProvisionState,
                                   final String autoRollback) throws ServiceException {
        // requestID and intentProvisionState are required; autoRollback is optional.
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling stepForwardRequest", 400);
        }
        if (intentProvisionState == null) {
            throw new ServiceException("Missing the required parameter 'intentProvisionState' when calling stepForwardRequest", 400);
        }
        String path = "/rest/dsoe-management/v1/requests/{requestID}/step-forward"
                .replaceAll("\\{requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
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
        // autoRollback takes the place that force has in the step-backward call.
        if (autoRollback != null) {
            path = RestClientUtil.parameterToString(path, "", "autoRollback", autoRollback);
        }
        // Nothing is returned; success is signalled only by the absence of an exception.
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, restFull, option);
        if (response != null) {
            RestClientUtil.checkStatus(response, "stepForwardRequest");
            return;
        } else {
            return;
        }
    }

    /**
     * Async step forward: the same required-parameter checks and bracket stripping as the sync
     * form.
     */
    public void asyncstepForwardRequest(final String requestID, final String intentProvisionState,
                                        final String autoRollback, final RestfulAsyncCallback callback) throws ServiceException {
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling stepForwardRequest", 400);
        }
        if (intentProvisionState == null) {
            throw new ServiceException("Missing the required parameter 'intentProvisionState' when calling stepForwardRequest", 400);
        }
        String path = "/rest/dsoe-management/v1/requests/{requestID}/step-forward"
                .replaceAll("\\{requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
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
        if (autoRollback != null) {
            path = RestClientUtil.parameterToString(path, "", "autoRollback", autoRollback);
        }
        RestClientUtil.invokeAsyncMethod("POST", path, parameters, restFull, option, callback);
    }

    /**
     * Returns the live map, not a copy, so entries put into it are sent with every later request.
     */
    public Map<String, String> getContextHeader() {
        return contextHeader;
    }

    /**
     * Stores the given map itself, replacing the default; later changes the caller makes to it
     * reach later requests.
     */
    public void setContextHeader(Map<String, String> headerMap) {
        this.contextHeader = headerMap;
    }

    /**
     * Null unless setOption has been called.
     */
    public RestfulOptions getOption() {
        return option;
    }

    /**
     * Applies to calls made after it.
     */
    public void setOption(RestfulOptions option) {
        this.option = option;
    }
}
