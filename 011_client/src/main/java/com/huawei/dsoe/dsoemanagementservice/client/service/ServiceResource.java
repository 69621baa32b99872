/*
 * Builds and sends REST requests for service objects and their nested sub-services, up to three
 * levels deep, under the base path /rest/dsoe-management/v1/services. Each operation exists twice:
 * a blocking form that checks the HTTP status and parses the JSON body into a result type, and an
 * async form that builds the same request and hands it with a RestfulAsyncCallback to
 * RestClientUtil.invokeAsyncMethod. Every request runs the same steps: check required arguments,
 * fill path placeholders, create the shared Restful client on first use, attach context headers,
 * add optional query parameters or a JSON body, then invoke. State shared across calls is the
 * Restful client, the context header map and the RestfulOptions. Set headers and options before
 * the requests they should affect.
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
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.client.model.BatchSubServiceQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance can serve any number of services and sub-services. It holds no per-service state,
 * only the client, headers and options reused by every request it sends. The blocking methods
 * return null when RestClientUtil.invokeMethod returns no response. A non-2xx status or an
 * unreadable 2xx body becomes a ServiceException. The async methods throw only for argument or
 * body-serialization problems found before the request is handed off.
 */
public class ServiceResource {

    /**
     * Stays null until setOption is called. Every invokeMethod and invokeAsyncMethod call receives
     * this field unchanged, so a change applies only to requests started after it.
     */
    private RestfulOptions option = null;

    /**
     * Starts empty, with an initial capacity of 1. While it is empty, no header map is attached to
     * requests. Once it holds entries, the same map object is handed to each request's
     * RestfulParametes through setHeaderMap. Because getContextHeader returns this exact
     * reference, entries a caller puts into the returned map reach later requests.
     */
    private Map<String, String> contextHeader = new HashMap<String, String>(1);

    /**
     * Null until the first request unless a client is injected through the constructor. The first
     * request that finds it null stores the RestfulFactory instance here, and all later requests
     * on this object reuse it.
     */
    private Restful restFull = null;

    /**
     * Leaves restFull null, so the first request made through this object obtains its client from
     * RestfulFactory.getRestInstance().
     */
    public ServiceResource() {

    }

    /**
     * Lets the caller supply the Restful client used for every request. Passing null gives the
     * same behaviour as the no-argument constructor, because each request falls back to the
     * factory when the field is null.
     */
    public ServiceResource(Restful restFullout){
        this.restFull = restFullout;
    }

    /**
	 * 该接口用于批量查询服务对象。
	 * @param String serviceType  服务类型
	 * @param Integer limit  每页limit条资源资源。
	 * @param Integer offset  分页时的资源起始位置
	 * @return BatchQueryResult
	 * 
	 */
    public BatchQueryResult getServiceList(String serviceType, final Integer limit, final Integer offset, final String sort, final String sortType, final String serviceTypeVersion, final String filter) throws ServiceException {

        // The list and create operations for top-level services share this path and differ only in
        // the HTTP method.
        String path = "/rest/dsoe-management/v1/services";
        // The check runs before the client is created or any request is built, so a missing
        // serviceType fails fast with code 400 and leaves restFull untouched.
        if (serviceType == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceType' when calling getServiceList",400);
        }

        // Lazy creation: the client is fetched once and cached in the field, so the second and
        // later calls skip the factory. Every operation repeats this step because any of them may
        // be the first call on the object.
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // A new RestfulParametes is built per call, so headers and body from one request never
        // carry into the next. Only the contextHeader map is shared.
        RestfulParametes parameters = new RestfulParametes();
        // contextHeader must not be null here, since isEmpty is called on it. A null map set
        // through setContextHeader makes this line throw a NullPointerException on the next
        // request.
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // limit and offset are boxed Integers, so only null means "not sent". A value of 0 is
        // still passed on. For example, limit=20 with offset=0 adds both pairs, while offset=null
        // adds only limit.
        if (limit != null) {
            path = RestClientUtil.parameterToString(path, "", "limit", limit);
        }

        if (offset != null) {
            path = RestClientUtil.parameterToString(path, "", "offset", offset);
        }

        // sort and sortType are independent. Each is added whenever it is non-null, even if the
        // other is missing.
        if (sort != null) {
            path = RestClientUtil.parameterToString(path, "", "sort", sort);
        }

        if (sortType != null) {
            path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        }

        // serviceType was already checked for null above, so this block runs on every call that
        // gets this far, and serviceType is the one query pair that is always present on this
        // request.
        if (serviceType != null) {
            path = RestClientUtil.parameterToString(path, "", "serviceType", serviceType);
        }

        if (serviceTypeVersion != null) {
            path = RestClientUtil.parameterToString(path, "", "serviceTypeVersion", serviceTypeVersion);
        }

        // The blocks run in a fixed order: limit, offset, sort, sortType, serviceType,
        // serviceTypeVersion, filter. That is the order in which the pairs are passed to
        // RestClientUtil.parameterToString, and each call's result becomes the new path.
        if (filter != null) {
            path = RestClientUtil.parameterToString(path, "", "filter", filter);
        }

        // Blocking call. The thread waits here until RestClientUtil.invokeMethod returns a
        // response object or null.
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, this.restFull, this.option);

