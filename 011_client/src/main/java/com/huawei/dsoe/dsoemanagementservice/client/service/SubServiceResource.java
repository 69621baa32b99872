/*
 * Wraps the remote sub-service query endpoints, statistics and batch listing, each offered as a
 * blocking method that parses the JSON body and as a callback method that only sends the request.
 * Every method first rejects a null nodeType and makes sure a Restful client exists. It then
 * builds a GET URL by appending each non-null argument through RestClientUtil.parameterToString
 * and hands the request to RestClientUtil. All calls on one instance share the lazily created
 * client, the context header map and the RestfulOptions, so changing any of them through the
 * setters affects every later request.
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
import com.huawei.dsoe.dsoemanagementservice.client.model.BatchSubServiceQueryResult;
import com.huawei.dsoe.dsoemanagementservice.client.model.StatisticResult;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.util.HashMap;
import java.util.Map;

public class SubServiceResource { 
    /**
     * Null until setOption is called, and passed unchanged to every invokeMethod and
     * invokeAsyncMethod call made by this instance.
     */
    private RestfulOptions option = null;

    /**
     * Headers sent with every request, but only while the map is non-empty; the default map is
     * empty, so by default no header map is set on the parameters.
     */
    private Map<String,String> contextHeader = new HashMap<String,String>(1);
    
    /**
     * Null unless given to the constructor; the first request from any method fills it from
     * RestfulFactory, and every later request reuses that same client.
     */
    private Restful restFull = null;
    
    /**
     * Leaves restFull null, so the factory client is fetched on the first call rather than here.
     */
    public SubServiceResource(){}
    
    /**
     * A null argument behaves like the no-arg constructor, because each method fetches a client
     * whenever the field is null.
     */
    public SubServiceResource(Restful restFullout) {
        this.restFull = restFullout;
    }
    
    /**
    * 统计微服务子服务信息
    * 
    * @param filter 
    * @param groupby 
    * @param nodeType 
    * @return StatisticResult
    * @throws ServiceException 
    */    
    public StatisticResult statisticSubServiceImpls(String nodeType, String filter, String groupby) throws ServiceException   
    {
        /*Missing required parameters*/
        if(nodeType == null )
        {
            // Checked before any client lookup or URL building, so a null nodeType fails with
            // status 400 and no request is sent.
            throw new ServiceException("Missing the required parameter 'nodeType' when calling statisticSubServiceImpls", 400);
        }

        String url = "/rest/dsoe-management/v1/subserviceimpl-statistics";
        
        if (null == this.restFull)
        {
            // Lazy creation: only the first call that finds the field null pays for the factory
            // lookup.
            this.restFull = RestfulFactory.getRestInstance();
        }
        
        RestfulParametes restfulParametes = new RestfulParametes();
        if (!contextHeader.isEmpty()){
            // Attaches the shared map itself, so headers come from whatever the map holds at call
            // time.
            restfulParametes.setHeaderMap(contextHeader);
        }
        
        // Passed to every parameterToString call below and never changed from empty in this
        // method.
        String prefix = "";
        // Always true after the check above, so nodeType is always the first parameter added; null
        // optionals are skipped, e.g. with filter null and groupby set, only nodeType then groupby
        // are appended.
        if(nodeType != null)
            url = RestClientUtil.parameterToString(url, prefix, "nodeType", nodeType);
        if(filter != null)
            url = RestClientUtil.parameterToString(url, prefix, "filter", filter);
        if(groupby != null)
            url = RestClientUtil.parameterToString(url, prefix, "groupby", groupby);

        // Blocking GET in which all arguments travel in the URL and restfulParametes carries only
        // the headers.
        RestfulResponse rsp = RestClientUtil.invokeMethod("GET", url, restfulParametes, this.restFull, this.option);
        if (rsp != null){
            // Integer division sends every status from 200 to 299 to the success branch: 204 / 100
            // is 2, while 302 / 100 is 3 and goes to the error branch.
            if(rsp.getStatus() / 100 == 2){
                    StatisticResult result = null;
                    try{
                       // The anonymous TypeReference tells JsonUtil which type to build from the
                       // response body.
                       result = (StatisticResult)JsonUtil.unMarshal(rsp.getResponseContent(), new TypeReference<StatisticResult>(){});
                    } catch (Exception e){
                        // Any failure while parsing becomes a 400 "bad_param", and the caught
                        // exception is not attached to it.
                        throw new ServiceException("bad_param", 400);
                    }
                    return result;
            }
            else {
                // For a non-2xx status, the thrown exception keeps the server's status code, names
                // this method in the description args and carries the raw body in the detail args.
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: statisticSubServiceImpls"});
                args.setDetailArgs(new String[]{rsp.getResponseContent()});
                throw new ServiceException("bad status", rsp.getStatus(), args);
            }
        }

       // Reached only when invokeMethod returned no response, in which case callers get null
       // instead of an exception.
       return null;
    }

   /**
    * 批量查询微服务子服务
    * 
    * @param needCount 
    * @param limit 
    * @param offset 
    * @param filter 
    * @param sortType 
    * @param sort 
    * @param nodeType 
    * @return BatchSubServiceQueryResult
    * @throws ServiceException 
    */    
    public BatchSubServiceQueryResult getSubServiceImpls(String nodeType, String filter, Integer limit, Integer offset, String sort, String sortType, Boolean needCount) throws ServiceException   
    {
        /*Missing required parameters*/
        if(nodeType == null )
        {
            // Same early 400 rejection as statisticSubServiceImpls, made before any network work.
            throw new ServiceException("Missing the required parameter 'nodeType' when calling getSubServiceImpls", 400);
        }

        String url = "/rest/dsoe-management/v1/subserviceimpls";
        
        if (null == this.restFull)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }
        
        RestfulParametes restfulParametes = new RestfulParametes();
        if (!contextHeader.isEmpty()){
            restfulParametes.setHeaderMap(contextHeader);
        }
        
        String prefix = "";
        // Seven parameters are appended in this fixed order, each only when non-null; limit,
        // offset and needCount are boxed so null means omit, while limit 0 or needCount false are
        // still sent.
        if(nodeType != null)
            url = RestClientUtil.parameterToString(url, prefix, "nodeType", nodeType);
        if(filter != null)
            url = RestClientUtil.parameterToString(url, prefix, "filter", filter);
        if(limit != null)
            url = RestClientUtil.parameterToString(url, prefix, "limit", limit);
        if(offset != null)
            url = RestClientUtil.parameterToString(url, prefix, "offset", offset);
        if(sort != null)
            url = RestClientUtil.parameterToString(url, prefix, "sort", sort);
        if(sortType != null)
            url = RestClientUtil.parameterToString(url, prefix, "sortType", sortType);
        if(needCount != null)
            url = RestClientUtil.parameterToString(url, prefix, "needCount", needCount);

        // Same GET, status and parsing rules as statisticSubServiceImpls, with the body read as
        // BatchSubServiceQueryResult.
        RestfulResponse rsp = RestClientUtil.invokeMethod("GET", url, restfulParametes, this.restFull, this.option);
        if (rsp != null){
            if(rsp.getStatus() / 100 == 2){
                    BatchSubServiceQueryResult result = null;
                    try{
                       result = (BatchSubServiceQueryResult)JsonUtil.unMarshal(rsp.getResponseContent(), new TypeReference<BatchSubServiceQueryResult>(){});
                    } catch (Exception e){
                        throw new ServiceException("bad_param", 400);
                    }
                    return result;
            }
            else {
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: getSubServiceImpls"});
                args.setDetailArgs(new String[]{rsp.getResponseContent()});
                throw new ServiceException("bad status", rsp.getStatus(), args);
            }
        }

       return null;
    }

    
    /**
    * 统计微服务子服务信息
    * 
    * @param filter 
    * @param groupby 
    * @param nodeType 
    * @param callback
    * @throws ServiceException 
    */    
    public void asyncstatisticSubServiceImpls(String nodeType, String filter, String groupby, RestfulAsyncCallback callback) throws ServiceException   
    {
        /*Missing required parameters*/
        if(nodeType == null )
        {
            // The message names the synchronous method, so both forms report the same text for a
            // missing nodeType.
            throw new ServiceException("Missing the required parameter 'nodeType' when calling statisticSubServiceImpls", 400);
        }

        String url = "/rest/dsoe-management/v1/subserviceimpl-statistics";
        
        if (null == this.restFull)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }
        
        RestfulParametes restfulParametes = new RestfulParametes();
        if (!contextHeader.isEmpty()){
            restfulParametes.setHeaderMap(contextHeader);
        }
        
        String prefix = "";
        if(nodeType != null)
            url = RestClientUtil.parameterToString(url, prefix, "nodeType", nodeType);
        if(filter != null)
            url = RestClientUtil.parameterToString(url, prefix, "filter", filter);
        if(groupby != null)
            url = RestClientUtil.parameterToString(url, prefix, "groupby", groupby);

        // Returns once the request is handed to RestClientUtil; this method never inspects a
        // response, so status handling and parsing fall to the callback.
        RestClientUtil.invokeAsyncMethod("GET", url, restfulParametes, this.restFull, this.option,callback); 
       return;
    }   
    

    /**
    * 批量查询微服务子服务
    * 
    * @param needCount 
    * @param limit 
    * @param offset 
    * @param filter 
    * @param sortType 
    * @param sort 
    * @param nodeType 
    * @param callback
    * @throws ServiceException 
    */    
    public void asyncgetSubServiceImpls(String nodeType, String filter, Integer limit, Integer offset, String sort, String sortType, Boolean needCount, RestfulAsyncCallback callback) throws ServiceException   
    {
        /*Missing required parameters*/
        if(nodeType == null )
        {
            // Same message and status as the blocking getSubServiceImpls.
            throw new ServiceException("Missing the required parameter 'nodeType' when calling getSubServiceImpls", 400);
        }

        String url = "/rest/dsoe-management/v1/subserviceimpls";
        
        if (null == this.restFull)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }
        
        RestfulParametes restfulParametes = new RestfulParametes();
        if (!contextHeader.isEmpty()){
            restfulParametes.setHeaderMap(contextHeader);
        }
        
        String prefix = "";
        if(nodeType != null)
            url = RestClientUtil.parameterToString(url, prefix, "nodeType", nodeType);
        if(filter != null)
            url = RestClientUtil.parameterToString(url, prefix, "filter", filter);
        if(limit != null)
            url = RestClientUtil.parameterToString(url, prefix, "limit", limit);
        if(offset != null)
            url = RestClientUtil.parameterToString(url, prefix, "offset", offset);
        if(sort != null)
            url = RestClientUtil.parameterToString(url, prefix, "sort", sort);
        if(sortType != null)
            url = RestClientUtil.parameterToString(url, prefix, "sortType", sortType);
        if(needCount != null)
            url = RestClientUtil.parameterToString(url, prefix, "needCount", needCount);

        // Builds the same URL as getSubServiceImpls for the same arguments; the outcome reaches
        // the caller only through callback.
        RestClientUtil.invokeAsyncMethod("GET", url, restfulParametes, this.restFull, this.option,callback); 
       return;
    }   
    

    public Map<String, String> getContextHeader() {
        // Returns the live map rather than a copy, so entries put into it change the headers of
        // every later request from this instance.
        return contextHeader;
    }

    public void setContextHeader(Map<String, String> contextHeader) {
        // Replaces the map read by later calls; an empty map means requests carry no header map.
        this.contextHeader = contextHeader;
    }

    public RestfulOptions getOption() {
        return this.option;
    }
    public void setOption(RestfulOptions options) {
        // Takes effect from the next request on, for both blocking and callback methods.
        this.option = options;
    }
}
