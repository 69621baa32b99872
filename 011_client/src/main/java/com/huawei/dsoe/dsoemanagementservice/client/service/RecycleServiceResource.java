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
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.client.model.DeleteResult;
import com.huawei.dsoe.dsoemanagementservice.client.model.RecoverReq;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Recycle Service Resource 
 */
public class RecycleServiceResource {
    /** Request options. Default NULL*/
    private RestfulOptions option = null;
    /** Context header. Default empty */
    private Map<String, String> contextHeader = new HashMap<String, String>(1);
    
    /**
     * When none is passed to the constructor, the first request creates this client from
     * RestfulFactory. Every later call on this instance reuses it.
     */
    private Restful restFull = null;

    /**
     Construct method without restFull input
     */
    public RecycleServiceResource(){

    }

    /**
     Construct method with restFull input
     @param restFullout restFul object input of Restful class type
     */
    public RecycleServiceResource(Restful restFullout){

        // Passing null here leaves the client to be created on the first request.
        this.restFull = restFullout;
    }

    /**
     * 
     * Get the recycle-service list.
     * operationId: getRecycleServiceList
     * 
     * @param limit integer query parameter object
     * 	    ---<li>Description is: the maximum number of items to return in the response.</li>
     * @param offset integer query parameter object
     * 	    ---<li>Description is: the discard index before returning the response.</li>
     * @param sort string query parameter object
     * 	    ---<li>Description is: sort by the given attribute.</li>
     * @param sortType string query parameter object
     * 	    ---<li>Description is: sort type.</li>
     * @param filter string query parameter object
     * 	    ---<li>Description is: filter condition.</li>
     * @return BatchQueryResult
     * @throws ServiceException service exception
     */
    public BatchQueryResult getRecycleServiceList(final Integer limit, final Integer offset, final String sort, final String sortType, final String filter) throws ServiceException{
        String path = "/rest/dsoe-management/v1/recycle-services";

        if (this.restFull == null)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes restfulParametes = new RestfulParametes();

        // set http context header
        if (!this.contextHeader.isEmpty())
        {
            // Headers are attached only when at least one is set. contextHeader must not be null,
            // because every request calls isEmpty() on it.
            restfulParametes.setHeaderMap(contextHeader);
        }

        //create path and map variables
        if (limit != null) {
        // Query parameters are appended in the fixed order limit, offset, sort, sortType, filter.
        // A null argument leaves its parameter out of the path entirely.
        path = RestClientUtil.parameterToString(path, "", "limit", limit);
        }
        if (offset != null) {
        path = RestClientUtil.parameterToString(path, "", "offset", offset);
        }
        if (sort != null) {
        path = RestClientUtil.parameterToString(path, "", "sort", sort);
        }
        if (sortType != null) {
        path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        }
        if (filter != null) {
        path = RestClientUtil.parameterToString(path, "", "filter", filter);
        }
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path,restfulParametes,this.restFull,this.option);

        // A null response makes this method return null instead of throwing, so callers must check
        // for null. Otherwise the status is grouped by integer division by 100: 200 and 204 both
        // give 2 and count as success, while 302, 404 and 500 give 3, 4 and 5 and reach the error
        // branch.
        if(response != null) {

            // Process response
            if ((response.getStatus() / 100) == 2)
            {
                try {
                    return JsonUtil.unMarshal(response.getResponseContent(),new TypeReference<BatchQueryResult>(){});
                } catch (Exception ex) {
                    // A body that cannot be read as a BatchQueryResult is reported as a 400
                    // "bad_param" even though the server answered with a 2xx status. The parse
                    // exception itself is not kept.
                    throw new ServiceException("bad_param", 400);
                }
            }
            else
            {
                // The server's raw response body becomes the detail argument and its status
                // becomes the exception code, so the caller can see why the request was rejected.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: getRecycleServiceList"});
                exceptionArgs.setDetailArgs(new String[]{ response.getResponseContent() });
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        }
        return null;
    }

