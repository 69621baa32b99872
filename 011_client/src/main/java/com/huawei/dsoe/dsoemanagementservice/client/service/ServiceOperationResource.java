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
import com.huawei.dsoe.drafting.api.model.SyncDraftingRequest;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.client.model.OperationReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcResultInfo;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;

/**
 * Blocking and callback-based client for the service-operation endpoints. Each blocking method
 * checks its required arguments, builds the path, sends the request through RestClientUtil and
 * maps the reply. Each async twin does the same up to sending, then hands the reply to the
 * supplied callback. One instance keeps its client, context headers and options across all calls.
 */
public class ServiceOperationResource
{
    /**
     * Passed unchanged to every invoke call. It stays null unless setOption is called.
     */
    private RestfulOptions option = null;
    /**
     * Attached to every request while non-empty. It must never be null, because every method calls
     * isEmpty on it, and setContextHeader can replace it with any map.
     */
    private Map<String, String> contextHeader = new HashMap<String ,String>(1);
    /**
     * Filled in by the first call that finds it null, then reused by every later call on this
     * instance.
     */
    private Restful restFull = null;
    /**
     * Leaves the client unset, so the first call obtains one from RestfulFactory.
     */
    public ServiceOperationResource()
    {
    }

    /**
     * Every call uses the given client. Passing null behaves like the no-argument constructor,
     * because the first call then asks the factory.
     */
    public ServiceOperationResource(Restful restFullout)
    {
        restFull = restFullout;
    }
    
    /**
     * execute drafting operation synchronous
     * <p>
     * execute drafting operation synchronous
     * @param serviceID Service Instance ID
     * @param draftingReq drafting request
     * @exception ServiceException if occur error
     * @return java.lang.String
     */ 
    
