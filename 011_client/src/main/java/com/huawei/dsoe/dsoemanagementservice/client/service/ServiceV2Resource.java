/*
 * Client-side wrapper that lists services by sending GET requests to
 * /rest/dsoe-management/v2/services, either synchronously (returning a parsed BatchQueryResult) or
 * asynchronously through a callback. Both request methods follow the same path: they make sure a
 * Restful instance exists, attach the stored context headers, and append each non-null argument as
 * a query parameter through RestClientUtil.parameterToString. They then hand the path to
 * RestClientUtil. The instance fields option, contextHeader and restFull are shared by every call
 * on the same object, so setters should be called before issuing requests.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.clientsdk.JsonUtil;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.util.HashMap;
import java.util.Map;

public class ServiceV2Resource {

    /**
    * Rest request options.
    */
    private RestfulOptions option = null;
    
    /**
    * Rest request contxt header, default value is new HashMap(1).
    */
    private Map<String,String> contextHeader = new HashMap(1);
    
    /**
    * Rest request.
    */
    private Restful restFull = null;

    /**
     * Leaves restFull null, so the first request obtains one from RestfulFactory.
     */
    public ServiceV2Resource(){
    }

    /**
     * The given Restful is used as is and the factory lookup in the request methods is skipped
     * unless it is null.
     */
    public ServiceV2Resource(Restful restFullout){
        this.restFull = restFullout;
    }
    /**
     * @param limit
     * @param offset
     * @param sort
     * @param sortType
     * @param filter
     * @param includeAll
     * @param needCount
     * @param includeRecycle
     * @param isSimple
     */
    public BatchQueryResult getServiceList(Integer limit, Integer offset, String sort, String sortType, String filter, Boolean includeAll, Boolean needCount, Boolean includeRecycle, Boolean isSimple) throws ServiceException
    {
        //create path and map variables
        String path = "/rest/dsoe-management/v2/services";
        //check rest request, if null, create new rest request.
        if(this.restFull == null){
            // Created lazily and stored in the field, so later calls on this instance reuse the
            // same Restful.
            this.restFull = RestfulFactory.getRestInstance();
        }
        
        RestfulParametes restPara = new RestfulParametes();
        
        // Headers are only attached when at least one entry exists; otherwise the request carries
        // no header map from this object.
        if(!this.contextHeader.isEmpty()){
            restPara.setHeaderMap(this.contextHeader);
        }

        // Parameters are appended in a fixed order from limit to isSimple, each call taking the
        // current path and returning the extended one; a null argument is left out of the query
        // entirely.
        if(limit != null){
            path = RestClientUtil.parameterToString(path, "", "limit", limit);
        }

        if(offset != null){
            path = RestClientUtil.parameterToString(path, "", "offset", offset);
        }

        if(sort != null){
            path = RestClientUtil.parameterToString(path, "", "sort", sort);
        }

        if(sortType != null){
            path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        }

        if(filter != null){
            path = RestClientUtil.parameterToString(path, "", "filter", filter);
        }

        if(includeAll != null){
            path = RestClientUtil.parameterToString(path, "", "includeAll", includeAll);
        }

        if(needCount != null){
            path = RestClientUtil.parameterToString(path, "", "needCount", needCount);
        }

        if(includeRecycle != null){
            path = RestClientUtil.parameterToString(path, "", "includeRecycle", includeRecycle);
        }

        if(isSimple != null){
            path = RestClientUtil.parameterToString(path, "", "isSimple", isSimple);
        }

        // option is passed even when setOption was never called, in which case it is null.
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, restPara, restFull, option);
        // A null response makes the method return null instead of throwing, so callers must handle
        // a null result.
        if (response != null)
        {
            // Integer division treats every status from 200 to 299 as success, e.g. 204/100 = 2,
            // while 304/100 = 3 falls to the error branch.
            if (response.getStatus() / 100 == 2) {
                try{
                    // Any failure while unmarshalling the 2xx body is rethrown as ServiceException
                    // "bad_param" with code 400, and the caught exception is not kept.
                    return (BatchQueryResult) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<BatchQueryResult>() {});
                }catch(Exception e){
                    throw new ServiceException("bad_param", 400);
                }
            }
            else
            {
                // For a non-2xx status the exception carries the server status, the module name as
                // description and the raw response body as detail.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: getServiceList"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        }
        else{
            return null;
        }
    }

    /**
     * @param limit
     * @param offset
     * @param sort
     * @param sortType
     * @param filter
     * @param includeAll
     * @param needCount
     * @param includeRecycle
     * @param isSimple
     * @param asyCall
     */
    public void asyncgetServiceList(Integer limit, Integer offset, String sort, String sortType, String filter, Boolean includeAll, Boolean needCount, Boolean includeRecycle, Boolean isSimple, RestfulAsyncCallback asyCall) throws ServiceException
    {
        //create path and map variables
        String path = "/rest/dsoe-management/v2/services";
        //check rest request, if null, create new rest request.
        if(this.restFull == null){
            // Same lazy creation as the synchronous method, sharing the one stored Restful.
            this.restFull = RestfulFactory.getRestInstance();
        }
        
        RestfulParametes restPara = new RestfulParametes();
        
        if(!this.contextHeader.isEmpty()){
            restPara.setHeaderMap(this.contextHeader);
        }

        if(limit != null){
            path = RestClientUtil.parameterToString(path, "", "limit", limit);
        }

        if(offset != null){
            path = RestClientUtil.parameterToString(path, "", "offset", offset);
        }

        if(sort != null){
            path = RestClientUtil.parameterToString(path, "", "sort", sort);
        }

        if(sortType != null){
            path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        }

        if(filter != null){
            path = RestClientUtil.parameterToString(path, "", "filter", filter);
        }

        if(includeAll != null){
            path = RestClientUtil.parameterToString(path, "", "includeAll", includeAll);
        }

        if(needCount != null){
            path = RestClientUtil.parameterToString(path, "", "needCount", needCount);
        }

        if(includeRecycle != null){
            path = RestClientUtil.parameterToString(path, "", "includeRecycle", includeRecycle);
        }

        if(isSimple != null){
            path = RestClientUtil.parameterToString(path, "", "isSimple", isSimple);
        }

        // Returns right after dispatching; no status check or parsing happens here, so the
        // response and any errors reach only asyCall.
        RestClientUtil.invokeAsyncMethod("GET", path, restPara, restFull, option, asyCall);        
    }


    /**
     * @return Map<String,String>
     */
    public Map<String,String>  getContextHeader() {
        // Returns the field itself, so entries a caller adds are sent with later requests.
        return contextHeader;
    }

    /**
     * @param contextHeader 
     */
    public void setContextHeader(Map<String,String> contextHeader) {
        // Stores the caller's map reference without copying it; later changes to that map affect
        // following requests.
        this.contextHeader = contextHeader;
    }

    /**
     * @return RestfulOptions
     */
    public RestfulOptions getOption() {
        // The options held here are passed to every synchronous and asynchronous call made by this
        // instance.
        return option;
    }

    /**
     * @param option 
     */
    public void setOption(RestfulOptions option) {
        this.option = option;
    }
}