    /**
     * 
    * Get the recycle-service list.
    * Same method as getRecycleServiceList but with additional asyncCallback input
     * @param limit specify object
     * @param offset specify object
     * @param sort specify object
     * @param sortType specify object
     * @param filter specify object
     * @param  asyncCallback RestfulAsyncCallback object input
    * @throws ServiceException service exception
     */
    public void asyncgetRecycleServiceList(final Integer limit, final Integer offset, final String sort, final String sortType, final String filter, final RestfulAsyncCallback asyncCallback) throws ServiceException{
        String path = "/rest/dsoe-management/v1/recycle-services";

        // create a restful
        if (this.restFull == null)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // create restful parameters
        RestfulParametes restfulParametes = new RestfulParametes();

        // add http context header
        if (!this.contextHeader.isEmpty())
        {
            restfulParametes.setHeaderMap(contextHeader);
        }

        //create path and map variables
        if (limit != null) {
        path = RestClientUtil.parameterToString(path, "", "limit", limit);
        }
        if (offset != null) {
        path = RestClientUtil.parameterToString(path, "", "offset", offset);
        }
        if (sort != null) {
        path = RestClientUtil.parameterToString(path, "", "sort", sort);
        }
        if (sortType != null) {
        path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        }
        if (filter != null) {
        path = RestClientUtil.parameterToString(path, "", "filter", filter);
        }
        // No response is returned or inspected here. Handling the outcome is left to
        // asyncCallback.
        RestClientUtil.invokeAsyncMethod("GET", path, restfulParametes, this.restFull,this.option,asyncCallback);

    }

