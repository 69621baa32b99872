/*
 * Client for the orchestration request resource. It fetches a request's details as a RequestInfo,
 * asks the server to retry a failed request, and asks it to roll one back with an optional force
 * flag, each in a blocking and a callback-based async form. All methods share the lazily obtained
 * Restful instance and the context headers and options held on the object, and build a fresh
 * parameter set per call. The request ID loses one outer bracket pair and is escaped before it
 * goes into the path. Retry and rollback send no body and leave status checking to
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
import com.huawei.dsoe.dsoemanagementservice.client.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class RequestApiResource {

    /**
     * Handed unchanged to every dispatch; it stays null until setOption is called.
     */
    private RestfulOptions option = null;

    /**
     * Context headers go out with a call only when this map holds at least one entry. The getter
     * returns this very map, so changes made through it apply to later calls.
     */
    private Map<String, String> contextHeader = new HashMap<String, String>(1);

    /**
     * Filled from RestfulFactory on the first call when no instance was injected, then reused by
     * every later call on this object.
     */
    private Restful restFull = null;

    /**
     * Constructor
     */
    public RequestApiResource() {
    }
    
    /**
     * A non-null argument here means no request method ever asks RestfulFactory for a transport.
     */
    public RequestApiResource(Restful restFullout) {
        this.restFull = restFullout;
    }
    
    /**
     * API(/rest/v1/intent/service-orchestration/requests/{requestID})
     *
     * @param requestID ID of the request
     */
    public RequestInfo getRequest (String requestID) throws ServiceException {
        // verify the required parameter 'requestID' is set
        if (requestID == null) {
            // Validation runs before the path or transport is touched, so a null ID sends nothing
            // and yields a 400-coded exception.
            throw new ServiceException("Missing the required parameter 'requestID' when calling getRequest", 400);
        }
        
        // create path and map variables
        String path = "/rest/v1/intent/service-orchestration/requests/{requestID}".replaceAll("\\{requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        //create restfulInstance and parameters

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }

        // The GET carries no body. A 2xx status, found by integer division such as 201/100 == 2,
        // is parsed into a RequestInfo, and "[r1]" as ID is sent as .../requests/r1.
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, restFull, option);
        if (response != null) {
            if(response.getStatus() / 100 == 2) {
                try{
                    return (RequestInfo) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<RequestInfo>() {
                    });
                } catch(Exception e) {
                    // A body that cannot be parsed is reported as 400 'bad_param', even though the
                    // server answered with a success status.
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                // The description names getRequest and the detail holds the raw response body. The
                // exception keeps the server's status, so a 404 stays 404.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: getRequest"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }

        } else {
            // A missing response object yields null rather than an exception, so callers must
            // check the result.
            return null;
        }
    }


    /**
     * API(/rest/v1/intent/service-orchestration/requests/{requestID})
     *
     * @param requestID ID of the request
     */
    public void asyncgetRequest (String requestID, final RestfulAsyncCallback callback) throws ServiceException {
        // verify the required parameter 'requestID' is set
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling getRequest", 400);
        }
        
        // create path and map variables
        String path = "/rest/v1/intent/service-orchestration/requests/{requestID}".replaceAll("\\{requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        //create restfulInstance and parameters

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }

        // The GET is dispatched with the callback and this method returns no result; within this
        // method itself, only the null-ID check above throws.
        RestClientUtil.invokeAsyncMethod("GET", path, parameters, restFull, option, callback);
    }

    /**
     * API(/rest/v1/intent/service-orchestration/requests/{requestID}/retry)
     *
     * @param requestID ID of the request
     */
    public void retryFailedRequest (String requestID) throws ServiceException {
        // verify the required parameter 'requestID' is set
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling retryFailedRequest", 400);
        }
        
        // create path and map variables
        String path = "/rest/v1/intent/service-orchestration/requests/{requestID}/retry".replaceAll("\\{requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        //create restfulInstance and parameters

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }

        // Retry is a POST with no body and no Content-Type; the ID in the path alone selects the
        // request, e.g. "[r1]" becomes .../requests/r1/retry.
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, restFull, option);
        // A status outside 200–299 throws with the server's status and body. A null response
        // just returns.
        RestClientUtil.checkStatus(response, "retryFailedRequest");
    }


    /**
     * API(/rest/v1/intent/service-orchestration/requests/{requestID}/retry)
     *
     * @param requestID ID of the request
     */
    public void asyncretryFailedRequest (String requestID, final RestfulAsyncCallback callback) throws ServiceException {
        // verify the required parameter 'requestID' is set
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling retryFailedRequest", 400);
        }
        
        // create path and map variables
        String path = "/rest/v1/intent/service-orchestration/requests/{requestID}/retry".replaceAll("\\{requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        //create restfulInstance and parameters

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }

        // Same retry POST as the blocking form, but the outcome goes to the callback instead of
        // being checked with checkStatus.
        RestClientUtil.invokeAsyncMethod("POST", path, parameters, restFull, option, callback);
    }

    /**
     * API(/rest/v1/intent/service-orchestration/requests/{requestID}/rollback)
     *
     * @param requestID ID of the request
     */
    public void rollbackFailedRequest (String requestID, String force) throws ServiceException {
        // verify the required parameter 'requestID' is set
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling rollbackFailedRequest", 400);
        }
        
        // create path and map variables
        String path = "/rest/v1/intent/service-orchestration/requests/{requestID}/rollback".replaceAll("\\{requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        //create restfulInstance and parameters

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }
        
        
        // A null force leaves the path unchanged, so no force parameter is sent. Any non-null
        // value, even an empty string, goes to parameterToString, which returns the path to use.
        if (force != null) {
            path = RestClientUtil.parameterToString(path, "", "force", force);
        }

        // As with retry, a status outside 200–299 throws with the server's status and body.
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, restFull, option);
        RestClientUtil.checkStatus(response, "rollbackFailedRequest");
    }


    /**
     * API(/rest/v1/intent/service-orchestration/requests/{requestID}/rollback)
     *
     * @param requestID ID of the request
     */
    public void asyncrollbackFailedRequest (String requestID, String force, final RestfulAsyncCallback callback) throws ServiceException {
        // verify the required parameter 'requestID' is set
        if (requestID == null) {
            throw new ServiceException("Missing the required parameter 'requestID' when calling rollbackFailedRequest", 400);
        }
        
        // create path and map variables
        String path = "/rest/v1/intent/service-orchestration/requests/{requestID}/rollback".replaceAll("\\{requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        //create restfulInstance and parameters

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }

        // The same force rule and bracket stripping apply as in the blocking form.
        if (force != null) {
            path = RestClientUtil.parameterToString(path, "", "force", force);
        }

        // The rollback POST is dispatched with the callback; unlike the blocking form, checkStatus
        // is not called here.
        RestClientUtil.invokeAsyncMethod("POST", path, parameters, restFull, option, callback);
    }
    /**
     * Returns the live header map rather than a copy, so entries added by the caller reach later
     * requests.
     */
    public Map<String, String> getContextHeader() {
        return contextHeader;
    }

    /**
     * Replaces the header map for all later calls; the given map is stored directly, not copied.
     */
    public void setContextHeader(Map<String, String> contextHeader) {
        this.contextHeader = contextHeader;
    }

    public RestfulOptions getOption() {
        return option;
    }

    /**
     * Applies to every call made after this point, blocking and async alike.
     */
    public void setOption(RestfulOptions option) {
        this.option = option;
    }

}