    public String draftingExecuteImmediate(String serviceID, SyncDraftingRequest draftingReq) throws ServiceException {
        // Posts the drafting request as JSON and returns the 2xx body as a raw string, not parsed
        // JSON. A serviceID wrapped in one pair of square brackets is unwrapped before escaping,
        // so "[abc]" becomes "abc". Only a leading "[" together with a trailing "]" triggers this;
        // "[abc" is escaped as given.
        Object postBody = draftingReq;
        

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            // Raised locally before any request is sent. Code 400 reports the missing argument to
            // the caller.
            throw new ServiceException("Missing the required parameter 'serviceID' when calling draftingExecuteImmediate", 400);
        }
        

        
        // verify the required parameter 'draftingReq' is set
        if (draftingReq == null)
        {
            throw new ServiceException("Missing the required parameter 'draftingReq' when calling draftingExecuteImmediate", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/drafting".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        if(restFull == null)
        {
            // Reached only while no client is set. The result is stored in the field, so the
            // factory is asked once per instance.
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        // An empty map is left off entirely rather than attached as an empty header set.
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        // Always true here, because a null request was rejected above.
        if (postBody != null)
        {
            try
            {
                String[] localVarContentTypes =
                { 
                    "application/json"
                };
                String localVarContentType = HttpUtil.selectHeaderContentType(localVarContentTypes);
                restParam.putHttpContextHeader("Content-Type", localVarContentType);
                // A marshalling failure stops the call before anything is sent and surfaces as 400
                // bad_param.
                restParam.setRawData(JsonUtil.marshal(postBody));
            }
            catch(IOException e)
            {
                throw new ServiceException("bad_param",400);
            }
        }
        // A null result is not an error here; it maps to a null return below.
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, restParam ,restFull,option);
        
        if (response != null)
        {
            // Integer division accepts exactly 200 to 299. For example, 204 / 100 is 2 and is
            // accepted, while 199 gives 1 and 302 gives 3, and both go to the error branch.
            if(response.getStatus() / 100 == 2)
            {
                try
                {
                    // ConvertUtils turns the response content into a String. Any failure here is
                    // reported as 400 bad_param, even though the server answered with a success
                    // status.
                    return (String)ConvertUtils.convert( response.getResponseContent(), String.class);
                }
                catch(Exception e)
                {
                    throw new ServiceException("bad_param",400);
                }
            }
            else
            {
                // For a non-2xx status, the exception carries the real HTTP status, the method
                // name as description and the response body as detail, so callers can inspect what
                // the server sent.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: draftingExecuteImmediate"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        }
        else
        {
            // Callers must handle null. It means the invoke layer produced no response object at
            // all.
            return null;
        }            
    }
    
    /**
     * execute drafting operation asynchronous
     * <p>
     * execute drafting operation asynchronous
     * @param serviceID Service Instance ID
     * @param draftingReq drafting request
     * @param restAsyncCallback callback obj
     * @exception ServiceException if occur error
     */ 
    
    public void asyncdraftingExecuteImmediate(String serviceID, SyncDraftingRequest draftingReq, RestfulAsyncCallback restAsyncCallback) throws ServiceException {
        // Sends the same request as draftingExecuteImmediate, but the outcome goes to
        // restAsyncCallback. Nothing is returned and no status is checked in this method.
        // Validation and marshalling errors still throw synchronously, before anything is sent.
        Object postBody = draftingReq;
        

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling draftingExecuteImmediate", 400);
        }
        

        
        // verify the required parameter 'draftingReq' is set
        if (draftingReq == null)
        {
            throw new ServiceException("Missing the required parameter 'draftingReq' when calling draftingExecuteImmediate", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/drafting".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        if (postBody != null)
        {
            try
            {
                String[] localVarContentTypes =
                { 
                    "application/json"
                };
                String localVarContentType = HttpUtil.selectHeaderContentType(localVarContentTypes);
                restParam.putHttpContextHeader("Content-Type", localVarContentType);
                restParam.setRawData(JsonUtil.marshal(postBody));
            }
            catch(IOException e)
            {
                throw new ServiceException("bad_param",400);
            }
        }
        // Returns once the request is handed off. Success and error statuses reach only the
        // callback.
        RestClientUtil.invokeAsyncMethod("POST", path, restParam ,restFull,option,restAsyncCallback);
    }
    
    /**
     * SO has been repaired, SO need to redo drafting to latest resource
     * <p>
     * SO has been repaired, SO need to redo drafting to latest resource
     * @param serviceID Service Instance ID
     * @param operationReqPara operation request info
     * @exception ServiceException if occur error
     * @return CUDRspID
     */ 
    
    public CUDRspID reDrafting(String serviceID, OperationReqPara operationReqPara) throws ServiceException {
        // Posts the operation parameters to the redrafting endpoint and parses a 2xx body into
        // CUDRspID. The serviceID is unwrapped from one pair of square brackets before escaping,
        // as in draftingExecuteImmediate.
        Object postBody = operationReqPara;
        

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling reDrafting", 400);
        }
        

        
        // verify the required parameter 'operationReqPara' is set
        if (operationReqPara == null)
        {
            throw new ServiceException("Missing the required parameter 'operationReqPara' when calling reDrafting", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/redrafting".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        if (postBody != null)
        {
            try
            {
                String[] localVarContentTypes =
                { 
                    "application/json"
                };
                String localVarContentType = HttpUtil.selectHeaderContentType(localVarContentTypes);
                restParam.putHttpContextHeader("Content-Type", localVarContentType);
                restParam.setRawData(JsonUtil.marshal(postBody));
            }
            catch(IOException e)
            {
                throw new ServiceException("bad_param",400);
            }
        }
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, restParam ,restFull,option);
        
        if (response != null)
        {
            if(response.getStatus() / 100 == 2)
            {
                try
                {
                    // The anonymous TypeReference subclass keeps the generic target type at
                    // runtime for JsonUtil. A body that does not map onto CUDRspID becomes 400
                    // bad_param.
                    return (CUDRspID)JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>(){});
                }
                catch(Exception e)
                {
                    throw new ServiceException("bad_param",400);
                }
            }
            else
            {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: reDrafting"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        }
        else
        {
            // Null means no response object was produced. Callers must check for it before reading
            // the id.
            return null;
        }            
    }
    
    /**
     * SO has been repaired, SO need to redo drafting to latest resource
     * <p>
     * SO has been repaired, SO need to redo drafting to latest resource
     * @param serviceID Service Instance ID
     * @param operationReqPara operation request info
     * @param restAsyncCallback callback obj
     * @exception ServiceException if occur error
     */ 
    
    public void asyncreDrafting(String serviceID, OperationReqPara operationReqPara, RestfulAsyncCallback restAsyncCallback) throws ServiceException {
        // Callback variant of reDrafting. The reply is not inspected here.
        Object postBody = operationReqPara;
        

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling reDrafting", 400);
        }
        

        
        // verify the required parameter 'operationReqPara' is set
        if (operationReqPara == null)
        {
            throw new ServiceException("Missing the required parameter 'operationReqPara' when calling reDrafting", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/redrafting".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        if (postBody != null)
        {
            try
            {
                String[] localVarContentTypes =
                { 
                    "application/json"
                };
                String localVarContentType = HttpUtil.selectHeaderContentType(localVarContentTypes);
                restParam.putHttpContextHeader("Content-Type", localVarContentType);
                restParam.setRawData(JsonUtil.marshal(postBody));
            }
            catch(IOException e)
            {
                throw new ServiceException("bad_param",400);
            }
        }
        // Returns as soon as the request is handed off. Only the callback sees the status and
        // body.
        RestClientUtil.invokeAsyncMethod("POST", path, restParam ,restFull,option,restAsyncCallback);
    }
    
    /**
     * affected SO After a problem relying on SO has been solved, retry pending operation
     * <p>
     * affected SO After a problem relying on SO has been solved, retry pending operation
     * @param serviceID Service Instance ID
     * @param operationReqPara operation request info
     * @exception ServiceException if occur error
     * @return CUDRspID
     */ 
    
    public CUDRspID resumePending(String serviceID, OperationReqPara operationReqPara) throws ServiceException {
        // Posts to resume-pending and parses a 2xx body into CUDRspID. Bracket unwrapping of
        // serviceID applies. A null response gives a null return, and a non-2xx status throws with
        // the server's status code.
        Object postBody = operationReqPara;
        

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling resumePending", 400);
        }
        

        
        // verify the required parameter 'operationReqPara' is set
        if (operationReqPara == null)
        {
            throw new ServiceException("Missing the required parameter 'operationReqPara' when calling resumePending", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/resume-pending".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        if (postBody != null)
        {
            try
            {
                String[] localVarContentTypes =
                { 
                    "application/json"
                };
                String localVarContentType = HttpUtil.selectHeaderContentType(localVarContentTypes);
                restParam.putHttpContextHeader("Content-Type", localVarContentType);
                restParam.setRawData(JsonUtil.marshal(postBody));
            }
            catch(IOException e)
            {
                throw new ServiceException("bad_param",400);
            }
        }
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, restParam ,restFull,option);
        
        if (response != null)
        {
            if(response.getStatus() / 100 == 2)
            {
                try
                {
                    // A 2xx body that is not valid CUDRspID JSON is reported as 400 bad_param, not
                    // as the server's status.
                    return (CUDRspID)JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>(){});
                }
                catch(Exception e)
                {
                    throw new ServiceException("bad_param",400);
                }
            }
            else
            {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: resumePending"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        }
        else
        {
            return null;
        }            
    }
    
    /**
     * affected SO After a problem relying on SO has been solved, retry pending operation
     * <p>
     * affected SO After a problem relying on SO has been solved, retry pending operation
     * @param serviceID Service Instance ID
     * @param operationReqPara operation request info
     * @param restAsyncCallback callback obj
     * @exception ServiceException if occur error
     */ 
    
    public void asyncresumePending(String serviceID, OperationReqPara operationReqPara, RestfulAsyncCallback restAsyncCallback) throws ServiceException {
        // Callback variant of resumePending. Missing arguments still throw here before any send.
        Object postBody = operationReqPara;
        

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling resumePending", 400);
        }
        

        
        // verify the required parameter 'operationReqPara' is set
        if (operationReqPara == null)
        {
            throw new ServiceException("Missing the required parameter 'operationReqPara' when calling resumePending", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/resume-pending".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        if (postBody != null)
        {
            try
            {
                String[] localVarContentTypes =
                { 
                    "application/json"
                };
                String localVarContentType = HttpUtil.selectHeaderContentType(localVarContentTypes);
                restParam.putHttpContextHeader("Content-Type", localVarContentType);
                restParam.setRawData(JsonUtil.marshal(postBody));
            }
            catch(IOException e)
            {
                throw new ServiceException("bad_param",400);
            }
        }
        RestClientUtil.invokeAsyncMethod("POST", path, restParam ,restFull,option,restAsyncCallback);
    }
    
    /**
     * get latest implementation info from resource side, used to get latest implementation info from resource side
     * <p>
     * get latest implementation info from resource side, used to get latest implementation info from resource side
     * @param serviceID Service Instance ID
     * @exception ServiceException if occur error
     * @return JsonNode
     */ 
    
    public JsonNode getActualImpl(String serviceID) throws ServiceException {

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling getActualImpl", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/sync/get-actual-impl".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        // POST with no body, so no Content-Type header is added. The serviceID was unwrapped from
        // one pair of square brackets before escaping. The 2xx reply is returned as a generic
        // JsonNode tree, so any JSON shape is accepted.
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, restParam ,restFull,option);
        
        if (response != null)
        {
            if(response.getStatus() / 100 == 2)
            {
                try
                {
                    // Only malformed JSON can fail here, because no fixed shape is required. The
                    // failure surfaces as 400 bad_param.
                    return (JsonNode)JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<JsonNode>(){});
                }
                catch(Exception e)
                {
                    throw new ServiceException("bad_param",400);
                }
            }
            else
            {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: getActualImpl"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        }
        else
        {
            // Null means no response object was produced. It is not an empty tree.
            return null;
        }            
    }
    
    /**
     * get latest implementation info from resource side, used to get latest implementation info from resource side
     * <p>
     * get latest implementation info from resource side, used to get latest implementation info from resource side
     * @param serviceID Service Instance ID
     * @param restAsyncCallback callback obj
     * @exception ServiceException if occur error
     */ 
    
    public void asyncgetActualImpl(String serviceID, RestfulAsyncCallback restAsyncCallback) throws ServiceException {

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling getActualImpl", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/sync/get-actual-impl".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        // Callback variant of getActualImpl. It is also a bodyless POST.
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        RestClientUtil.invokeAsyncMethod("POST", path, restParam ,restFull,option,restAsyncCallback);
    }
    
    /**
     * fix inconsistency, Fix inconsistency between SO 's desired and actual implementation.This operation is going to replace the existing implementation with the requested desired implementation
     * <p>
     * fix inconsistency, Fix inconsistency between SO 's desired and actual implementation.This operation is going to replace the existing implementation with the requested desired implementation
     * @param serviceID Service Instance ID
     * @param operationReqPara operation request info
     * @exception ServiceException if occur error
     * @return CUDRspID
     */ 
    
    public CUDRspID forceRepair(String serviceID, OperationReqPara operationReqPara) throws ServiceException {
        // Posts to sync/repair and parses a 2xx body into CUDRspID. The serviceID is unwrapped
        // from one pair of square brackets before escaping. Both arguments are required, and each
        // missing one throws 400 before sending.
        Object postBody = operationReqPara;
        

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling forceRepair", 400);
        }
        

        
        // verify the required parameter 'operationReqPara' is set
        if (operationReqPara == null)
        {
            throw new ServiceException("Missing the required parameter 'operationReqPara' when calling forceRepair", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/sync/repair".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        if (postBody != null)
        {
            try
            {
                String[] localVarContentTypes =
                { 
                    "application/json"
                };
                String localVarContentType = HttpUtil.selectHeaderContentType(localVarContentTypes);
                restParam.putHttpContextHeader("Content-Type", localVarContentType);
                restParam.setRawData(JsonUtil.marshal(postBody));
            }
            catch(IOException e)
            {
                throw new ServiceException("bad_param",400);
            }
        }
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, restParam ,restFull,option);
        
        if (response != null)
        {
            if(response.getStatus() / 100 == 2)
            {
                try
                {
                    // A 2xx body that does not map onto CUDRspID becomes 400 bad_param.
                    return (CUDRspID)JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>(){});
                }
                catch(Exception e)
                {
                    throw new ServiceException("bad_param",400);
                }
            }
            else
            {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: forceRepair"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        }
        else
        {
            return null;
        }            
    }
    
    /**
     * fix inconsistency, Fix inconsistency between SO 's desired and actual implementation.This operation is going to replace the existing implementation with the requested desired implementation
     * <p>
     * fix inconsistency, Fix inconsistency between SO 's desired and actual implementation.This operation is going to replace the existing implementation with the requested desired implementation
     * @param serviceID Service Instance ID
     * @param operationReqPara operation request info
     * @param restAsyncCallback callback obj
     * @exception ServiceException if occur error
     */ 
    
    public void asyncforceRepair(String serviceID, OperationReqPara operationReqPara, RestfulAsyncCallback restAsyncCallback) throws ServiceException {
        // Callback variant of forceRepair. The callback receives the raw reply.
        Object postBody = operationReqPara;
        

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling forceRepair", 400);
        }
        

        
        // verify the required parameter 'operationReqPara' is set
        if (operationReqPara == null)
        {
            throw new ServiceException("Missing the required parameter 'operationReqPara' when calling forceRepair", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/sync/repair".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        if (postBody != null)
        {
            try
            {
                String[] localVarContentTypes =
                { 
                    "application/json"
                };
                String localVarContentType = HttpUtil.selectHeaderContentType(localVarContentTypes);
                restParam.putHttpContextHeader("Content-Type", localVarContentType);
                restParam.setRawData(JsonUtil.marshal(postBody));
            }
            catch(IOException e)
            {
                throw new ServiceException("bad_param",400);
            }
        }
        RestClientUtil.invokeAsyncMethod("POST", path, restParam ,restFull,option,restAsyncCallback);
    }
    
    /**
     * bottom-top Sync bottom layer data to top layer, update bottom layer data from low layer to SO data
     * <p>
     * bottom-top Sync bottom layer data to top layer, update bottom layer data from low layer to SO data
     * @param serviceID Service Instance ID
     * @param operationReqPara operation request info
     * @exception ServiceException if occur error
     * @return CUDRspID
     */ 
    
    public CUDRspID syncServiceBottom2Top(String serviceID, OperationReqPara operationReqPara) throws ServiceException {
        // Posts to sync/sync-bottom-to-top and parses a 2xx body into CUDRspID. The serviceID is
        // unwrapped from one pair of square brackets before escaping.
        Object postBody = operationReqPara;
        

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling syncServiceBottom2Top", 400);
        }
        

        
        // verify the required parameter 'operationReqPara' is set
        if (operationReqPara == null)
        {
            throw new ServiceException("Missing the required parameter 'operationReqPara' when calling syncServiceBottom2Top", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/sync/sync-bottom-to-top".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        if (postBody != null)
        {
            try
            {
                String[] localVarContentTypes =
                { 
                    "application/json"
                };
                String localVarContentType = HttpUtil.selectHeaderContentType(localVarContentTypes);
                restParam.putHttpContextHeader("Content-Type", localVarContentType);
                restParam.setRawData(JsonUtil.marshal(postBody));
            }
            catch(IOException e)
            {
                throw new ServiceException("bad_param",400);
            }
        }
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, restParam ,restFull,option);
        
        if (response != null)
        {
            if(response.getStatus() / 100 == 2)
            {
                try
                {
                    return (CUDRspID)JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>(){});
                }
                catch(Exception e)
                {
                    throw new ServiceException("bad_param",400);
                }
            }
            else
            {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: syncServiceBottom2Top"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        }
        else
        {
            return null;
        }            
    }
    
    /**
     * bottom-top Sync bottom layer data to top layer, update bottom layer data from low layer to SO data
     * <p>
     * bottom-top Sync bottom layer data to top layer, update bottom layer data from low layer to SO data
     * @param serviceID Service Instance ID
     * @param operationReqPara operation request info
     * @param restAsyncCallback callback obj
     * @exception ServiceException if occur error
     */ 
    
    public void asyncsyncServiceBottom2Top(String serviceID, OperationReqPara operationReqPara, RestfulAsyncCallback restAsyncCallback) throws ServiceException {
        // Callback variant of syncServiceBottom2Top.
        Object postBody = operationReqPara;
        

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling syncServiceBottom2Top", 400);
        }
        

        
        // verify the required parameter 'operationReqPara' is set
        if (operationReqPara == null)
        {
            throw new ServiceException("Missing the required parameter 'operationReqPara' when calling syncServiceBottom2Top", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/sync/sync-bottom-to-top".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        if (postBody != null)
        {
            try
            {
                String[] localVarContentTypes =
                { 
                    "application/json"
                };
                String localVarContentType = HttpUtil.selectHeaderContentType(localVarContentTypes);
                restParam.putHttpContextHeader("Content-Type", localVarContentType);
                restParam.setRawData(JsonUtil.marshal(postBody));
            }
            catch(IOException e)
            {
                throw new ServiceException("bad_param",400);
            }
        }
        RestClientUtil.invokeAsyncMethod("POST", path, restParam ,restFull,option,restAsyncCallback);
    }
    
    /**
     * execute top-to-bottom/bottom-to-top sync operation
     * <p>
     * execute top-to-bottom/bottom-to-top sync operation
     * @param serviceID Service Instance ID
     * @param operationReqPara operation request info
     * @param statusOnly get status only
     * @exception ServiceException if occur error
     * @return CUDRspID
     */ 
    
    public CUDRspID syncServiceState(String serviceID, OperationReqPara operationReqPara, Boolean statusOnly) throws ServiceException {
        // Posts to sync/sync-state with an optional status-only query parameter and parses a 2xx
        // body into CUDRspID. The serviceID is unwrapped from one pair of square brackets before
        // escaping.
        Object postBody = operationReqPara;
        

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling syncServiceState", 400);
        }
        

        
        // verify the required parameter 'operationReqPara' is set
        if (operationReqPara == null)
        {
            throw new ServiceException("Missing the required parameter 'operationReqPara' when calling syncServiceState", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/sync/sync-state".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        // query params
        if(statusOnly != null)
        {
            // The query parameter is added after placeholder substitution, so it follows the
            // finished path. A null statusOnly leaves it out entirely, while Boolean.FALSE is
            // still sent.
            path = RestClientUtil.parameterToString(path,"","status-only", statusOnly);
        }
        if (postBody != null)
        {
            try
            {
                String[] localVarContentTypes =
                { 
                    "application/json"
                };
                String localVarContentType = HttpUtil.selectHeaderContentType(localVarContentTypes);
                restParam.putHttpContextHeader("Content-Type", localVarContentType);
                restParam.setRawData(JsonUtil.marshal(postBody));
            }
            catch(IOException e)
            {
                throw new ServiceException("bad_param",400);
            }
        }
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, restParam ,restFull,option);
        
        if (response != null)
        {
            if(response.getStatus() / 100 == 2)
            {
                try
                {
                    // A 2xx body that does not map onto CUDRspID becomes 400 bad_param.
                    return (CUDRspID)JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>(){});
                }
                catch(Exception e)
                {
                    throw new ServiceException("bad_param",400);
                }
            }
            else
            {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: syncServiceState"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        }
        else
        {
            return null;
        }            
    }
    
    /**
     * execute top-to-bottom/bottom-to-top sync operation
     * <p>
     * execute top-to-bottom/bottom-to-top sync operation
     * @param serviceID Service Instance ID
     * @param operationReqPara operation request info
     * @param statusOnly get status only
     * @param restAsyncCallback callback obj
     * @exception ServiceException if occur error
     */ 
    
    public void asyncsyncServiceState(String serviceID, OperationReqPara operationReqPara, Boolean statusOnly, RestfulAsyncCallback restAsyncCallback) throws ServiceException {
        // Callback variant of syncServiceState. statusOnly follows the same null rule.
        Object postBody = operationReqPara;
        

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling syncServiceState", 400);
        }
        

        
        // verify the required parameter 'operationReqPara' is set
        if (operationReqPara == null)
        {
            throw new ServiceException("Missing the required parameter 'operationReqPara' when calling syncServiceState", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/sync/sync-state".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        // query params
        if(statusOnly != null)
        {
            // Omitted when statusOnly is null, and sent for both true and false.
            path = RestClientUtil.parameterToString(path,"","status-only", statusOnly);
        }
        if (postBody != null)
        {
            try
            {
                String[] localVarContentTypes =
                { 
                    "application/json"
                };
                String localVarContentType = HttpUtil.selectHeaderContentType(localVarContentTypes);
                restParam.putHttpContextHeader("Content-Type", localVarContentType);
                restParam.setRawData(JsonUtil.marshal(postBody));
            }
            catch(IOException e)
            {
                throw new ServiceException("bad_param",400);
            }
        }
        RestClientUtil.invokeAsyncMethod("POST", path, restParam ,restFull,option,restAsyncCallback);
    }
    
    /**
     * top-bottom update resource status(top to bottom) , sync top layer data to bottom layer, update bottom layer data from SO to low layer
     * <p>
     * top-bottom update resource status(top to bottom) , sync top layer data to bottom layer, update bottom layer data from SO to low layer
     * @param serviceID Service Instance ID
     * @param operationReqPara operation request info
     * @exception ServiceException if occur error
     * @return CUDRspID
     */ 
    
    public CUDRspID syncServiceTop2Bottom(String serviceID, OperationReqPara operationReqPara) throws ServiceException {
        // Posts to sync/sync-top-to-bottom and parses a 2xx body into CUDRspID. The serviceID is
        // unwrapped from one pair of square brackets before escaping.
        Object postBody = operationReqPara;
        

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling syncServiceTop2Bottom", 400);
        }
        

        
        // verify the required parameter 'operationReqPara' is set
        if (operationReqPara == null)
        {
            throw new ServiceException("Missing the required parameter 'operationReqPara' when calling syncServiceTop2Bottom", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/sync/sync-top-to-bottom".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        if (postBody != null)
        {
            try
            {
                String[] localVarContentTypes =
                { 
                    "application/json"
                };
                String localVarContentType = HttpUtil.selectHeaderContentType(localVarContentTypes);
                restParam.putHttpContextHeader("Content-Type", localVarContentType);
                restParam.setRawData(JsonUtil.marshal(postBody));
            }
            catch(IOException e)
            {
                throw new ServiceException("bad_param",400);
            }
        }
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, restParam ,restFull,option);
        
        if (response != null)
        {
            if(response.getStatus() / 100 == 2)
            {
                try
                {
                    return (CUDRspID)JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>(){});
                }
                catch(Exception e)
                {
                    throw new ServiceException("bad_param",400);
                }
            }
            else
            {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: syncServiceTop2Bottom"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        }
        else
        {
            return null;
        }            
    }
    
    /**
     * top-bottom update resource status(top to bottom) , sync top layer data to bottom layer, update bottom layer data from SO to low layer
     * <p>
     * top-bottom update resource status(top to bottom) , sync top layer data to bottom layer, update bottom layer data from SO to low layer
     * @param serviceID Service Instance ID
     * @param operationReqPara operation request info
     * @param restAsyncCallback callback obj
     * @exception ServiceException if occur error
     */ 
    
    public void asyncsyncServiceTop2Bottom(String serviceID, OperationReqPara operationReqPara, RestfulAsyncCallback restAsyncCallback) throws ServiceException {
        // Callback variant of syncServiceTop2Bottom.
        Object postBody = operationReqPara;
        

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling syncServiceTop2Bottom", 400);
        }
        

        
        // verify the required parameter 'operationReqPara' is set
        if (operationReqPara == null)
        {
            throw new ServiceException("Missing the required parameter 'operationReqPara' when calling syncServiceTop2Bottom", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/sync/sync-top-to-bottom".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        if (postBody != null)
        {
            try
            {
                String[] localVarContentTypes =
                { 
                    "application/json"
                };
                String localVarContentType = HttpUtil.selectHeaderContentType(localVarContentTypes);
                restParam.putHttpContextHeader("Content-Type", localVarContentType);
                restParam.setRawData(JsonUtil.marshal(postBody));
            }
            catch(IOException e)
            {
                throw new ServiceException("bad_param",400);
            }
        }
        RestClientUtil.invokeAsyncMethod("POST", path, restParam ,restFull,option,restAsyncCallback);
    }
    
    /**
     * execute upgrade operation update resource info at resource side and resource status at SO side
     * <p>
     * execute upgrade operation update resource info at resource side and resource status at SO side
     * @param serviceID Service Instance ID
     * @param upgradeReqPara upgrade request
     * @exception ServiceException if occur error
     * @return CUDRspID
     */ 
    
    public CUDRspID upgradeService(String serviceID, OperationReqPara upgradeReqPara) throws ServiceException {
        // Posts the upgrade parameters to the upgrade endpoint and parses a 2xx body into
        // CUDRspID. The serviceID is unwrapped from one pair of square brackets before escaping.
        Object postBody = upgradeReqPara;
        

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling upgradeService", 400);
        }
        

        
        // verify the required parameter 'upgradeReqPara' is set
        if (upgradeReqPara == null)
        {
            throw new ServiceException("Missing the required parameter 'upgradeReqPara' when calling upgradeService", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/upgrade".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        if (postBody != null)
        {
            try
            {
                String[] localVarContentTypes =
                { 
                    "application/json"
                };
                String localVarContentType = HttpUtil.selectHeaderContentType(localVarContentTypes);
                restParam.putHttpContextHeader("Content-Type", localVarContentType);
                restParam.setRawData(JsonUtil.marshal(postBody));
            }
            catch(IOException e)
            {
                throw new ServiceException("bad_param",400);
            }
        }
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, restParam ,restFull,option);
        
        if (response != null)
        {
            if(response.getStatus() / 100 == 2)
            {
                try
                {
                    // A 2xx body that does not map onto CUDRspID becomes 400 bad_param.
                    return (CUDRspID)JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>(){});
                }
                catch(Exception e)
                {
                    throw new ServiceException("bad_param",400);
                }
            }
            else
            {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: upgradeService"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        }
        else
        {
            return null;
        }            
    }
    
    /**
     * execute upgrade operation update resource info at resource side and resource status at SO side
     * <p>
     * execute upgrade operation update resource info at resource side and resource status at SO side
     * @param serviceID Service Instance ID
     * @param upgradeReqPara upgrade request
     * @param restAsyncCallback callback obj
     * @exception ServiceException if occur error
     */ 
    
    public void asyncupgradeService(String serviceID, OperationReqPara upgradeReqPara, RestfulAsyncCallback restAsyncCallback) throws ServiceException {
        // Callback variant of upgradeService.
        Object postBody = upgradeReqPara;
        

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling upgradeService", 400);
        }
        

        
        // verify the required parameter 'upgradeReqPara' is set
        if (upgradeReqPara == null)
        {
            throw new ServiceException("Missing the required parameter 'upgradeReqPara' when calling upgradeService", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/upgrade".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        if (postBody != null)
        {
            try
            {
                String[] localVarContentTypes =
                { 
                    "application/json"
                };
                String localVarContentType = HttpUtil.selectHeaderContentType(localVarContentTypes);
                restParam.putHttpContextHeader("Content-Type", localVarContentType);
                restParam.setRawData(JsonUtil.marshal(postBody));
            }
            catch(IOException e)
            {
                throw new ServiceException("bad_param",400);
            }
        }
        RestClientUtil.invokeAsyncMethod("POST", path, restParam ,restFull,option,restAsyncCallback);
    }
    
    /**
     * executes workflow for an instance
     * <p>
     * Executes a complex function that involves multiple resources or applications
     * @param serviceID Service Instance ID
     * @param workflowName Workflow Template Name
     * @param workflowInfo workflow request parameters
     * @exception ServiceException if occur error
     * @return CUDRspID
     */ 
    
    public CUDRspID execWorkflowForServiceInstance(String serviceID, String workflowName, RpcReqPara workflowInfo) throws ServiceException {
        // Posts an RpcReqPara body to workflow/{workflowName} and parses a 2xx body into CUDRspID.
        // All three arguments are required. Both path values are unwrapped from one pair of square
        // brackets, then escaped, and the serviceID placeholder is substituted first.
        Object postBody = workflowInfo;
        

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling execWorkflowForServiceInstance", 400);
        }
        

        
        // verify the required parameter 'workflowName' is set
        if (workflowName == null)
        {
            throw new ServiceException("Missing the required parameter 'workflowName' when calling execWorkflowForServiceInstance", 400);
        }
        

        
        // verify the required parameter 'workflowInfo' is set
        if (workflowInfo == null)
        {
            throw new ServiceException("Missing the required parameter 'workflowInfo' when calling execWorkflowForServiceInstance", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/workflow/{workflowName}".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1"))).replaceAll("\\{" + "workflowName" + "\\}", HttpUtil.escapeString(workflowName.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        if (postBody != null)
        {
            try
            {
                String[] localVarContentTypes =
                { 
                    "application/json"
                };
                String localVarContentType = HttpUtil.selectHeaderContentType(localVarContentTypes);
                restParam.putHttpContextHeader("Content-Type", localVarContentType);
                restParam.setRawData(JsonUtil.marshal(postBody));
            }
            catch(IOException e)
            {
                throw new ServiceException("bad_param",400);
            }
        }
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, restParam ,restFull,option);
        
        if (response != null)
        {
            if(response.getStatus() / 100 == 2)
            {
                try
                {
                    // A 2xx body that does not map onto CUDRspID becomes 400 bad_param.
                    return (CUDRspID)JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>(){});
                }
                catch(Exception e)
                {
                    throw new ServiceException("bad_param",400);
                }
            }
            else
            {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: execWorkflowForServiceInstance"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        }
        else
        {
            return null;
        }            
    }
    
    /**
     * executes workflow for an instance
     * <p>
     * Executes a complex function that involves multiple resources or applications
     * @param serviceID Service Instance ID
     * @param workflowName Workflow Template Name
     * @param workflowInfo workflow request parameters
     * @param restAsyncCallback callback obj
     * @exception ServiceException if occur error
     */ 
    
    public void asyncexecWorkflowForServiceInstance(String serviceID, String workflowName, RpcReqPara workflowInfo, RestfulAsyncCallback restAsyncCallback) throws ServiceException {
        // Callback variant of execWorkflowForServiceInstance.
        Object postBody = workflowInfo;
        

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling execWorkflowForServiceInstance", 400);
        }
        

        
        // verify the required parameter 'workflowName' is set
        if (workflowName == null)
        {
            throw new ServiceException("Missing the required parameter 'workflowName' when calling execWorkflowForServiceInstance", 400);
        }
        

        
        // verify the required parameter 'workflowInfo' is set
        if (workflowInfo == null)
        {
            throw new ServiceException("Missing the required parameter 'workflowInfo' when calling execWorkflowForServiceInstance", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/workflow/{workflowName}".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1"))).replaceAll("\\{" + "workflowName" + "\\}", HttpUtil.escapeString(workflowName.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        if (postBody != null)
        {
            try
            {
                String[] localVarContentTypes =
                { 
                    "application/json"
                };
                String localVarContentType = HttpUtil.selectHeaderContentType(localVarContentTypes);
                restParam.putHttpContextHeader("Content-Type", localVarContentType);
                restParam.setRawData(JsonUtil.marshal(postBody));
            }
            catch(IOException e)
            {
                throw new ServiceException("bad_param",400);
            }
        }
        RestClientUtil.invokeAsyncMethod("POST", path, restParam ,restFull,option,restAsyncCallback);
    }
    
    /**
     * get workflow result for drafting.
     * <p>
     * get workflow result for drafting.
     * @param serviceID Service Instance ID
     * @param requestID workflow request id
     * @exception ServiceException if occur error
     * @return RpcResultInfo
     */ 
    
    public RpcResultInfo getWorkflowDrafting(String serviceID, String requestID) throws ServiceException {

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling getWorkflowDrafting", 400);
        }
        

        
        // verify the required parameter 'requestID' is set
        if (requestID == null)
        {
            throw new ServiceException("Missing the required parameter 'requestID' when calling getWorkflowDrafting", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/workflow_drafting/{requestID}".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1"))).replaceAll("\\{" + "requestID" + "\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        // GET with no body, so no Content-Type header is added. Both serviceID and requestID were
        // unwrapped from one pair of square brackets before escaping. The 2xx reply is parsed into
        // RpcResultInfo from the workflow_drafting path.
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, restParam ,restFull,option);
        
        if (response != null)
        {
            if(response.getStatus() / 100 == 2)
            {
                try
                {
                    // A 2xx body that does not map onto RpcResultInfo becomes 400 bad_param.
                    return (RpcResultInfo)JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<RpcResultInfo>(){});
                }
                catch(Exception e)
                {
                    throw new ServiceException("bad_param",400);
                }
            }
            else
            {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: getWorkflowDrafting"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        }
        else
        {
            // Null means no response object was produced, not an empty result.
            return null;
        }            
    }
    
    /**
     * get workflow result for drafting.
     * <p>
     * get workflow result for drafting.
     * @param serviceID Service Instance ID
     * @param requestID workflow request id
     * @param restAsyncCallback callback obj
     * @exception ServiceException if occur error
     */ 
    
    public void asyncgetWorkflowDrafting(String serviceID, String requestID, RestfulAsyncCallback restAsyncCallback) throws ServiceException {

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling getWorkflowDrafting", 400);
        }
        

        
        // verify the required parameter 'requestID' is set
        if (requestID == null)
        {
            throw new ServiceException("Missing the required parameter 'requestID' when calling getWorkflowDrafting", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/workflow_drafting/{requestID}".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1"))).replaceAll("\\{" + "requestID" + "\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        // Callback variant of getWorkflowDrafting. It is also a bodyless GET.
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        RestClientUtil.invokeAsyncMethod("GET", path, restParam ,restFull,option,restAsyncCallback);
    }
    
    /**
     * get workflow result for rpc.
     * <p>
     * get workflow result for rpc.
     * @param serviceID Service Instance ID
     * @param requestID workflow request id
     * @exception ServiceException if occur error
     * @return RpcResultInfo
     */ 
    
    public RpcResultInfo getWorkflow(String serviceID, String requestID) throws ServiceException {

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling getWorkflow", 400);
        }
        

        
        // verify the required parameter 'requestID' is set
        if (requestID == null)
        {
            throw new ServiceException("Missing the required parameter 'requestID' when calling getWorkflow", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/workflow_result/{requestID}".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1"))).replaceAll("\\{" + "requestID" + "\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        // Same shape as getWorkflowDrafting, but it reads from the workflow_result path. Both ids
        // are unwrapped and escaped, and the 2xx reply is parsed into RpcResultInfo.
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, restParam ,restFull,option);
        
        if (response != null)
        {
            if(response.getStatus() / 100 == 2)
            {
                try
                {
                    // A 2xx body that does not map onto RpcResultInfo becomes 400 bad_param.
                    return (RpcResultInfo)JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<RpcResultInfo>(){});
                }
                catch(Exception e)
                {
                    throw new ServiceException("bad_param",400);
                }
            }
            else
            {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: getWorkflow"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        }
        else
        {
            return null;
        }            
    }
    
    /**
     * get workflow result for rpc.
     * <p>
     * get workflow result for rpc.
     * @param serviceID Service Instance ID
     * @param requestID workflow request id
     * @param restAsyncCallback callback obj
     * @exception ServiceException if occur error
     */ 
    
    public void asyncgetWorkflow(String serviceID, String requestID, RestfulAsyncCallback restAsyncCallback) throws ServiceException {

        
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling getWorkflow", 400);
        }
        

        
        // verify the required parameter 'requestID' is set
        if (requestID == null)
        {
            throw new ServiceException("Missing the required parameter 'requestID' when calling getWorkflow", 400);
        }
        

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-operation/{serviceID}/workflow_result/{requestID}".replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1"))).replaceAll("\\{" + "requestID" + "\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        
        // Callback variant of getWorkflow. It is a bodyless GET, and both ids are escaped as
        // given.
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restParam = new RestfulParametes();
        if(!contextHeader.isEmpty())
        {
        	restParam.setHeaderMap(contextHeader);
        }
        RestClientUtil.invokeAsyncMethod("GET", path, restParam ,restFull,option,restAsyncCallback);
    }

	/**
	 * Returns the live map, not a copy. Entries put into it apply to every later call on this
	 * instance.
	 */
	public Map<String, String> getContextHeader() {
		return contextHeader;
	}

	/**
	 * Replaces the map used by all later calls. It must not be null, because each method calls
	 * isEmpty on it. The map is stored as given, so later changes the caller makes to it are seen
	 * by later requests.
	 */
	public void setContextHeader(Map<String, String> contextHeader) {
		this.contextHeader = contextHeader;
	}

	public RestfulOptions getOption() {
		return option;
	}

	/**
	 * Null is allowed and is passed through to every invoke call as is.
	 */
	public void setOption(RestfulOptions option) {
		this.option = option;
	}
}