    /**
     * 
     * delete the service in recycle-services.
     * operationId: deleteRecycleServices
     * 
     * @param ids string query parameter object
     * 	    ---<li>Description is: UUID of the service.</li>
     * @return DeleteResult
     * @throws ServiceException service exception
     */
    public DeleteResult deleteRecycleServices(final String ids) throws ServiceException{
        String path = "/rest/dsoe-management/v1/recycle-services";

        // verify the required parameter 'ids' is set
        if (ids == null) {
            // ids is required. It is checked before any client is created, so the later null test
            // always passes and the value is always sent as the "ids" query parameter of the
            // DELETE.
            throw new ServiceException("Missing the required parameter 'ids' when calling deleteRecycleServices", 400);
        }

        //create a restful
        if (this.restFull == null)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // create restful parameters
        RestfulParametes restfulParametes = new RestfulParametes();

        // add http context header
        if (!this.contextHeader.isEmpty())
        {
            restfulParametes.setHeaderMap(contextHeader);
        }

        //create path and map variables
        if (ids != null) {
        // Several services may be named in this one query value, matching the batch DeleteResult
        // returned below.
        path = RestClientUtil.parameterToString(path, "", "ids", ids);
        }
        RestfulResponse response = RestClientUtil.invokeMethod("DELETE", path,restfulParametes,this.restFull,this.option);

        if(response != null) {

            // Process response
            if ((response.getStatus() / 100) == 2)
            {
                try {
                    // A body that cannot be read as a DeleteResult is reported as a 400
                    // "bad_param" even though the server answered with a 2xx status.
                    return JsonUtil.unMarshal(response.getResponseContent(),new TypeReference<DeleteResult>(){});
                } catch (Exception ex) {
                    throw new ServiceException("bad_param", 400);
                }
            }
            else
            {
                // On a non-2xx status, the body and status are carried in the exception so the
                // reason for the rejection is not lost.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: deleteRecycleServices"});
                exceptionArgs.setDetailArgs(new String[]{ response.getResponseContent() });
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        }
        return null;
    }

    /**
     * 
    * delete the service in recycle-services.
    * Same method as deleteRecycleServices but with additional asyncCallback input
     * @param ids specify object
     * @param  asyncCallback RestfulAsyncCallback object input
    * @throws ServiceException service exception
     */
    public void asyncdeleteRecycleServices(final String ids, final RestfulAsyncCallback asyncCallback) throws ServiceException{
        String path = "/rest/dsoe-management/v1/recycle-services";

        // verify the required parameter 'ids' is set
        if (ids == null) {
            // The same required-parameter rule as the synchronous delete applies. The check
            // happens before the request is handed to the callback path.
            throw new ServiceException("Missing the required parameter 'ids' when calling deleteRecycleServices", 400);
        }

        // create a restful
        if (this.restFull == null)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // create restful parameters
        RestfulParametes restfulParametes = new RestfulParametes();

        // add http context header
        if (!this.contextHeader.isEmpty())
        {
            restfulParametes.setHeaderMap(contextHeader);
        }

        //create path and map variables
        if (ids != null) {
        path = RestClientUtil.parameterToString(path, "", "ids", ids);
        }
        // No response is returned or inspected here. Handling the outcome is left to
        // asyncCallback.
        RestClientUtil.invokeAsyncMethod("DELETE", path, restfulParametes, this.restFull,this.option,asyncCallback);

    }

    /**
     * 
     * Modify a service in recycle-services.
     * operationId: updateRecycleService
     * 
     * @param id string path parameter object
     * 	    ---<li>Description is: UUID of the service.</li>
     * @param recyclePutPara Resource object
     * @throws ServiceException service exception
     */
    public void updateRecycleService(final String id, final JsonNode recyclePutPara) throws ServiceException{
        // Before escaping, one pair of enclosing square brackets is stripped from id, so "[abc]"
        // becomes "abc". Only the outer pair matches, so "[[abc]]" becomes "[abc]". The escaped
        // value then replaces every "{id}" in this template.
        String path = "/rest/dsoe-management/v1/recycle-services/{id}";

        // verify the required parameter 'id' is set
        if (id == null) {
            throw new ServiceException("Missing the required parameter 'id' when calling updateRecycleService", 400);
        }

        // verify the required parameter 'recyclePutPara' is set
        if (recyclePutPara == null) {
            throw new ServiceException("Missing the required parameter 'recyclePutPara' when calling updateRecycleService", 400);
        }

        //create path and map variables
        path = path.replaceAll("\\{id\\}",HttpUtil.escapeString(id.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        
        // create a restful
        if (this.restFull == null)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // create restful parameters
        RestfulParametes restfulParametes = new RestfulParametes();

        // add http  context header
        if (!this.contextHeader.isEmpty())
        {
            restfulParametes.setHeaderMap(contextHeader);
        }

        //create request object
        java.lang.Object postBody = recyclePutPara;

        String contentType = "";

        // recyclePutPara was rejected above when null, so this branch always runs and the request
        // always carries a JSON body.
        if (postBody != null)
        {
            // A serialization failure is raised as a 400 "bad_param" before any request is sent.
            try {
                String[] accepts = { "application/json" };
                contentType = HttpUtil.selectHeaderContentType(accepts);
                // The Content-Type is chosen from a single JSON candidate, and it is set before
                // the raw body so that both travel together.
                restfulParametes.putHttpContextHeader("Content-Type", contentType);
                restfulParametes.setRawData(JsonUtil.marshal(postBody));
            } catch (IOException e) {
                throw new ServiceException("bad_param", 400);
            }
        }
        RestfulResponse response = RestClientUtil.invokeMethod("PUT", path,restfulParametes,this.restFull,this.option);

        if(response != null) {
            RestClientUtil.checkStatus(response, "updateRecycleService");
            return;
        }
    }

    /**
     * 
    * Modify a service in recycle-services.
    * Same method as updateRecycleService but with additional asyncCallback input
     * @param id specify object
     * @param recyclePutPara specify object
     * @param  asyncCallback RestfulAsyncCallback object input
    * @throws ServiceException service exception
     */
    public void asyncupdateRecycleService(final String id, final JsonNode recyclePutPara, final RestfulAsyncCallback asyncCallback) throws ServiceException{
        String path = "/rest/dsoe-management/v1/recycle-services/{id}";

        // verify the required parameter 'id' is set
        if (id == null) {
            throw new ServiceException("Missing the required parameter 'id' when calling updateRecycleService", 400);
        }

        // verify the required parameter 'recyclePutPara' is set
        if (recyclePutPara == null) {
            throw new ServiceException("Missing the required parameter 'recyclePutPara' when calling updateRecycleService", 400);
        }

        //create path and map variables
        path = path.replaceAll("\\{id\\}",HttpUtil.escapeString(id.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        
        // create a restful
        if (this.restFull == null)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // create restful parameters
        RestfulParametes restfulParametes = new RestfulParametes();

        // add http context header
        if (!this.contextHeader.isEmpty())
        {
            restfulParametes.setHeaderMap(contextHeader);
        }

        //create request object
        java.lang.Object postBody = recyclePutPara;

        String contentType = "";

        // recyclePutPara was rejected above when null, so this branch always runs.
        if (postBody != null)
        {
            // A serialization failure is raised as a 400 "bad_param" before anything is handed to
            // the asynchronous call.
            try {
                String[] accepts = { "application/json" };
                contentType = HttpUtil.selectHeaderContentType(accepts);
                restfulParametes.putHttpContextHeader("Content-Type", contentType);
                restfulParametes.setRawData(JsonUtil.marshal(postBody));
            } catch (IOException e) {
                throw new ServiceException("bad_param", 400);
            }
        }
        // Handling the outcome of the PUT is left to asyncCallback.
        RestClientUtil.invokeAsyncMethod("PUT", path, restfulParametes, this.restFull,this.option,asyncCallback);
    }

    /**
     * 
     * Delete a service in recycle-services.
     * operationId: deleteRecycleService
     * 
     * @param id string path parameter object
     * 	    ---<li>Description is: UUID of the service.</li>
     * @throws ServiceException service exception
     */
    public void deleteRecycleService(final String id) throws ServiceException{
        // The {id} placeholder is filled after the same stripping of one enclosing pair of square
        // brackets, so "[abc]" is sent as "abc".
        String path = "/rest/dsoe-management/v1/recycle-services/{id}";

        // verify the required parameter 'id' is set
        if (id == null) {
            throw new ServiceException("Missing the required parameter 'id' when calling deleteRecycleService", 400);
        }

        //create path and map variables
        path = path.replaceAll("\\{id\\}",HttpUtil.escapeString(id.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        
        // create a restful
        if (this.restFull == null)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // create restful parameters
        RestfulParametes restfulParametes = new RestfulParametes();

        // add http context header
        if (!this.contextHeader.isEmpty())
        {
            restfulParametes.setHeaderMap(contextHeader);
        }
        
        RestfulResponse response = RestClientUtil.invokeMethod("DELETE", path,restfulParametes,this.restFull,this.option);

        if(response != null) {
            RestClientUtil.checkStatus(response, "deleteRecycleService");
            return;
        }
    }

    /**
     * 
    * Delete a service in recycle-services.
    * Same method as deleteRecycleService but with additional asyncCallback input
     * @param id specify object
     * @param  asyncCallback RestfulAsyncCallback object input
    * @throws ServiceException service exception
     */
    public void asyncdeleteRecycleService(final String id, final RestfulAsyncCallback asyncCallback) throws ServiceException{
        String path = "/rest/dsoe-management/v1/recycle-services/{id}";

        // verify the required parameter 'id' is set
        if (id == null) {
            throw new ServiceException("Missing the required parameter 'id' when calling deleteRecycleService", 400);
        }

        //create path and map variables
        path = path.replaceAll("\\{id\\}",HttpUtil.escapeString(id.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        
        // create a restful
        if (this.restFull == null)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // create restful parameters
        RestfulParametes restfulParametes = new RestfulParametes();

        // add http context header
        if (!this.contextHeader.isEmpty())
        {
            restfulParametes.setHeaderMap(this.contextHeader);
        }

        // Handling the outcome of the DELETE is left to asyncCallback.
        RestClientUtil.invokeAsyncMethod("DELETE", path, restfulParametes, this.restFull,this.option,asyncCallback);

    }

    /**
     * 
     * Get the recycle member service list.
     * operationId: getRecycleMemberServiceList
     * 
     * @param id string path parameter object
     * 	    ---<li>Description is: UUID of the service.</li>
     * @param limit integer query parameter object
     * 	    ---<li>Description is: the maximum number of items to return in the response.</li>
     * @param offset integer query parameter object
     * 	    ---<li>Description is: the discard index before returning the response.</li>
     * @param sort string query parameter object
     * 	    ---<li>Description is: sort by the given attribute.</li>
     * @param sortType string query parameter object
     * 	    ---<li>Description is: sort type.</li>
     * @return BatchQueryResult
     * @throws ServiceException service exception
     */
    public BatchQueryResult getRecycleMemberServiceList(final String id, final Integer limit, final Integer offset, final String sort, final String sortType) throws ServiceException{
        // The {id} placeholder is filled after one enclosing pair of square brackets is removed
        // from id, e.g. "[abc]" becomes "abc", and the result is escaped.
        String path = "/rest/dsoe-management/v1/recycle-services/{id}/members";

        // verify the required parameter 'id' is set
        if (id == null) {
            throw new ServiceException("Missing the required parameter 'id' when calling getRecycleMemberServiceList", 400);
        }

        //create path and map variables
        path = path.replaceAll("\\{id\\}",HttpUtil.escapeString(id.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        
        //create a restful
        if (this.restFull == null)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // create restful parameters
        RestfulParametes restfulParametes = new RestfulParametes();

        // add http context header
        if (!this.contextHeader.isEmpty())
        {
            restfulParametes.setHeaderMap(contextHeader);
        }

        //create path and map variables
        if (limit != null) {
        // Only limit, offset, sort and sortType are appended, in that order. This member query has
        // no filter parameter, and a null argument is left out of the path.
        path = RestClientUtil.parameterToString(path, "", "limit", limit);
        }
        if (offset != null) {
        path = RestClientUtil.parameterToString(path, "", "offset", offset);
        }
        if (sort != null) {
        path = RestClientUtil.parameterToString(path, "", "sort", sort);
        }
        if (sortType != null) {
        path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        }

        RestfulResponse response = RestClientUtil.invokeMethod("GET", path,restfulParametes,this.restFull,this.option);

        if(response != null) {

            // Process response
            if ((response.getStatus() / 100) == 2)
            {
                try {
                    // A body that cannot be read as a BatchQueryResult is reported as a 400
                    // "bad_param" even though the status was 2xx.
                    return JsonUtil.unMarshal(response.getResponseContent(),new TypeReference<BatchQueryResult>(){});
                } catch (Exception ex) {
                    throw new ServiceException("bad_param", 400);
                }
            }
            else
            {
                // On a non-2xx status, the body and status are carried in the exception, tagged
                // with this operation's name.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: getRecycleMemberServiceList"});
                exceptionArgs.setDetailArgs(new String[]{ response.getResponseContent() });
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        }
        return null;
    }

    /**
     * 
    * Get the recycle member service list.
    * Same method as getRecycleMemberServiceList but with additional asyncCallback input
     * @param id specify object
     * @param limit specify object
     * @param offset specify object
     * @param sort specify object
     * @param sortType specify object
     * @param  asyncCallback RestfulAsyncCallback object input
    * @throws ServiceException service exception
     */
    public void asyncgetRecycleMemberServiceList(final String id, final Integer limit, final Integer offset, final String sort, final String sortType, final RestfulAsyncCallback asyncCallback) throws ServiceException{
        String path = "/rest/dsoe-management/v1/recycle-services/{id}/members";

        // verify the required parameter 'id' is set
        if (id == null) {
            throw new ServiceException("Missing the required parameter 'id' when calling getRecycleMemberServiceList", 400);
        }

        //create path and map variables
        path = path.replaceAll("\\{id\\}",HttpUtil.escapeString(id.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        
        //create a restful
        if (this.restFull == null)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // create restful parameters
        RestfulParametes restfulParametes = new RestfulParametes();

        // add http context header
        if (!this.contextHeader.isEmpty())
        {
            restfulParametes.setHeaderMap(this.contextHeader);
        }

        //create path and map variables
        if (limit != null) {
        path = RestClientUtil.parameterToString(path, "", "limit", limit);
        }
        if (offset != null) {
        path = RestClientUtil.parameterToString(path, "", "offset", offset);
        }
        if (sort != null) {
        path = RestClientUtil.parameterToString(path, "", "sort", sort);
        }
        if (sortType != null) {
        path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        }

        // Handling the response is left to asyncCallback.
        RestClientUtil.invokeAsyncMethod("GET", path, restfulParametes, this.restFull,this.option,asyncCallback);

    }

    /**
     * 
     * Recover a Service from recycle-services.
     * operationId: recoverService
     * 
     * @param serviceID string path parameter object
     * 	    ---<li>Description is: UUID of the service.</li>
     * @param recoverReq Resource object
     * @return CUDRspID
     * @throws ServiceException service exception
     */
    public CUDRspID recoverService(final String serviceID, final RecoverReq recoverReq) throws ServiceException{
        // The {serviceID} placeholder is filled after one enclosing pair of square brackets is
        // removed, e.g. "[abc]" becomes "abc", and the result is escaped.
        String path = "/rest/dsoe-management/v1/recycle-services/{serviceID}/recover";

        // verify the required parameter 'serviceID' is set
        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling recoverService", 400);
        }

        // verify the required parameter 'recoverReq' is set
        if (recoverReq == null) {
            throw new ServiceException("Missing the required parameter 'recoverReq' when calling recoverService", 400);
        }

        //create path and map variables
        path = path.replaceAll("\\{serviceID\\}",HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        
        // create a restful
        if (this.restFull == null)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // create restful parameters
        RestfulParametes restfulParametes = new RestfulParametes();

        // add http context header
        if (!this.contextHeader.isEmpty())
        {
            restfulParametes.setHeaderMap(this.contextHeader);
        }

        //create request object
        java.lang.Object postBody = recoverReq;

        String contentType = "";

        // recoverReq was rejected above when null, so this branch always runs and the POST always
        // carries a JSON body.
        if (postBody != null)
        {
            // A serialization failure is raised as a 400 "bad_param" before any request is sent.
            try {
                String[] accepts = { "application/json" };
                contentType = HttpUtil.selectHeaderContentType(accepts);
                restfulParametes.putHttpContextHeader("Content-Type", contentType);
                restfulParametes.setRawData(JsonUtil.marshal(postBody));
            } catch (IOException e) {
                throw new ServiceException("bad_param", 400);
            }
        }
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path,restfulParametes,this.restFull,this.option);

        // A null response makes this method return null. Otherwise only a 2xx status, such as 200
        // or 201 (both divide to 2), is parsed as a CUDRspID.
        if(response != null) {

            // Process response
            if ((response.getStatus() / 100) == 2)
            {
                try {
                    return JsonUtil.unMarshal(response.getResponseContent(),new TypeReference<CUDRspID>(){});
                } catch (Exception ex) {
                    // An unreadable success body is reported as a 400 "bad_param", and the parse
                    // exception is not kept.
                    throw new ServiceException("bad_param", 400);
                }
            }
            else
            {
                // On a non-2xx status, the server's body and status are kept in the thrown
                // exception.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: recoverService"});
                exceptionArgs.setDetailArgs(new String[]{ response.getResponseContent() });
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        }
        return null;
    }

    /**
     * 
    * Recover a Service from recycle-services.
    * Same method as recoverService but with additional asyncCallback input
     * @param serviceID specify object
     * @param recoverReq specify object
     * @param  asyncCallback RestfulAsyncCallback object input
    * @throws ServiceException service exception
     */
    public void asyncrecoverService(final String serviceID, final RecoverReq recoverReq, final RestfulAsyncCallback asyncCallback) throws ServiceException{
        String path = "/rest/dsoe-management/v1/recycle-services/{serviceID}/recover";

        // verify the required parameter 'serviceID' is set
        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling recoverService", 400);
        }

        // verify the required parameter 'recoverReq' is set
        if (recoverReq == null) {
            throw new ServiceException("Missing the required parameter 'recoverReq' when calling recoverService", 400);
        }

        //create path and map variables
        path = path.replaceAll("\\{serviceID\\}",HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        
        // create a restful
        if (this.restFull == null)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // create restful parameters
        RestfulParametes restfulParametes = new RestfulParametes();

        // add http context header
        if (!this.contextHeader.isEmpty())
        {
            restfulParametes.setHeaderMap(this.contextHeader);
        }

        //create request object
        java.lang.Object postBody = recoverReq;

        String contentType = "";

        // recoverReq was rejected above when null, so this branch always runs.
        if (postBody != null)
        {
            // A serialization failure is raised as a 400 "bad_param" before anything is handed to
            // the asynchronous call.
            try {
                String[] accepts = { "application/json" };
                contentType = HttpUtil.selectHeaderContentType(accepts);
                restfulParametes.putHttpContextHeader("Content-Type", contentType);
                restfulParametes.setRawData(JsonUtil.marshal(postBody));
            } catch (IOException e) {
                throw new ServiceException("bad_param", 400);
            }
        }
        // Handling the outcome of the POST is left to asyncCallback.
        RestClientUtil.invokeAsyncMethod("POST", path, restfulParametes, this.restFull,this.option,asyncCallback);

    }

    /**
     * Returns the map held by this instance. Entries put into it apply to every later request made
     * through this object.
     */
    public Map<String, String> getContextHeader() {
        return contextHeader;
    }

    /**
     * The map is stored as given and read on every request. Passing null makes each later call
     * fail when isEmpty() is invoked on it.
     */
    public void setContextHeader(Map<String, String> contextHeader) {
        this.contextHeader = contextHeader;
    }

    public RestfulOptions getOption() {
        return option;
    }

    /**
     * null, the default, is passed through to RestClientUtil unchanged on every request.
     */
    public void setOption(RestfulOptions option) {
        this.option = option;
    }

}