        // A null response is not treated as an error. The method returns null, so callers must
        // check the result before using it.
        if (response != null) {
            // Integer division keeps only the hundreds digit. For example, 200/100 and 204/100
            // both give 2 and are accepted, while 302/100=3 and 404/100=4 go to the error branch.
            // Any status from 200 to 299 counts as success.
            if (response.getStatus() / 100 == 2) {

                try
                {
                  // The anonymous TypeReference subclass keeps the target type available at
                  // runtime for JsonUtil.unMarshal. The cast then narrows the returned object to
                  // BatchQueryResult.
                  BatchQueryResult batchqueryresult = (BatchQueryResult) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<BatchQueryResult>() {});
                  return batchqueryresult; 
                }
                catch(Exception e)
                {
                    // Any exception raised while parsing a 2xx body ends up here and is rethrown
                    // as code 400 with message "bad_param", and the original exception is not
                    // attached. A success status whose body cannot be read therefore reaches the
                    // caller with the same code as a missing argument.
                    throw new ServiceException("bad_param",400);
                }                

            } else {
                // For a non-2xx status, the description names the operation and the detail carries
                // the raw response body. The thrown exception keeps the server's own status: a 404
                // reply becomes a ServiceException with status 404.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: getServiceList"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                
                throw new ServiceException("bad status",response.getStatus(),exceptionArgs);
            }
        }else {
            // This path is reached only when invokeMethod produced no response object. A response
            // with an empty body and a 2xx status goes through parsing instead.
            return null;
        }
    }

    /**
     * Builds exactly the request that getServiceList builds, then hands it off. The method returns
     * before the reply arrives. It throws ServiceException only when serviceType is null, which
     * happens before anything is sent. Status checks and parsing are left to the callback, since
     * this method never reads the reply.
     */
    public void asyncgetServiceList(String serviceType, final Integer limit, final Integer offset, final String sort, final String sortType, final String serviceTypeVersion, final String filter,RestfulAsyncCallback callback) throws ServiceException {

        String path = "/rest/dsoe-management/v1/services";
        // The message names getServiceList rather than this method, so the text is the same for
        // both forms.
        if (serviceType == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceType' when calling getServiceList",400);
        }

        // Same lazy client creation as the blocking form. An async call made first on a new object
        // also initializes restFull for later blocking calls.
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Query parameters are added in the same order as in getServiceList, so both forms produce
        // the same URL for the same arguments.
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

        if (serviceType != null) {
            path = RestClientUtil.parameterToString(path, "", "serviceType", serviceType);
        }

        if (serviceTypeVersion != null) {
            path = RestClientUtil.parameterToString(path, "", "serviceTypeVersion", serviceTypeVersion);
        }

        if (filter != null) {
            path = RestClientUtil.parameterToString(path, "", "filter", filter);
        }

        // The callback is passed straight to invokeAsyncMethod. The response status, body and any
        // failure reach the caller only through it.
        RestClientUtil.invokeAsyncMethod("GET", path, parameters, this.restFull, this.option,callback);
    }


	/**
	 * 该接口用于创建服务
	 * 
	 * @param ServiceReqPara serviceReqPara 服务对象。
	 * @return CUDRspID
	 * 
	 */
    public CUDRspID createService(ServiceReqPara serviceReqPara) throws ServiceException {

        // The same path as the list operation. POST on it creates a service, while GET lists
        // services.
        String path = "/rest/dsoe-management/v1/services";
        // postBody only aliases the argument so that the serialization block below works on an
        // Object.
        Object postBody = serviceReqPara;
        // Null is rejected before any work, so a create request is never sent without a body.
        if (serviceReqPara == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceReqPara' when calling createService",400);
        }

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Because a null serviceReqPara already threw, postBody is non-null here and this block
        // runs on every call that reaches it.
        if (postBody != null) {
            try{
                // Only JSON is offered to HttpUtil.selectHeaderContentType, and its result becomes
                // the request's Content-Type.
                String[] contentTypes = {"application/json"};
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);

                // The header is set on this request's parameters after the context header map is
                // attached, so it is added alongside any context headers.
                parameters.putHttpContextHeader("Content-Type", contentType);

                // The request object is serialized to a JSON string that becomes the raw request
                // body. If JsonUtil.marshal throws IOException, the method throws code 400
                // "bad_param" and no request is sent.
                parameters.setRawData(JsonUtil.marshal(postBody));        
            }catch(IOException e){
                throw new ServiceException("bad_param",400);
            }
        }

        // The POST is sent only after both the path and the body are ready. A failure in any
        // earlier step stops the method before this line.
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {

                try
                {
                    // A successful create is parsed into CUDRspID. Parsing follows the same rules
                    // as the list result: any failure becomes code 400 "bad_param".
                    CUDRspID cudrspid = (CUDRspID) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>() {});
                    return cudrspid; 
                }
                catch(Exception e)
                {
                    throw new ServiceException("bad_param",400);
                }                

            } else {
                // The module label names createService, which tells apart errors from the create
                // call and the list call on the same path.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: createService"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                             
                throw new ServiceException("bad status",response.getStatus(),exceptionArgs);
            }
        }else {
            // Returns null only when invokeMethod gave back no response at all.
            return null;
        }
    }

    /**
     * Validates and serializes exactly as createService does, so a null body or a marshal failure
     * throws to the caller before anything is sent. After that, the outcome reaches only the
     * callback.
     */
    public void asynccreateService(ServiceReqPara serviceReqPara,RestfulAsyncCallback callback) throws ServiceException {

        String path = "/rest/dsoe-management/v1/services";
        Object postBody = serviceReqPara;
        if (serviceReqPara == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceReqPara' when calling createService",400);
        }

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        if (postBody != null) {
            try{
                String[] contentTypes = {"application/json"};
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);

                parameters.putHttpContextHeader("Content-Type", contentType);

                parameters.setRawData(JsonUtil.marshal(postBody));        
            }catch(IOException e){
                // This is thrown to the caller of the async method, not passed to the callback,
                // because serialization happens before the hand-off.
                throw new ServiceException("bad_param", 400);
            }
        }
        // The same POST as createService. The method returns as soon as invokeAsyncMethod returns.
        RestClientUtil.invokeAsyncMethod("POST", path, parameters, this.restFull, this.option,callback);
    }


	/**
	 * 该接口用于查询单个服务对象。
	 * getService
	 * @param String serviceID  服务ID
	 * @param String isSimple 
	 * @return ServiceInformation
	 * 
	 */
    public ServiceInformation getService(String serviceID, final String isSimple) throws ServiceException {

        // The {serviceID} placeholder is filled from the argument below. All single-service
        // operations (get, put, delete, patch) use this template.
        String path = "/rest/dsoe-management/v1/services/{serviceID}";

        // serviceID is checked before the placeholder is filled, so the toString call below never
        // runs on null.
        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling getService",400);
        }

        // a value wrapped in square brackets is unwrapped before escaping
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$","$1")));

        // Client creation comes after path building here, but only argument checks can fail before
        // it. The order of these two steps has no effect on the request.
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // Fresh per-call parameters. Context headers are copied in only when the shared map has
        // entries.
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // isSimple is a String and is passed through exactly as given. Its meaning is decided by
        // the server, and null leaves the pair off the request.
        if (isSimple != null) {
            path = RestClientUtil.parameterToString(path, "", "isSimple", isSimple);
        }

        // GET on the filled-in path. For example, serviceID "svc-1" with isSimple "true" yields
        // the service path plus the isSimple pair.
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {

                try
                {
                  // The body of a single service is parsed into ServiceInformation, not into the
                  // batch wrapper used by the list call.
                  ServiceInformation serviceinformation = (ServiceInformation) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<ServiceInformation>() {});
                  return serviceinformation; 
                }
                catch(Exception e)
                {
                    // Parse failures are reported as code 400, as in the other blocking methods.
                    throw new ServiceException("bad_param",400);
                }                

            } else {
                // The detail argument holds the server's raw body, which is the only place the
                // server's own error text is kept.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: getService"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                
                throw new ServiceException("bad status",response.getStatus(),exceptionArgs);
            }
        }else {
            // A null return here means no response object, not "service not found". A missing
            // service would normally come back as a non-2xx status and throw instead.
            return null;
        }
    }

    /**
     * Async counterpart of getService. Only a null serviceID throws. The rest of the outcome
     * arrives through the callback.
     */
    public void asyncgetService(String serviceID, final String isSimple,RestfulAsyncCallback callback) throws ServiceException {

        String path = "/rest/dsoe-management/v1/services/{serviceID}";

        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling getService",400);
        }

        // As in getService, "[abc]" becomes "abc" before escaping.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        // Lazy client setup shared with every other operation on this object.
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Optional flag added exactly as in getService, so both forms send the same URL.
        if (isSimple != null) {
            path = RestClientUtil.parameterToString(path, "", "isSimple", isSimple);
        }

        // Hands the GET off and returns at once.
        RestClientUtil.invokeAsyncMethod("GET", path, parameters, this.restFull, this.option,callback);
    }


	/**
	 * 该接口用于更新服务对象
	 * 
	 * @param String serviceID 服务ID。
	 * @param ServiceReqPara serviceReqPara 服务对象。
	 * @return CUDRspID
	 * 
	 */
    public CUDRspID putUpdateService(String serviceID, ServiceReqPara serviceReqPara) throws ServiceException {

        // PUT and PATCH on this path both send a full ServiceReqPara body. They differ only in the
        // HTTP method used below.
        String path = "/rest/dsoe-management/v1/services/{serviceID}";
        Object postBody = serviceReqPara;
        // serviceID is checked before the body, so when both are null the message names serviceID.
        if (serviceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceID' when calling putUpdateService",400);
        }
        // A body is required: a PUT without a ServiceReqPara is rejected before any request is
        // built.
        if (serviceReqPara == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceReqPara' when calling putUpdateService",400);
        }

        // Worked example: "[svc-1]" becomes "svc-1", and "svc-1" stays as it is. The pattern is
        // greedy and anchored, so "[a][b]" becomes "a][b", while "[abc" has no closing bracket and
        // is left untouched. The result then goes through HttpUtil.escapeString.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$","$1")));

        // The client is created here on the first request of any kind made through this object.
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // postBody is known to be non-null at this point, because the null case threw above.
        if (postBody != null) {
            try{
                String[] contentTypes = {"application/json"};
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);

                parameters.putHttpContextHeader("Content-Type", contentType);

                // The JSON text produced here is the whole PUT body. Nothing else is added to it.
                parameters.setRawData(JsonUtil.marshal(postBody));        
            }catch(IOException e){
                // Serialization failure stops the call before the PUT goes out.
                throw new ServiceException("bad_param",400);
            }
        }

        // PUT sends the replacement for the service identified in the path.
        RestfulResponse response = RestClientUtil.invokeMethod("PUT", path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {

                try
                {
                    // The reply is read as CUDRspID, like create, delete and patch.
                    CUDRspID cudrspid = (CUDRspID) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>() {});
                    return cudrspid; 
                }
                catch(Exception e)
                {
                    throw new ServiceException("bad_param",400);
                }                

            } else {
                // The label names putUpdateService, so this error can be told apart from PATCH
                // failures on the same path.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: putUpdateService"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                
                throw new ServiceException("bad status",response.getStatus(),exceptionArgs);
            }
        }else {
            // Null only when the invoker returned no response object.
            return null;
        }
    }

    /**
     * Async form of putUpdateService, with the same bracket unwrap.
     */
    public void asyncputUpdateService(String serviceID, ServiceReqPara serviceReqPara,RestfulAsyncCallback callback) throws ServiceException {

        // Same template as putUpdateService. Both null checks and the body serialization run
        // before the hand-off, so their failures throw here.
        String path = "/rest/dsoe-management/v1/services/{serviceID}";
        Object postBody = serviceReqPara;
        if (serviceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceID' when calling putUpdateService",400);
        }
        if (serviceReqPara == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceReqPara' when calling putUpdateService",400);
        }

        // replaceAll replaces every "{serviceID}" in the template, which holds exactly one.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        if (postBody != null) {
            try{
                String[] contentTypes = {"application/json"};
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);

                parameters.putHttpContextHeader("Content-Type", contentType);

                parameters.setRawData(JsonUtil.marshal(postBody));        
            }catch(IOException e){
                throw new ServiceException("bad_param", 400);
            }
        }
        // The method returns once the PUT is handed off. The CUDRspID reply, or any error, reaches
        // only the callback.
        RestClientUtil.invokeAsyncMethod("PUT", path, parameters, this.restFull, this.option,callback);
    }


	/**
	 * 该接口用于删除服务对象
	 * 
	 * @param String serviceID  serviceID 服务ID。
	 * @param String customizedParam  customizedParam 保留字段
	 * @param String toRecycleBin  toRecycleBin 是否删除不可恢复。
	 * @param String onlyDB  onlyDB 是否只在数据库中删除。
	 * @param String dryrunAction dryrun删除。
	 * @return CUDRspID
	 * 
	 */
    public CUDRspID deleteService(String serviceID, final String customizedParam, final String toRecycleBin, final String dryrunAction, final String onlyDB) throws ServiceException {

        // DELETE on the single-service path. The optional flags below travel as query parameters,
        // since a DELETE here carries no body.
        String path = "/rest/dsoe-management/v1/services/{serviceID}";

        // Only serviceID is required. All four flags may be null.
        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling deleteService",400);
        }

        // The ID is unwrapped and escaped in the same way as for get, put and patch, so all four
        // operations address the same resource for the same input.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$","$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // No Content-Type is set, because this request has no body.
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // The parameters are positional: the signature takes dryrunAction fourth and onlyDB fifth,
        // while the Javadoc lists onlyDB first. Callers must follow the signature.
        if (customizedParam != null) {
            path = RestClientUtil.parameterToString(path, "", "customizedParam", customizedParam);
        }

        // toRecycleBin is a String passed as given. The server interprets its value, and null
        // omits it.
        if (toRecycleBin != null) {
            path = RestClientUtil.parameterToString(path, "", "toRecycleBin", toRecycleBin);
        }

        // dryrunAction is added after toRecycleBin and before onlyDB, in signature order.
        if (dryrunAction != null) {
            path = RestClientUtil.parameterToString(path, "", "dryrunAction", dryrunAction);
        }

        // onlyDB is added last, so a request with every flag set carries customizedParam,
        // toRecycleBin, dryrunAction and onlyDB in that order.
        if (onlyDB != null) {
            path = RestClientUtil.parameterToString(path, "", "onlyDB", onlyDB);
        }

        // The DELETE is sent with the flags on the path. The thread blocks until a response or
        // null comes back.
        RestfulResponse response = RestClientUtil.invokeMethod("DELETE", path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {

                try
                {
                  // A successful delete is parsed into CUDRspID. A 2xx reply with an unreadable
                  // body still throws code 400.
                  CUDRspID cudrspid = (CUDRspID) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>() {});
                  return cudrspid; 
                }
                catch(Exception e)
                {
                    throw new ServiceException("bad_param",400);
                }                

            } else {
                // The module label deleteService lets callers tell delete failures apart from
                // other failures on the same path.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: deleteService"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                
                throw new ServiceException("bad status",response.getStatus(),exceptionArgs);
            }
        }else {
            // Null means no response object was produced. A failed delete with a response throws
            // instead.
            return null;
        }
    }

    /**
     * Async form of deleteService with the same positional flags and the callback appended last.
     * Only a null serviceID throws.
     */
    public void asyncdeleteService(String serviceID, final String customizedParam, final String toRecycleBin, final String dryrunAction, final String onlyDB,RestfulAsyncCallback callback) throws ServiceException {

        String path = "/rest/dsoe-management/v1/services/{serviceID}";

        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling deleteService",400);
        }

        // The ID gets the bracket unwrap applied by deleteService.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Same flag order as deleteService: customizedParam, toRecycleBin, dryrunAction, onlyDB.
        if (customizedParam != null) {
            path = RestClientUtil.parameterToString(path, "", "customizedParam", customizedParam);
        }

        if (toRecycleBin != null) {
            path = RestClientUtil.parameterToString(path, "", "toRecycleBin", toRecycleBin);
        }

        if (dryrunAction != null) {
            path = RestClientUtil.parameterToString(path, "", "dryrunAction", dryrunAction);
        }

        if (onlyDB != null) {
            path = RestClientUtil.parameterToString(path, "", "onlyDB", onlyDB);
        }

        // The DELETE is handed off. Success and failure arrive only through the callback.
        RestClientUtil.invokeAsyncMethod("DELETE", path, parameters, this.restFull, this.option,callback);
    }


	/**
	 * 该接口用于更新服务对象、从服务、子服务属性。
	 * 
	 * @param String serviceID 服务ID。
	 * @param ServiceReqPara serviceReqPara 服务对象。
	 * @return CUDRspID
	 * 
	 */
    public CUDRspID patchUpdateService(String serviceID, ServiceReqPara serviceReqPara) throws ServiceException {

        // PATCH on the single-service path. Per the Javadoc it updates the service together with
        // its related sub-service attributes, using the same ServiceReqPara body type as PUT.
        String path = "/rest/dsoe-management/v1/services/{serviceID}";
        Object postBody = serviceReqPara;
        // Checks run in the order serviceID, then body. The first missing one decides the message.
        if (serviceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceID' when calling patchUpdateService",400);
        }
        if (serviceReqPara == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceReqPara' when calling patchUpdateService",400);
        }

        // The same bracket unwrap and escape as the other single-service calls.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$","$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // Per-call parameters. The Content-Type header and body are added to them below.
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Always entered, since the body was checked for null.
        if (postBody != null) {
            try{
                String[] contentTypes = {"application/json"};
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);

                parameters.putHttpContextHeader("Content-Type", contentType);

                // The serialized body is sent unchanged. This class does not reduce it to only the
                // changed fields.
                parameters.setRawData(JsonUtil.marshal(postBody));        
            }catch(IOException e){
                throw new ServiceException("bad_param",400);
            }
        }

        // The only step that differs from putUpdateService: the method is PATCH instead of PUT.
        RestfulResponse response = RestClientUtil.invokeMethod("PATCH", path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {

                try
                {
                    // The reply is parsed into CUDRspID, with the same failure mapping as the
                    // other writes.
                    CUDRspID cudrspid = (CUDRspID) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>() {});
                    return cudrspid; 
                }
                catch(Exception e)
                {
                    throw new ServiceException("bad_param",400);
                }                

            } else {
                // The label patchUpdateService identifies PATCH failures separately from PUT
                // failures on the same path.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: patchUpdateService"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                
                throw new ServiceException("bad status",response.getStatus(),exceptionArgs);
            }
        }else {
            // Reached only when no response object exists.
            return null;
        }
    }

    /**
     * Async form of patchUpdateService. The ID is checked before the body.
     */
    public void asyncpatchUpdateService(String serviceID, ServiceReqPara serviceReqPara,RestfulAsyncCallback callback) throws ServiceException {

        // Path and validation match patchUpdateService, and both null checks throw before the
        // hand-off.
        String path = "/rest/dsoe-management/v1/services/{serviceID}";
        Object postBody = serviceReqPara;
        if (serviceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceID' when calling patchUpdateService",400);
        }
        if (serviceReqPara == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceReqPara' when calling patchUpdateService",400);
        }

        // The unwrapped, escaped ID fills the single placeholder.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        if (postBody != null) {
            try{
                String[] contentTypes = {"application/json"};
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);

                parameters.putHttpContextHeader("Content-Type", contentType);

                // Marshal errors here throw to the caller, because they occur before the request
                // is handed off.
                parameters.setRawData(JsonUtil.marshal(postBody));        
            }catch(IOException e){
                throw new ServiceException("bad_param", 400);
            }
        }
        // The method returns as soon as the PATCH is handed to invokeAsyncMethod.
        RestClientUtil.invokeAsyncMethod("PATCH", path, parameters, this.restFull, this.option,callback);
    }


	/**
	 * 该接口用于查询子服务列表
	 * @param String serviceID  服务ID
	 * @param String l2SubServices  二级子服务名称
	 * @param Integer limit  limit 查询子服务时，每页limit
	 * @param Integer offset  每页偏移量。
	 * @param String filter  filter 对返回的子服务列表项进行过滤，过滤字段采用字符串。
	 * @param String sort 排序的特征项
	 * @param String sortType 对排序的特征项升序或降序
	 * @param String sortSubServiceType sortSubServiceType
	 * @return BatchSubServiceQueryResult
	 * 
	 */
    public BatchSubServiceQueryResult getL2SubServiceList(String serviceID, String l2SubServices, final Integer limit, final Integer offset, final String sort, final String sortType, final String sortSubServiceType, final String filter) throws ServiceException {

        // Two placeholders: the service ID, then the name of a level-two sub-service collection.
        // Both are filled from caller values, so one method covers every sub-service type the
        // server exposes.
        String path = "/rest/dsoe-management/v1/services/{serviceID}/{l2SubServices}";
        // Both path values are required. serviceID is checked first, so its message wins when both
        // are missing.
        if (serviceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceID' when calling getL2SubServiceList",400);
        }
        if (l2SubServices == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l2SubServices' when calling getL2SubServiceList",400);
        }

        // serviceID is filled before l2SubServices. Each value gets its own bracket unwrap and
        // escape, so "[svc-1]" and "[vpn]" become "svc-1" and "vpn".
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$","$1")));
        // The second replacement targets only "{l2SubServices}", so it does not touch the
        // serviceID already in place.
        path = path.replaceAll("\\{l2SubServices\\}", HttpUtil.escapeString(l2SubServices.toString().replaceAll("^\\[(.*)\\]$","$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // Context headers are attached as in every other request.
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // As with the top-level list, 0 is sent while null is not. Pagination is left entirely to
        // the server.
        if (limit != null) {
            path = RestClientUtil.parameterToString(path, "", "limit", limit);
        }

        if (offset != null) {
            path = RestClientUtil.parameterToString(path, "", "offset", offset);
        }

        // sort and sortType are optional and independent of each other.
        if (sort != null) {
            path = RestClientUtil.parameterToString(path, "", "sort", sort);
        }

        if (sortType != null) {
            path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        }

        // sortSubServiceType is an extra sort selector that the top-level list does not have. It
        // is added only when non-null.
        if (sortSubServiceType != null) {
            path = RestClientUtil.parameterToString(path, "", "sortSubServiceType", sortSubServiceType);
        }

        // filter is added last, after all paging and sort pairs.
        if (filter != null) {
            path = RestClientUtil.parameterToString(path, "", "filter", filter);
        }

        // Blocking GET on the sub-service collection path.
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {

                try
                {
                  // Sub-service lists are parsed into BatchSubServiceQueryResult, not the
                  // BatchQueryResult used for top-level services.
                  BatchSubServiceQueryResult batchsubservicequeryresult = (BatchSubServiceQueryResult) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<BatchSubServiceQueryResult>() {});
                  return batchsubservicequeryresult; 
                }
                catch(Exception e)
                {
                    // A 2xx reply that fails to parse becomes code 400 "bad_param", as elsewhere.
                    throw new ServiceException("bad_param",400);
                }                

            } else {
                // The label getL2SubServiceList and the raw body go into the ExceptionArgs, and
                // the server's status is kept on the exception.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: getL2SubServiceList"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                
                throw new ServiceException("bad status",response.getStatus(),exceptionArgs);
            }
        }else {
            // Null means no response object, not an empty list.
            return null;
        }
    }

    /**
     * Async form of getL2SubServiceList.
     */
    public void asyncgetL2SubServiceList(String serviceID, String l2SubServices, final Integer limit, final Integer offset, final String sort, final String sortType, final String sortSubServiceType, final String filter,RestfulAsyncCallback callback) throws ServiceException {

        // Same template and checks as getL2SubServiceList, and both required values must be
        // non-null or this throws.
        String path = "/rest/dsoe-management/v1/services/{serviceID}/{l2SubServices}";
        if (serviceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceID' when calling getL2SubServiceList",400);
        }
        if (l2SubServices == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l2SubServices' when calling getL2SubServiceList",400);
        }

        // Both placeholders are filled in the same order as in the blocking form.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l2SubServices\\}", HttpUtil.escapeString(l2SubServices.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Query pairs are added in the same order as in getL2SubServiceList, so both forms build
        // the same URL.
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

        if (sortSubServiceType != null) {
            path = RestClientUtil.parameterToString(path, "", "sortSubServiceType", sortSubServiceType);
        }

        if (filter != null) {
            path = RestClientUtil.parameterToString(path, "", "filter", filter);
        }

        // The GET is handed off with the callback. The list result is not parsed by this class.
        RestClientUtil.invokeAsyncMethod("GET", path, parameters, this.restFull, this.option,callback);
    }


	/**
	 * 该接口用于创建二级子服务对象
	 * 
	 * @param String serviceID  服务ID
	 * @param String l2SubServices 二级子服务名称
	 * @param ServiceReqPara serviceReqPara 子服务对象。
	 * @return CUDRspID
	 * 
	 */
    public CUDRspID createL2SubService(String serviceID, String l2SubServices, ServiceReqPara serviceReqPara) throws ServiceException {

        // POST on the level-two collection path creates a sub-service within it.
        String path = "/rest/dsoe-management/v1/services/{serviceID}/{l2SubServices}";
        Object postBody = serviceReqPara;
        // Three required values are checked in order: serviceID, l2SubServices, then the body.
        if (serviceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceID' when calling createL2SubService",400);
        }
        if (l2SubServices == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l2SubServices' when calling createL2SubService",400);
        }
        if (serviceReqPara == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceReqPara' when calling createL2SubService",400);
        }

        // Placeholders are filled only after every required check has passed, so a missing body
        // fails before any escaping runs.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l2SubServices\\}", HttpUtil.escapeString(l2SubServices.toString().replaceAll("^\\[(.*)\\]$","$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // Fresh parameters. The JSON body and Content-Type are added below.
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Entered on every call that reaches it, because the body is non-null.
        if (postBody != null) {
            try{
                String[] contentTypes = {"application/json"};
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);

                parameters.putHttpContextHeader("Content-Type", contentType);

                // The sub-service object is serialized whole as the POST body.
                parameters.setRawData(JsonUtil.marshal(postBody));        
            }catch(IOException e){
                // A serialization failure stops the request before it is sent.
                throw new ServiceException("bad_param",400);
            }
        }

        // POST to the sub-service collection. The call blocks until a response or null is
        // returned.
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {

                try
                {
                    // The create reply is parsed into CUDRspID, the same type returned for
                    // top-level creates.
                    CUDRspID cudrspid = (CUDRspID) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>() {});
                    return cudrspid; 
                }
                catch(Exception e)
                {
                    throw new ServiceException("bad_param",400);
                }                

            } else {
                // The label names createL2SubService in the error details.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: createL2SubService"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                
                throw new ServiceException("bad status",response.getStatus(),exceptionArgs);
            }
        }else {
            // Null only when no response object was returned.
            return null;
        }
    }

    /**
     * Async form of createL2SubService. Body serialization
     * errors still throw to the caller.
     */
    public void asynccreateL2SubService(String serviceID, String l2SubServices, ServiceReqPara serviceReqPara,RestfulAsyncCallback callback) throws ServiceException {

        // Shares its path and all three required checks with createL2SubService.
        String path = "/rest/dsoe-management/v1/services/{serviceID}/{l2SubServices}";
        Object postBody = serviceReqPara;
        if (serviceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceID' when calling createL2SubService",400);
        }
        if (l2SubServices == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l2SubServices' when calling createL2SubService",400);
        }
        if (serviceReqPara == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceReqPara' when calling createL2SubService",400);
        }

        // Both path values are unwrapped and escaped exactly as in the blocking form.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l2SubServices\\}", HttpUtil.escapeString(l2SubServices.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        if (postBody != null) {
            try{
                String[] contentTypes = {"application/json"};
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);

                parameters.putHttpContextHeader("Content-Type", contentType);

                parameters.setRawData(JsonUtil.marshal(postBody));        
            }catch(IOException e){
                throw new ServiceException("bad_param", 400);
            }
        }
        // The POST is handed off and the method returns without waiting.
        RestClientUtil.invokeAsyncMethod("POST", path, parameters, this.restFull, this.option,callback);
    }


	/**
	 * 该接口用于查询子服务对象
	 * @param String serviceID  服务ID
	 * @param String l2SubServices 二级子服务名称
	 * @param String l2SubServiceID 二级子服务ID
	 * @return JsonNode
	 * 
	 */
    public JsonNode getL2SubService(String serviceID, String l2SubServices, String l2SubServiceID) throws ServiceException {

        // Three placeholders address one level-two sub-service: service ID, collection name and
        // sub-service ID.
        String path = "/rest/dsoe-management/v1/services/{serviceID}/{l2SubServices}/{l2SubServiceID}";

        // All three path values are required. Checks run left to right, so the first null one
        // decides the message.
        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling getL2SubService",400);
        }
        if (l2SubServices == null) {
            throw new ServiceException("Missing the required parameter 'l2SubServices' when calling getL2SubService",400);
        }
        if (l2SubServiceID == null) {
            throw new ServiceException("Missing the required parameter 'l2SubServiceID' when calling getL2SubService",400);
        }

        // Each of the three values is unwrapped and escaped on its own. For example, "[svc-1]",
        // "vpn" and "[s-9]" become "svc-1", "vpn" and "s-9".
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l2SubServices\\}", HttpUtil.escapeString(l2SubServices.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l2SubServiceID\\}", HttpUtil.escapeString(l2SubServiceID.toString().replaceAll("^\\[(.*)\\]$","$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // No query parameters and no body. Only context headers are attached.
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Blocking GET on the single sub-service path.
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {

                try
                {
                  // The body is parsed into a generic JsonNode rather than a model class, so
                  // callers read the fields themselves and any JSON shape parses.
                  JsonNode jsonnode = (JsonNode) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<JsonNode>() {});
                  return jsonnode; 
                }
                catch(Exception e)
                {
                    // Only text that is not JSON fails here, and it becomes code 400 "bad_param".
                    throw new ServiceException("bad_param",400);
                }                

            } else {
                // The label getL2SubService marks failures of this read in the error details.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: getL2SubService"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                
                throw new ServiceException("bad status",response.getStatus(),exceptionArgs);
            }
        }else {
            // Null only when no response object was produced.
            return null;
        }
    }

    /**
     * Async form of getL2SubService. No query parameters are added.
     */
    public void asyncgetL2SubService(String serviceID, String l2SubServices, String l2SubServiceID,RestfulAsyncCallback callback) throws ServiceException {

        // Same three required path values and the same order of checks as getL2SubService.
        String path = "/rest/dsoe-management/v1/services/{serviceID}/{l2SubServices}/{l2SubServiceID}";

        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling getL2SubService",400);
        }
        if (l2SubServices == null) {
            throw new ServiceException("Missing the required parameter 'l2SubServices' when calling getL2SubService",400);
        }
        if (l2SubServiceID == null) {
            throw new ServiceException("Missing the required parameter 'l2SubServiceID' when calling getL2SubService",400);
        }

        // Placeholders are filled in the order service, collection, sub-service ID.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l2SubServices\\}", HttpUtil.escapeString(l2SubServices.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l2SubServiceID\\}", HttpUtil.escapeString(l2SubServiceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // The GET is handed off. The JsonNode parsing of the blocking form does not happen here.
        RestClientUtil.invokeAsyncMethod("GET", path, parameters, this.restFull, this.option,callback);
    }


	/**
	 * 该接口用于删除子服务对象
	 * 
	 * @param String serviceID 服务ID。
	 * @param String l2SubServices 二级子服务名称
	 * @param String l2SubServiceID 二级子服务ID。
	 * @return CUDRspID
	 * 
	 */
    public CUDRspID deleteL2SubService(String serviceID, String l2SubServices, String l2SubServiceID, final String intentProvisonState, final String requestID, final Integer reqTimeout, final String isAutoRollback, final String reqComment, final String preDraftingImplID, final String customizedParam) throws ServiceException {

        // DELETE on one level-two sub-service. Seven optional query values control the operation,
        // and the three path values are required.
        String path = "/rest/dsoe-management/v1/services/{serviceID}/{l2SubServices}/{l2SubServiceID}";

        // Path values are checked first, before any optional value is looked at.
        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling deleteL2SubService",400);
        }
        if (l2SubServices == null) {
            throw new ServiceException("Missing the required parameter 'l2SubServices' when calling deleteL2SubService",400);
        }
        if (l2SubServiceID == null) {
            throw new ServiceException("Missing the required parameter 'l2SubServiceID' when calling deleteL2SubService",400);
        }

        // The three placeholders are filled in the same way as in getL2SubService, so a get and a
        // delete with the same arguments target the same path.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l2SubServices\\}", HttpUtil.escapeString(l2SubServices.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l2SubServiceID\\}", HttpUtil.escapeString(l2SubServiceID.toString().replaceAll("^\\[(.*)\\]$","$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // No body and no Content-Type. All options go into the query.
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // The parameter name is sent exactly as spelled here, "intentProvisonState". Correcting
        // the spelling on one side only would change the name the server receives.
        if (intentProvisonState != null) {
            path = RestClientUtil.parameterToString(path, "", "intentProvisonState", intentProvisonState);
        }

        // requestID is passed as given. This class neither generates nor checks it.
        if (requestID != null) {
            path = RestClientUtil.parameterToString(path, "", "requestID", requestID);
        }

        // reqTimeout is an Integer, so 0 is sent and only null is omitted.
        if (reqTimeout != null) {
            path = RestClientUtil.parameterToString(path, "", "reqTimeout", reqTimeout);
        }

        // isAutoRollback is a String flag whose value is interpreted by the server.
        if (isAutoRollback != null) {
            path = RestClientUtil.parameterToString(path, "", "isAutoRollback", isAutoRollback);
        }

        // reqComment is free text handed to RestClientUtil.parameterToString like the other
        // values.
        if (reqComment != null) {
            path = RestClientUtil.parameterToString(path, "", "reqComment", reqComment);
        }

        // preDraftingImplID is optional and added after reqComment.
        if (preDraftingImplID != null) {
            path = RestClientUtil.parameterToString(path, "", "preDraftingImplID", preDraftingImplID);
        }

        // customizedParam comes last here, unlike deleteService, where it is the first query value
        // added.
        if (customizedParam != null) {
            path = RestClientUtil.parameterToString(path, "", "customizedParam", customizedParam);
        }

        // Blocking DELETE with every non-null option on the path.
        RestfulResponse response = RestClientUtil.invokeMethod("DELETE", path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {

                try
                {
                  // The delete reply is parsed into CUDRspID.
                  CUDRspID cudrspid = (CUDRspID) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>() {});
                  return cudrspid; 
                }
                catch(Exception e)
                {
                    throw new ServiceException("bad_param",400);
                }                

            } else {
                // The label deleteL2SubService and the raw body go into the error details.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: deleteL2SubService"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                
                throw new ServiceException("bad status",response.getStatus(),exceptionArgs);
            }
        }else {
            // Null only when no response object exists.
            return null;
        }
    }

    /**
     * Async form of deleteL2SubService. It takes the same argument order with callback last.
     */
    public void asyncdeleteL2SubService(String serviceID, String l2SubServices, String l2SubServiceID, final String intentProvisonState, final String requestID, final Integer reqTimeout, final String isAutoRollback, final String reqComment, final String preDraftingImplID, final String customizedParam,RestfulAsyncCallback callback) throws ServiceException {

        // Same validation as deleteL2SubService, with the callback passed last.
        String path = "/rest/dsoe-management/v1/services/{serviceID}/{l2SubServices}/{l2SubServiceID}";

        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling deleteL2SubService",400);
        }
        if (l2SubServices == null) {
            throw new ServiceException("Missing the required parameter 'l2SubServices' when calling deleteL2SubService",400);
        }
        if (l2SubServiceID == null) {
            throw new ServiceException("Missing the required parameter 'l2SubServiceID' when calling deleteL2SubService",400);
        }

        // The same unwrap and escape for each of the three path values.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l2SubServices\\}", HttpUtil.escapeString(l2SubServices.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l2SubServiceID\\}", HttpUtil.escapeString(l2SubServiceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // The seven optional values are added in the same order as in the blocking form:
        // intentProvisonState, requestID, reqTimeout, isAutoRollback, reqComment,
        // preDraftingImplID, customizedParam.
        if (intentProvisonState != null) {
            path = RestClientUtil.parameterToString(path, "", "intentProvisonState", intentProvisonState);
        }

        if (requestID != null) {
            path = RestClientUtil.parameterToString(path, "", "requestID", requestID);
        }

        // A reqTimeout of 0 is still sent, because only null is skipped.
        if (reqTimeout != null) {
            path = RestClientUtil.parameterToString(path, "", "reqTimeout", reqTimeout);
        }

        if (isAutoRollback != null) {
            path = RestClientUtil.parameterToString(path, "", "isAutoRollback", isAutoRollback);
        }

        if (reqComment != null) {
            path = RestClientUtil.parameterToString(path, "", "reqComment", reqComment);
        }

        if (preDraftingImplID != null) {
            path = RestClientUtil.parameterToString(path, "", "preDraftingImplID", preDraftingImplID);
        }

        if (customizedParam != null) {
            path = RestClientUtil.parameterToString(path, "", "customizedParam", customizedParam);
        }

        // The DELETE is handed off and the outcome goes to the callback.
        RestClientUtil.invokeAsyncMethod("DELETE", path, parameters, this.restFull, this.option,callback);
    }


	/**
	 * 该接口用于更新子服务对象
	 * 
	 * @param String serviceID 服务ID。
	 * @param String l2SubServices 二级子服务名称
	 * @param String l2SubServiceID 二级子服务ID。
	 * @param ServiceReqPara serviceReqPara 服务对象。
	 * @return CUDRspID
	 * 
	 */
    public CUDRspID patchL2SubService(String serviceID, String l2SubServices, String l2SubServiceID, ServiceReqPara serviceReqPara) throws ServiceException {

        // PATCH on one level-two sub-service, with a ServiceReqPara body.
        String path = "/rest/dsoe-management/v1/services/{serviceID}/{l2SubServices}/{l2SubServiceID}";
        Object postBody = serviceReqPara;
        // Four required values are checked in order: serviceID, l2SubServices, l2SubServiceID,
        // then the body.
        if (serviceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceID' when calling patchL2SubService",400);
        }
        if (l2SubServices == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l2SubServices' when calling patchL2SubService",400);
        }
        if (l2SubServiceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l2SubServiceID' when calling patchL2SubService",400);
        }
        if (serviceReqPara == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceReqPara' when calling patchL2SubService",400);
        }

        // Placeholders are filled only after all four checks pass.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l2SubServices\\}", HttpUtil.escapeString(l2SubServices.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l2SubServiceID\\}", HttpUtil.escapeString(l2SubServiceID.toString().replaceAll("^\\[(.*)\\]$","$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Entered on every call that reaches it, since the body was checked.
        if (postBody != null) {
            try{
                String[] contentTypes = {"application/json"};
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);

                parameters.putHttpContextHeader("Content-Type", contentType);

                // The whole ServiceReqPara becomes the JSON body of the PATCH.
                parameters.setRawData(JsonUtil.marshal(postBody));        
            }catch(IOException e){
                // Marshal failure aborts the call before sending, with code 400.
                throw new ServiceException("bad_param",400);
            }
        }

        // Blocking PATCH on the sub-service path.
        RestfulResponse response = RestClientUtil.invokeMethod("PATCH", path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {

                try
                {
                    // The reply is parsed into CUDRspID.
                    CUDRspID cudrspid = (CUDRspID) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>() {});
                    return cudrspid; 
                }
                catch(Exception e)
                {
                    throw new ServiceException("bad_param",400);
                }                

            } else {
                // The label patchL2SubService goes into the error details.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: patchL2SubService"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                
                throw new ServiceException("bad status",response.getStatus(),exceptionArgs);
            }
        }else {
            // Null only when no response object was returned.
            return null;
        }
    }

    /**
     * Async form of patchL2SubService.
     */
    public void asyncpatchL2SubService(String serviceID, String l2SubServices, String l2SubServiceID, ServiceReqPara serviceReqPara,RestfulAsyncCallback callback) throws ServiceException {

        // Same four required values and the same order of checks as patchL2SubService.
        String path = "/rest/dsoe-management/v1/services/{serviceID}/{l2SubServices}/{l2SubServiceID}";
        Object postBody = serviceReqPara;
        if (serviceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceID' when calling patchL2SubService",400);
        }
        if (l2SubServices == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l2SubServices' when calling patchL2SubService",400);
        }
        if (l2SubServiceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l2SubServiceID' when calling patchL2SubService",400);
        }
        if (serviceReqPara == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceReqPara' when calling patchL2SubService",400);
        }

        // The three placeholders are filled as in the blocking form.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l2SubServices\\}", HttpUtil.escapeString(l2SubServices.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l2SubServiceID\\}", HttpUtil.escapeString(l2SubServiceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        if (postBody != null) {
            try{
                String[] contentTypes = {"application/json"};
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);

                parameters.putHttpContextHeader("Content-Type", contentType);

                // Serialization happens before the hand-off, so its failure throws here rather
                // than reaching the callback.
                parameters.setRawData(JsonUtil.marshal(postBody));        
            }catch(IOException e){
                throw new ServiceException("bad_param", 400);
            }
        }
        // PATCH handed off without waiting.
        RestClientUtil.invokeAsyncMethod("PATCH", path, parameters, this.restFull, this.option,callback);
    }


	/**
	 * 该接口用于查询子服务列表
	 * @param String serviceID  服务ID
	 * @param String l2SubServices  二级子服务名称
	 * @param String l2SubServiceID  二级子服务ID
	 * @param String l3SubServices  l3SubServices
	 * @param Integer limit  限制返回的条数。
	 * @param Integer offset  每页偏移量。
	 * @param String filter  filter 对返回的子服务列表项进行过滤，过滤字段采用字符串。
	 * @param String sort 排序的特征项
	 * @param String sortType 对排序的特征项升序或降序
	 * @param String sortSubServiceType sortSubServiceType
	 * @return BatchSubServiceQueryResult
	 * 
	 */
    public BatchSubServiceQueryResult getL3SubServiceList(String serviceID, String l2SubServices, String l2SubServiceID, String l3SubServices, final Integer limit, final Integer offset, final String sort, final String sortType, final String sortSubServiceType, final String filter) throws ServiceException {

        // Four placeholders reach a level-three collection: service ID, level-two collection name,
        // level-two sub-service ID, level-three collection name.
        String path = "/rest/dsoe-management/v1/services/{serviceID}/{l2SubServices}/{l2SubServiceID}/{l3SubServices}";
        // All four path values are required and are checked in path order.
        if (serviceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceID' when calling getL3SubServiceList",400);
        }
        if (l2SubServices == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l2SubServices' when calling getL3SubServiceList",400);
        }
        if (l2SubServiceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l2SubServiceID' when calling getL3SubServiceList",400);
        }
        if (l3SubServices == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l3SubServices' when calling getL3SubServiceList",400);
        }

        // Each path value gets its own unwrap and escape. For example, "[svc-1]", "vpn", "[s-9]"
        // and "site" become "svc-1", "vpn", "s-9" and "site".
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l2SubServices\\}", HttpUtil.escapeString(l2SubServices.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l2SubServiceID\\}", HttpUtil.escapeString(l2SubServiceID.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l3SubServices\\}", HttpUtil.escapeString(l3SubServices.toString().replaceAll("^\\[(.*)\\]$","$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // Context headers only. This GET sends no body.
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Paging values follow the same null rule as the other lists: 0 is sent and null is
        // skipped.
        if (limit != null) {
            path = RestClientUtil.parameterToString(path, "", "limit", limit);
        }

        if (offset != null) {
            path = RestClientUtil.parameterToString(path, "", "offset", offset);
        }

        // Sorting has the same three optional selectors as the level-two list.
        if (sort != null) {
            path = RestClientUtil.parameterToString(path, "", "sort", sort);
        }

        if (sortType != null) {
            path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        }

        if (sortSubServiceType != null) {
            path = RestClientUtil.parameterToString(path, "", "sortSubServiceType", sortSubServiceType);
        }

        // filter is added last.
        if (filter != null) {
            path = RestClientUtil.parameterToString(path, "", "filter", filter);
        }

        // Blocking GET on the level-three collection.
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {

                try
                {
                  // Level-three lists are parsed into the same BatchSubServiceQueryResult type as
                  // level-two lists.
                  BatchSubServiceQueryResult batchsubservicequeryresult = (BatchSubServiceQueryResult) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<BatchSubServiceQueryResult>() {});
                  return batchsubservicequeryresult; 
                }
                catch(Exception e)
                {
                    // Parse failure on a 2xx reply becomes code 400 "bad_param".
                    throw new ServiceException("bad_param",400);
                }                

            } else {
                // The label getL3SubServiceList goes into the error details, with the raw body.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: getL3SubServiceList"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                
                throw new ServiceException("bad status",response.getStatus(),exceptionArgs);
            }
        }else {
            // Null means no response object, not an empty list.
            return null;
        }
    }

    /**
     * Async form of getL3SubServiceList.
     */
    public void asyncgetL3SubServiceList(String serviceID, String l2SubServices, String l2SubServiceID, String l3SubServices, final Integer limit, final Integer offset, final String sort, final String sortType, final String sortSubServiceType, final String filter,RestfulAsyncCallback callback) throws ServiceException {

        // Same four required path values as getL3SubServiceList.
        String path = "/rest/dsoe-management/v1/services/{serviceID}/{l2SubServices}/{l2SubServiceID}/{l3SubServices}";
        if (serviceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceID' when calling getL3SubServiceList",400);
        }
        if (l2SubServices == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l2SubServices' when calling getL3SubServiceList",400);
        }
        if (l2SubServiceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l2SubServiceID' when calling getL3SubServiceList",400);
        }
        if (l3SubServices == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l3SubServices' when calling getL3SubServiceList",400);
        }

        // Placeholders are filled in path order, as in the blocking form.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l2SubServices\\}", HttpUtil.escapeString(l2SubServices.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l2SubServiceID\\}", HttpUtil.escapeString(l2SubServiceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l3SubServices\\}", HttpUtil.escapeString(l3SubServices.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Query values are added in the same order as the blocking form: limit, offset, sort,
        // sortType, sortSubServiceType, filter.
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

        if (sortSubServiceType != null) {
            path = RestClientUtil.parameterToString(path, "", "sortSubServiceType", sortSubServiceType);
        }

        if (filter != null) {
            path = RestClientUtil.parameterToString(path, "", "filter", filter);
        }

        // The GET is handed off. The list reply is not parsed by this class.
        RestClientUtil.invokeAsyncMethod("GET", path, parameters, this.restFull, this.option,callback);
    }


	/**
	 * 该接口用于创建子服务对象
	 * 
	 * @param String serviceID 服务ID。
	 * @param String l2SubServices name of sub-service
	 * @param String l2SubServiceID 子服务ID。
	 * @param String l3SubServices 三级子服务名称
	 * @param ServiceReqPara serviceReqPara 子服务对象。
	 * @return CUDRspID
	 * 
	 */
    public CUDRspID createL3SubService(String serviceID, String l2SubServices, String l2SubServiceID, String l3SubServices, ServiceReqPara serviceReqPara) throws ServiceException {

        // POST on the level-three collection path creates a level-three sub-service.
        String path = "/rest/dsoe-management/v1/services/{serviceID}/{l2SubServices}/{l2SubServiceID}/{l3SubServices}";
        Object postBody = serviceReqPara;
        // Five required values are checked: the four path parts in path order, then the body.
        if (serviceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceID' when calling createL3SubService",400);
        }
        if (l2SubServices == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l2SubServices' when calling createL3SubService",400);
        }
        if (l2SubServiceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l2SubServiceID' when calling createL3SubService",400);
        }
        if (l3SubServices == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l3SubServices' when calling createL3SubService",400);
        }
        if (serviceReqPara == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceReqPara' when calling createL3SubService",400);
        }

        // Four placeholders are filled, each with its own unwrap and escape.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l2SubServices\\}", HttpUtil.escapeString(l2SubServices.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l2SubServiceID\\}", HttpUtil.escapeString(l2SubServiceID.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l3SubServices\\}", HttpUtil.escapeString(l3SubServices.toString().replaceAll("^\\[(.*)\\]$","$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // Fresh parameters receive the context headers, the Content-Type and the body.
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Entered on every call that reaches it, because the body was checked.
        if (postBody != null) {
            try{
                String[] contentTypes = {"application/json"};
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);

                parameters.putHttpContextHeader("Content-Type", contentType);

                // The level-three sub-service object is serialized as the POST body.
                parameters.setRawData(JsonUtil.marshal(postBody));        
            }catch(IOException e){
                // A serialization failure is reported as code 400 before sending.
                throw new ServiceException("bad_param",400);
            }
        }

        // Blocking POST to the level-three collection.
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {

                try
                {
                    // The create reply is parsed into CUDRspID.
                    CUDRspID cudrspid = (CUDRspID) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>() {});
                    return cudrspid; 
                }
                catch(Exception e)
                {
                    throw new ServiceException("bad_param",400);
                }                

            } else {
                // The label createL3SubService goes into the error details.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: createL3SubService"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                
                throw new ServiceException("bad status",response.getStatus(),exceptionArgs);
            }
        }else {
            // Null only when no response object exists.
            return null;
        }
    }

    /**
     * Async form of createL3SubService.
     */
    public void asynccreateL3SubService(String serviceID, String l2SubServices, String l2SubServiceID, String l3SubServices, ServiceReqPara serviceReqPara,RestfulAsyncCallback callback) throws ServiceException {

        // Same five required values, checked in the same order as createL3SubService.
        String path = "/rest/dsoe-management/v1/services/{serviceID}/{l2SubServices}/{l2SubServiceID}/{l3SubServices}";
        Object postBody = serviceReqPara;
        if (serviceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceID' when calling createL3SubService",400);
        }
        if (l2SubServices == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l2SubServices' when calling createL3SubService",400);
        }
        if (l2SubServiceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l2SubServiceID' when calling createL3SubService",400);
        }
        if (l3SubServices == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l3SubServices' when calling createL3SubService",400);
        }
        if (serviceReqPara == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceReqPara' when calling createL3SubService",400);
        }

        // Placeholders are filled as in the blocking form.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l2SubServices\\}", HttpUtil.escapeString(l2SubServices.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l2SubServiceID\\}", HttpUtil.escapeString(l2SubServiceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l3SubServices\\}", HttpUtil.escapeString(l3SubServices.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        if (postBody != null) {
            try{
                String[] contentTypes = {"application/json"};
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);

                parameters.putHttpContextHeader("Content-Type", contentType);

                // Serialization runs before the hand-off, so failures throw to this method's
                // caller.
                parameters.setRawData(JsonUtil.marshal(postBody));        
            }catch(IOException e){
                throw new ServiceException("bad_param", 400);
            }
        }
        // The POST is handed off and the method returns.
        RestClientUtil.invokeAsyncMethod("POST", path, parameters, this.restFull, this.option,callback);
    }


	/**
	 * 该接口用于查询子服务对象
	 * @param String serviceID  服务ID
	 * @param String l2SubServices 二级子服务名称
	 * @param String l2SubServiceID 二级子服务ID
	 * @param String l3SubServices 三级子服务名称
	 * @param String l3SubServiceID 三级子服务ID
	 * @return JsonNode
	 * 
	 */
    public JsonNode getL3SubService(String serviceID, String l2SubServices, String l2SubServiceID, String l3SubServices, String l3SubServiceID) throws ServiceException {

        // Five placeholders address one level-three sub-service, the deepest path in this class.
        String path = "/rest/dsoe-management/v1/services/{serviceID}/{l2SubServices}/{l2SubServiceID}/{l3SubServices}/{l3SubServiceID}";

        // All five path values are required and are checked left to right.
        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling getL3SubService",400);
        }
        if (l2SubServices == null) {
            throw new ServiceException("Missing the required parameter 'l2SubServices' when calling getL3SubService",400);
        }
        if (l2SubServiceID == null) {
            throw new ServiceException("Missing the required parameter 'l2SubServiceID' when calling getL3SubService",400);
        }
        if (l3SubServices == null) {
            throw new ServiceException("Missing the required parameter 'l3SubServices' when calling getL3SubService",400);
        }
        if (l3SubServiceID == null) {
            throw new ServiceException("Missing the required parameter 'l3SubServiceID' when calling getL3SubService",400);
        }

        // Each of the five values is unwrapped and escaped before substitution.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l2SubServices\\}", HttpUtil.escapeString(l2SubServices.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l2SubServiceID\\}", HttpUtil.escapeString(l2SubServiceID.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l3SubServices\\}", HttpUtil.escapeString(l3SubServices.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l3SubServiceID\\}", HttpUtil.escapeString(l3SubServiceID.toString().replaceAll("^\\[(.*)\\]$","$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // Only context headers. There is no body and no query.
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Blocking GET on the single level-three sub-service.
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {

                try
                {
                  // As with getL2SubService, the reply is kept as an untyped JsonNode.
                  JsonNode jsonnode = (JsonNode) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<JsonNode>() {});
                  return jsonnode; 
                }
                catch(Exception e)
                {
                    // A body that is not JSON becomes code 400 "bad_param".
                    throw new ServiceException("bad_param",400);
                }                

            } else {
                // The label getL3SubService goes into the error details.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: getL3SubService"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                
                throw new ServiceException("bad status",response.getStatus(),exceptionArgs);
            }
        }else {
            // Null only when no response object was produced.
            return null;
        }
    }

    /**
     * Async form of getL3SubService. No query parameters are added.
     */
    public void asyncgetL3SubService(String serviceID, String l2SubServices, String l2SubServiceID, String l3SubServices, String l3SubServiceID,RestfulAsyncCallback callback) throws ServiceException {

        // Same five required path values as getL3SubService.
        String path = "/rest/dsoe-management/v1/services/{serviceID}/{l2SubServices}/{l2SubServiceID}/{l3SubServices}/{l3SubServiceID}";

        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling getL3SubService",400);
        }
        if (l2SubServices == null) {
            throw new ServiceException("Missing the required parameter 'l2SubServices' when calling getL3SubService",400);
        }
        if (l2SubServiceID == null) {
            throw new ServiceException("Missing the required parameter 'l2SubServiceID' when calling getL3SubService",400);
        }
        if (l3SubServices == null) {
            throw new ServiceException("Missing the required parameter 'l3SubServices' when calling getL3SubService",400);
        }
        if (l3SubServiceID == null) {
            throw new ServiceException("Missing the required parameter 'l3SubServiceID' when calling getL3SubService",400);
        }

        // The five placeholders are filled in path order.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l2SubServices\\}", HttpUtil.escapeString(l2SubServices.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l2SubServiceID\\}", HttpUtil.escapeString(l2SubServiceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l3SubServices\\}", HttpUtil.escapeString(l3SubServices.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l3SubServiceID\\}", HttpUtil.escapeString(l3SubServiceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // The GET is handed off. No JsonNode is built here.
        RestClientUtil.invokeAsyncMethod("GET", path, parameters, this.restFull, this.option,callback);
    }


	/**
	 * 该接口用于删除子服务对象
	 * 
	 * @param String serviceID 服务ID。
	 * @param String l2SubServices name of sub-service
	 * @param String l2SubServiceID 子服务ID。
	 * @param String l3SubServices 三级子服务名称
	 * @param String l3SubServiceID 三级子服务ID。
	 * @return CUDRspID
	 * 
	 */
    public CUDRspID deleteL3SubService(String serviceID, String l2SubServices, String l2SubServiceID, String l3SubServices, String l3SubServiceID, final String intentProvisonState, final String requestID, final Integer reqTimeout, final String isAutoRollback, final String reqComment, final String preDraftingImplID, final String customizedParam) throws ServiceException {

        // DELETE on one level-three sub-service, taking the same seven optional query values as
        // deleteL2SubService.
        String path = "/rest/dsoe-management/v1/services/{serviceID}/{l2SubServices}/{l2SubServiceID}/{l3SubServices}/{l3SubServiceID}";

        // The five path values are checked before any optional value.
        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling deleteL3SubService",400);
        }
        if (l2SubServices == null) {
            throw new ServiceException("Missing the required parameter 'l2SubServices' when calling deleteL3SubService",400);
        }
        if (l2SubServiceID == null) {
            throw new ServiceException("Missing the required parameter 'l2SubServiceID' when calling deleteL3SubService",400);
        }
        if (l3SubServices == null) {
            throw new ServiceException("Missing the required parameter 'l3SubServices' when calling deleteL3SubService",400);
        }
        if (l3SubServiceID == null) {
            throw new ServiceException("Missing the required parameter 'l3SubServiceID' when calling deleteL3SubService",400);
        }

        // All five placeholders are filled, each value unwrapped and escaped on its own.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l2SubServices\\}", HttpUtil.escapeString(l2SubServices.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l2SubServiceID\\}", HttpUtil.escapeString(l2SubServiceID.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l3SubServices\\}", HttpUtil.escapeString(l3SubServices.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l3SubServiceID\\}", HttpUtil.escapeString(l3SubServiceID.toString().replaceAll("^\\[(.*)\\]$","$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // No body. Context headers are the only header source.
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // The name is sent spelled "intentProvisonState", matching the level-two delete.
        if (intentProvisonState != null) {
            path = RestClientUtil.parameterToString(path, "", "intentProvisonState", intentProvisonState);
        }

        if (requestID != null) {
            path = RestClientUtil.parameterToString(path, "", "requestID", requestID);
        }

        // reqTimeout: 0 is sent, only null is skipped.
        if (reqTimeout != null) {
            path = RestClientUtil.parameterToString(path, "", "reqTimeout", reqTimeout);
        }

        if (isAutoRollback != null) {
            path = RestClientUtil.parameterToString(path, "", "isAutoRollback", isAutoRollback);
        }

        if (reqComment != null) {
            path = RestClientUtil.parameterToString(path, "", "reqComment", reqComment);
        }

        if (preDraftingImplID != null) {
            path = RestClientUtil.parameterToString(path, "", "preDraftingImplID", preDraftingImplID);
        }

        // customizedParam is the last query value added.
        if (customizedParam != null) {
            path = RestClientUtil.parameterToString(path, "", "customizedParam", customizedParam);
        }

        // Blocking DELETE with all non-null options attached.
        RestfulResponse response = RestClientUtil.invokeMethod("DELETE", path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {

                try
                {
                  // The delete reply is parsed into CUDRspID.
                  CUDRspID cudrspid = (CUDRspID) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>() {});
                  return cudrspid; 
                }
                catch(Exception e)
                {
                    throw new ServiceException("bad_param",400);
                }                

            } else {
                // The label deleteL3SubService goes into the error details.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: deleteL3SubService"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                
                throw new ServiceException("bad status",response.getStatus(),exceptionArgs);
            }
        }else {
            // Null only when no response object exists.
            return null;
        }
    }

    /**
     * Async form of deleteL3SubService, with callback last.
     */
    public void asyncdeleteL3SubService(String serviceID, String l2SubServices, String l2SubServiceID, String l3SubServices, String l3SubServiceID, final String intentProvisonState, final String requestID, final Integer reqTimeout, final String isAutoRollback, final String reqComment, final String preDraftingImplID, final String customizedParam,RestfulAsyncCallback callback) throws ServiceException {

        // Validation matches deleteL3SubService: five required path values, then the callback.
        String path = "/rest/dsoe-management/v1/services/{serviceID}/{l2SubServices}/{l2SubServiceID}/{l3SubServices}/{l3SubServiceID}";

        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling deleteL3SubService",400);
        }
        if (l2SubServices == null) {
            throw new ServiceException("Missing the required parameter 'l2SubServices' when calling deleteL3SubService",400);
        }
        if (l2SubServiceID == null) {
            throw new ServiceException("Missing the required parameter 'l2SubServiceID' when calling deleteL3SubService",400);
        }
        if (l3SubServices == null) {
            throw new ServiceException("Missing the required parameter 'l3SubServices' when calling deleteL3SubService",400);
        }
        if (l3SubServiceID == null) {
            throw new ServiceException("Missing the required parameter 'l3SubServiceID' when calling deleteL3SubService",400);
        }

        // The five placeholders are filled as in the blocking form.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l2SubServices\\}", HttpUtil.escapeString(l2SubServices.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l2SubServiceID\\}", HttpUtil.escapeString(l2SubServiceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l3SubServices\\}", HttpUtil.escapeString(l3SubServices.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l3SubServiceID\\}", HttpUtil.escapeString(l3SubServiceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Options are added in the blocking form's order, so both forms send identical URLs.
        if (intentProvisonState != null) {
            path = RestClientUtil.parameterToString(path, "", "intentProvisonState", intentProvisonState);
        }

        if (requestID != null) {
            path = RestClientUtil.parameterToString(path, "", "requestID", requestID);
        }

        if (reqTimeout != null) {
            path = RestClientUtil.parameterToString(path, "", "reqTimeout", reqTimeout);
        }

        if (isAutoRollback != null) {
            path = RestClientUtil.parameterToString(path, "", "isAutoRollback", isAutoRollback);
        }

        if (reqComment != null) {
            path = RestClientUtil.parameterToString(path, "", "reqComment", reqComment);
        }

        if (preDraftingImplID != null) {
            path = RestClientUtil.parameterToString(path, "", "preDraftingImplID", preDraftingImplID);
        }

        if (customizedParam != null) {
            path = RestClientUtil.parameterToString(path, "", "customizedParam", customizedParam);
        }

        // The DELETE is handed off and the outcome goes to the callback.
        RestClientUtil.invokeAsyncMethod("DELETE", path, parameters, this.restFull, this.option,callback);
    }


	/**
	 * 该接口用于更新子服务对象
	 * 
	 * @param String serviceID 服务ID。
	 * @param String l2SubServices name of sub-service
	 * @param String l2SubServiceID 子服务ID。
	 * @param String l3SubServices 三级子服务名称
	 * @param String l3SubServiceID 三级子服务ID。
	 * @param ServiceReqPara serviceReqPara 子服务对象。
	 * @return CUDRspID
	 * 
	 */
    public CUDRspID patchL3SubService(String serviceID, String l2SubServices, String l2SubServiceID, String l3SubServices, String l3SubServiceID, ServiceReqPara serviceReqPara) throws ServiceException {

        // PATCH on one level-three sub-service, with a ServiceReqPara body.
        String path = "/rest/dsoe-management/v1/services/{serviceID}/{l2SubServices}/{l2SubServiceID}/{l3SubServices}/{l3SubServiceID}";
        Object postBody = serviceReqPara;
        // Six required values are checked: the five path parts in path order, then the body.
        if (serviceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceID' when calling patchL3SubService",400);
        }
        if (l2SubServices == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l2SubServices' when calling patchL3SubService",400);
        }
        if (l2SubServiceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l2SubServiceID' when calling patchL3SubService",400);
        }
        if (l3SubServices == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l3SubServices' when calling patchL3SubService",400);
        }
        if (l3SubServiceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l3SubServiceID' when calling patchL3SubService",400);
        }
        if (serviceReqPara == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceReqPara' when calling patchL3SubService",400);
        }

        // The five placeholders are filled only after all required checks pass.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l2SubServices\\}", HttpUtil.escapeString(l2SubServices.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l2SubServiceID\\}", HttpUtil.escapeString(l2SubServiceID.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l3SubServices\\}", HttpUtil.escapeString(l3SubServices.toString().replaceAll("^\\[(.*)\\]$","$1")));
        path = path.replaceAll("\\{l3SubServiceID\\}", HttpUtil.escapeString(l3SubServiceID.toString().replaceAll("^\\[(.*)\\]$","$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Entered on every call that reaches it, since the body is non-null.
        if (postBody != null) {
            try{
                String[] contentTypes = {"application/json"};
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);

                parameters.putHttpContextHeader("Content-Type", contentType);

                // The whole object is serialized as the PATCH body.
                parameters.setRawData(JsonUtil.marshal(postBody));        
            }catch(IOException e){
                // A marshal failure aborts the call with code 400 before sending.
                throw new ServiceException("bad_param",400);
            }
        }

        // Blocking PATCH on the deepest sub-service path.
        RestfulResponse response = RestClientUtil.invokeMethod("PATCH", path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {

                try
                {
                    // The reply is parsed into CUDRspID.
                    CUDRspID cudrspid = (CUDRspID) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>() {});
                    return cudrspid; 
                }
                catch(Exception e)
                {
                    throw new ServiceException("bad_param",400);
                }                

            } else {
                // The label patchL3SubService goes into the error details.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: patchL3SubService"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                
                throw new ServiceException("bad status",response.getStatus(),exceptionArgs);
            }
        }else {
            // Null only when no response object was returned.
            return null;
        }
    }

    /**
     * Async form of patchL3SubService.
     */
    public void asyncpatchL3SubService(String serviceID, String l2SubServices, String l2SubServiceID, String l3SubServices, String l3SubServiceID, ServiceReqPara serviceReqPara,RestfulAsyncCallback callback) throws ServiceException {

        // Same six required values and the same order of checks as patchL3SubService.
        String path = "/rest/dsoe-management/v1/services/{serviceID}/{l2SubServices}/{l2SubServiceID}/{l3SubServices}/{l3SubServiceID}";
        Object postBody = serviceReqPara;
        if (serviceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceID' when calling patchL3SubService",400);
        }
        if (l2SubServices == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l2SubServices' when calling patchL3SubService",400);
        }
        if (l2SubServiceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l2SubServiceID' when calling patchL3SubService",400);
        }
        if (l3SubServices == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l3SubServices' when calling patchL3SubService",400);
        }
        if (l3SubServiceID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'l3SubServiceID' when calling patchL3SubService",400);
        }
        if (serviceReqPara == null) {
            throw new ServiceException(
                    "Missing the required parameter 'serviceReqPara' when calling patchL3SubService",400);
        }

        // Placeholders are filled as in the blocking form.
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l2SubServices\\}", HttpUtil.escapeString(l2SubServices.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l2SubServiceID\\}", HttpUtil.escapeString(l2SubServiceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l3SubServices\\}", HttpUtil.escapeString(l3SubServices.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        path = path.replaceAll("\\{l3SubServiceID\\}", HttpUtil.escapeString(l3SubServiceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        if (postBody != null) {
            try{
                String[] contentTypes = {"application/json"};
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);

                parameters.putHttpContextHeader("Content-Type", contentType);

                // Serialization happens before the hand-off, so its failures throw here.
                parameters.setRawData(JsonUtil.marshal(postBody));        
            }catch(IOException e){
                throw new ServiceException("bad_param", 400);
            }
        }
        // The PATCH is handed off and the method returns.
        RestClientUtil.invokeAsyncMethod("PATCH", path, parameters, this.restFull, this.option,callback);
    }


    /**
     * Returns the field itself, not a copy, so entries put into the returned map are attached to
     * every later request on this object.
     */
    public Map<String ,String > getContextHeader() {
        return contextHeader;
    }

    /**
     * Replaces the whole header map used by later requests. A null argument makes the next request
     * fail at its isEmpty check, so pass an empty map to send no context headers.
     */
    public void setContextHeader(Map<String ,String > contextHeader){
        this.contextHeader = contextHeader;
    }

    /**
     * Returns the options currently passed to the invokers, or null if none were set.
     */
    public RestfulOptions getOption() {
        return option;
    }

    /**
     * Takes effect for requests started after this call. Requests already handed off keep the
     * options they were built with.
     */
    public void setOption(RestfulOptions option) {
        this.option = option;
    }
}
