/*
 * Client for a management service's recycle-service REST endpoints: listing recycled services and
 * their members, deleting them by ids, updating one, and recovering one. Each request method
 * checks its required arguments and fills any path placeholder. It then appends any non-null query
 * values, gets the shared Restful instance on first use, attaches the instance's context headers
 * when there are any, and calls RestClientUtil. Blocking list, delete and recover calls throw a
 * ServiceException carrying the response body for any status outside the 2xx class, and otherwise
 * unmarshal the body into the model type. Async variants stop after dispatch and leave the
 * response to the caller's callback. The header map and RestfulOptions set through the accessors
 * apply to every later call on the same instance.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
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
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryRecycleResult;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.client.model.DeleteResult;
import com.huawei.dsoe.dsoemanagementservice.client.model.RecoverReq;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds three pieces of state that every request method reads: the Restful client, the context
 * headers and the options. None of them is reset between calls.
 */
public class RecycleServiceSiteResource
{
    /**
     * Passed unchanged to every sync and async invocation; it stays null unless setOption is
     * called, in which case RestClientUtil receives null options.
     */
    private RestfulOptions option = null;
    
    /**
     * Starts empty with capacity 1, so a fresh instance adds no headers of its own. Request
     * methods attach it only when it holds at least one entry.
     */
    private Map<String, String> contextHeader = new HashMap<String, String>(1);
    
    /**
     * Shared by all request methods. It is either given to the constructor or fetched from
     * RestfulFactory by whichever request method runs first, then kept for the object's lifetime.
     */
    private Restful restFull = null;
    
    /**
     * Leaves restFull null, so the first request on this instance fetches the factory instance.
     */
    public RecycleServiceSiteResource()
    {
    }
    
    /**
     * If a non-null client is supplied here, RestfulFactory is never consulted; passing null falls
     * back to the lazy lookup.
     */
    public RecycleServiceSiteResource(Restful restFullout)
    {
        restFull = restFullout;
    }
    
    /**
     * GET /rest/openapi/dsoe-management/v1/recycle-services
     * 
     */
    public BatchQueryRecycleResult getRecycleServiceList(Integer limit, Integer offset, String sort,
            String sortType, String filter) throws ServiceException
    {
        // create path and map variables
        String path = "/rest/openapi/dsoe-management/v1/recycle-services";
        // Lazy lookup repeated in every request method; once the field is set, later calls on this
        // object skip the factory.
        if (restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        // A new parameters object per call, so raw data set by one request is not carried into
        // another; only the shared header map is common to all requests.
        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }
        
        // query params
        if (limit != null)
        {
            // Each optional argument is applied only when non-null, so an omitted value sends no
            // such query parameter at all. The helper receives the values in the order limit,
            // offset, sort, sortType, filter, each time taking the path built so far.
            path = RestClientUtil.parameterToString(path, "", "limit", limit);
        }
        if (offset != null)
        {
            path = RestClientUtil.parameterToString(path, "", "offset", offset);
        }
        if (sort != null)
        {
            path = RestClientUtil.parameterToString(path, "", "sort", sort);
        }
        if (sortType != null)
        {
            path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        }
        if (filter != null)
        {
            path = RestClientUtil.parameterToString(path, "", "filter", filter);
        }

        // Blocks until invokeMethod returns. A null response skips both the status check and
        // parsing, so the method then returns null instead of throwing.
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, restFull, option);
        BatchQueryRecycleResult result = null;
        if (response != null)
        {
            // Integer division keeps only the status class. For example, 200 and 204 both give 2
            // and pass, while 199, 302 and 404 give 1, 3 and 4 and throw with the raw body as the
            // detail argument.
            if (response.getStatus() / 100 != 2)
            {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[] {"Exception Module: getRecycleServiceList"});
                exceptionArgs.setDetailArgs(new String[] {response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
            try
            {
                // The anonymous TypeReference subclass keeps the target type available at runtime
                // for JsonUtil to bind to.
                result = (BatchQueryRecycleResult) JsonUtil.unMarshal(response.getResponseContent(),
                        new TypeReference<BatchQueryRecycleResult>(){});
    
            }
            catch (Exception ex)
            {
                // Any unmarshal failure, even after a 2xx reply, surfaces as status 400 and the
                // original exception is not attached.
                throw new ServiceException("bad_param", 400);
            }
        }
        // Null only when invokeMethod returned no response; otherwise either a parsed result or an
        // exception.
        return result;
    }
    
    /**
     * Builds the same request as getRecycleServiceList but returns as soon as invokeAsyncMethod
     * has it. No status check or parsing happens here, so a non-2xx reply never throws from this
     * method.
     */
    public void asyncgetRecycleServiceList(Integer limit, Integer offset, String sort,
            String sortType, String filter, RestfulAsyncCallback callback) throws ServiceException
    {
        // create path and map variables
        String path = "/rest/openapi/dsoe-management/v1/recycle-services";
        if (restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }
        
        // query params
        if (limit != null)
        {
            path = RestClientUtil.parameterToString(path, "", "limit", limit);
        }
        if (offset != null)
        {
            path = RestClientUtil.parameterToString(path, "", "offset", offset);
        }
        if (sort != null)
        {
            path = RestClientUtil.parameterToString(path, "", "sort", sort);
        }
        if (sortType != null)
        {
            path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        }
        if (filter != null)
        {
            path = RestClientUtil.parameterToString(path, "", "filter", filter);
        }

        // The callback is the only place the outcome of this request can be observed.
        RestClientUtil.invokeAsyncMethod("GET", path, parameters, restFull, option, callback);
    }
    
    /**
     * DELETE /rest/openapi/dsoe-management/v1/recycle-services
     * 
     */
    public DeleteResult deleteRecycleServices(String ids) throws ServiceException
    {
        // verify the required parameter 'ids' is set
        if (ids == null)
        {
            // Checked before any request state is built, so a missing ids argument throws status
            // 400 without touching restFull or contacting the server.
            throw new ServiceException("Missing the required parameter 'ids' when calling deleteRecycleServices",
                    400);
        }
        // create path and map variables
        String path = "/rest/openapi/dsoe-management/v1/recycle-services";
        if (restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }
        
        // query params
        if (ids != null)
        {
            // ids is sent as a single query parameter value; this method does no splitting or
            // checking of its contents.
            path = RestClientUtil.parameterToString(path, "", "ids", ids);
        }

        RestfulResponse response = RestClientUtil.invokeMethod("DELETE", path, parameters, restFull, option);
        DeleteResult result = null;
        if (response != null)
        {
            // Same status-class check as the list call, tagged with this method's name in the
            // description arguments.
            if (response.getStatus() / 100 != 2)
            {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[] {"Exception Module: deleteRecycleServices"});
                exceptionArgs.setDetailArgs(new String[] {response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
            try
            {
                // A 2xx reply must carry a body JsonUtil can bind to DeleteResult; otherwise
                // status 400 is thrown.
                result = (DeleteResult) JsonUtil.unMarshal(response.getResponseContent(),
                        new TypeReference<DeleteResult>(){});
    
            }
            catch (Exception ex)
            {
                throw new ServiceException("bad_param", 400);
            }
        }
        return result;
    }
    
    /**
     * The ids check still runs synchronously and throws to the caller before dispatch; only the
     * server's answer goes to the callback.
     */
    public void asyncdeleteRecycleServices(String ids, RestfulAsyncCallback callback)
            throws ServiceException
    {
        // verify the required parameter 'ids' is set
        if (ids == null)
        {
            throw new ServiceException("Missing the required parameter 'ids' when calling deleteRecycleServices",
                    400);
        }
        // create path and map variables
        String path = "/rest/openapi/dsoe-management/v1/recycle-services";
        if (restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }
        
        // query params
        if (ids != null)
        {
            path = RestClientUtil.parameterToString(path, "", "ids", ids);
        }

        RestClientUtil.invokeAsyncMethod("DELETE", path, parameters, restFull, option, callback);
    }
    
    /**
     * PUT /rest/openapi/dsoe-management/v1/recycle-services/{id}
     * 
     */
    public void updateRecycleService(String id, JsonNode recyclePutPara) throws ServiceException
    {
        Object body = recyclePutPara;
        // verify the required parameter 'id' is set
        if (id == null)
        {
            // Both required checks run before the path is built, so a null id or body throws
            // status 400 and no request is made.
            throw new ServiceException("Missing the required parameter 'id' when calling updateRecycleService",
                    400);
        }
        // verify the required parameter 'recyclePutPara' is set
        if (recyclePutPara == null)
        {
            throw new ServiceException(
                    "Missing the required parameter 'recyclePutPara' when calling updateRecycleService", 400);
        }
        // create path and map variables
        String path = "/rest/openapi/dsoe-management/v1/recycle-services/{id}";
        // Strips one pair of surrounding brackets, then escapes, then substitutes. For example,
        // "[abc]" becomes "abc", while "abc" and "[a]b" pass through unchanged because the pattern
        // needs both a leading [ and a trailing ].
        path = path.replaceAll("\\{id\\}",
                HttpUtil.escapeString(id.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        if (restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }

        // The JSON node is marshalled to text and set as raw data, with the Content-Type header
        // taken from HttpUtil's choice among the single JSON candidate.
        if (body != null)
        {
            try
            {
                String[] accepts = {"application/json"};
                String accept = HttpUtil.selectHeaderContentType(accepts);
                parameters.putHttpContextHeader("Content-Type", accept);
                parameters.setRawData(JsonUtil.marshal(body));
            }
            catch (IOException e)
            {
                // A serialization failure is reported as status 400 before any request is sent.
                throw new ServiceException("bad_param", 400);
            }
        }

        // The body is not parsed. A non-2xx status throws with the body as detail.
        RestfulResponse response = RestClientUtil.invokeMethod("PUT", path, parameters, restFull, option);
        RestClientUtil.checkStatus(response, "updateRecycleService");
    }
    
    /**
     * As in updateRecycleService, surrounding brackets are removed from the id before escaping.
     */
    public void asyncupdateRecycleService(String id, JsonNode recyclePutPara,
            RestfulAsyncCallback callback) throws ServiceException
    {
        Object body = recyclePutPara;
        // verify the required parameter 'id' is set
        if (id == null)
        {
            throw new ServiceException("Missing the required parameter 'id' when calling updateRecycleService",
                    400);
        }
        // verify the required parameter 'recyclePutPara' is set
        if (recyclePutPara == null)
        {
            throw new ServiceException(
                    "Missing the required parameter 'recyclePutPara' when calling updateRecycleService", 400);
        }
        // create path and map variables
        String path = "/rest/openapi/dsoe-management/v1/recycle-services/{id}";
        // The {id} placeholder is replaced through the same strip-then-escape sequence, so the
        // async and sync calls reach the same URL for the same id.
        path = path.replaceAll("\\{id\\}", HttpUtil.escapeString(id.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        if (restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }

        if (body != null)
        {
            try
            {
                String[] accepts = {"application/json" };
                String accept = HttpUtil.selectHeaderContentType(accepts);
                parameters.putHttpContextHeader("Content-Type", accept);
                parameters.setRawData(JsonUtil.marshal(body));
            }
            catch (IOException e)
            {
                throw new ServiceException("bad_param", 400);
            }
        }

        // Only the dispatch is asynchronous. The argument checks and JSON serialization above can
        // still throw directly to the caller.
        RestClientUtil.invokeAsyncMethod("PUT", path, parameters, restFull, option, callback);
    }
    
    /**
     * GET /rest/openapi/dsoe-management/v1/recycle-services/{id}/members
     * 
     */
    public BatchQueryRecycleResult getRecycleMemberServiceList(String id, Integer limit,
            Integer offset, String sort, String sortType) throws ServiceException
    {
        // verify the required parameter 'id' is set
        if (id == null)
        {
            throw new ServiceException("Missing the required parameter 'id' when calling getRecycleMemberServiceList",
                    400);
        }
        // create path and map variables
        String path = "/rest/openapi/dsoe-management/v1/recycle-services/{id}/members";
        // The path keeps its members suffix after substitution. For example, "[42]" yields
        // .../recycle-services/42/members once the bracket stripping is done, assuming escaping
        // leaves the digits as they are.
        path = path.replaceAll("\\{id\\}", HttpUtil.escapeString(id.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        if (restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }
        
        // query params
        if (limit != null)
        {
            // This endpoint takes no filter argument. Only the four paging and sorting values are
            // appended, each one only when it is non-null.
            path = RestClientUtil.parameterToString(path, "", "limit", limit);
        }
        if (offset != null)
        {
            path = RestClientUtil.parameterToString(path, "", "offset", offset);
        }
        if (sort != null)
        {
            path = RestClientUtil.parameterToString(path, "", "sort", sort);
        }
        if (sortType != null)
        {
            path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        }

        RestfulResponse response = RestClientUtil
                .invokeMethod("GET", path, parameters, restFull, option);
        BatchQueryRecycleResult result = null;
        if (response != null)
        {
            // On a non-2xx class the response body is stored as the exception's detail argument,
            // and the module name identifies the member list call.
            if (response.getStatus() / 100 != 2)
            {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[] {"Exception Module: getRecycleMemberServiceList"});
                exceptionArgs.setDetailArgs(new String[] {response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
            try
            {
                // Members are decoded into the same BatchQueryRecycleResult type as the top-level
                // list.
                result = (BatchQueryRecycleResult) JsonUtil.unMarshal(response.getResponseContent(),
                        new TypeReference<BatchQueryRecycleResult>(){});
            }
            catch (Exception ex)
            {
                throw new ServiceException("bad_param", 400);
            }
        }
        return result;
    }
    
    /**
     * Removes brackets from the id as the sync form does, and leaves all response handling to the
     * callback.
     */
    public void asyncgetRecycleMemberServiceList(String id, Integer limit,
            Integer offset, String sort, String sortType, RestfulAsyncCallback callback)
            throws ServiceException
    {
        // verify the required parameter 'id' is set
        if (id == null)
        {
            throw new ServiceException("Missing the required parameter 'id' when calling getRecycleMemberServiceList",
                    400);
        }
        // create path and map variables
        String path = "/rest/openapi/dsoe-management/v1/recycle-services/{id}/members";
        // Unlike the list and delete calls, the id is checked first and embedded in the path, so
        // the query values are added after the escaped id segment.
        path = path.replaceAll("\\{id\\}", HttpUtil.escapeString(id.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        if (restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }
        
        // query params
        if (limit != null)
        {
            path = RestClientUtil.parameterToString(path, "", "limit", limit);
        }
        if (offset != null)
        {
            path = RestClientUtil.parameterToString(path, "", "offset", offset);
        }
        if (sort != null)
        {
            path = RestClientUtil.parameterToString(path, "", "sort", sort);
        }
        if (sortType != null)
        {
            path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        }

        RestClientUtil.invokeAsyncMethod("GET", path, parameters, restFull, option, callback);
    }
    
    /**
     * POST /rest/openapi/dsoe-management/v1/recycle-services/{serviceID}/recover
     * 
     */
    public CUDRspID recoverService(String serviceID, RecoverReq recoverReq)
            throws ServiceException
    {
        Object body = recoverReq;
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            // serviceID and recoverReq are both required; either being null throws status 400
            // before the path or body is built.
            throw new ServiceException("Missing the required parameter 'serviceID' when calling recoverService",
                    400);
        }
        // verify the required parameter 'recoverReq' is set
        if (recoverReq == null)
        {
            throw new ServiceException("Missing the required parameter 'recoverReq' when calling recoverService",
                    400);
        }
        // create path and map variables
        String path = "/rest/openapi/dsoe-management/v1/recycle-services/{serviceID}/recover";
        // The placeholder here is {serviceID}, so the regex must name it exactly; a different name
        // would leave the literal braces in the URL.
        path = path.replaceAll("\\{serviceID\\}",
                HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        if (restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }

        if (body != null)
        {
            try
            {
                String[] accepts = {"application/json"};
                String accept = HttpUtil.selectHeaderContentType(accepts);
                // Content-Type is set only inside this block, so it goes out only together with a
                // marshalled body.
                parameters.putHttpContextHeader("Content-Type", accept);      
                parameters.setRawData(JsonUtil.marshal(body));
            }
            catch (IOException e)
            {
                throw new ServiceException("bad_param", 400);
            }
        }

        // A 2xx reply is parsed into CUDRspID; as in the other blocking calls, a null response
        // yields a null result.
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, restFull, option);
        CUDRspID result = null;
        if (response != null)
        {
            if (response.getStatus() / 100 != 2)
            {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[] {"Exception Module: recoverService"});
                exceptionArgs.setDetailArgs(new String[] {response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
            try
            {
                result = (CUDRspID) JsonUtil.unMarshal(response.getResponseContent(),
                        new TypeReference<CUDRspID>(){});

            }
            catch (Exception ex)
            {
                // A reply whose body does not bind to CUDRspID is reported as status 400 even
                // though the recovery request itself returned a 2xx status.
                throw new ServiceException("bad_param", 400);
            }
        }
        return result;
    }
    
    /**
     * The callback receives the raw response.
     */
    public void asyncrecoverService(String serviceID, RecoverReq recoverReq,
            RestfulAsyncCallback callback) throws ServiceException
    {
        // The recovery request is held as Object for the shared marshalling step below; it is not
        // inspected before serialization.
        Object body = recoverReq;
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling recoverService",
                    400);
        }
        // verify the required parameter 'recoverReq' is set
        if (recoverReq == null)
        {
            throw new ServiceException("Missing the required parameter 'recoverReq' when calling recoverService",
                    400);
        }
        // create path and map variables
        String path = "/rest/openapi/dsoe-management/v1/recycle-services/{serviceID}/recover";
        // Brackets are removed as in recoverService.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        if (restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }

        if (body != null)
        {
            try
            {
                String[] accepts = {"application/json" };
                String accept = HttpUtil.selectHeaderContentType(accepts);
                parameters.putHttpContextHeader("Content-Type", accept);
                parameters.setRawData(JsonUtil.marshal(body));
            }
            catch (IOException e)
            {
                throw new ServiceException("bad_param", 400);
            }
        }

        // Any exception from the checks or marshalling above is thrown here, before the callback
        // can be reached.
        RestClientUtil.invokeAsyncMethod("POST", path, parameters, restFull, option, callback);
    }
    
    /**
     * Returns the map held by this instance, not a copy, so entries added through it are sent with
     * later requests.
     */
    public Map<String, String> getContextHeader()
    {
        return contextHeader;
    }
    
    /**
     * Replaces the map by reference; later requests read whatever the caller's map holds when each
     * request is built.
     */
    public void setContextHeader(Map<String, String> contextHeader)
    {
        this.contextHeader = contextHeader;
    }
    
    /**
     * Null until setOption is called.
     */
    public RestfulOptions getOption()
    {
        return option;
    }
    
    /**
     * Takes effect for every request method called afterwards, sync or async, since each reads
     * this field at call time.
     */
    public void setOption(RestfulOptions option)
    {
        this.option = option;
    }
}
