/*
 * Wraps the service-orchestration REST endpoints for listing sub-service implementation nodes and
 * for listing, creating, reading, replacing, patching and deleting services. Each operation has a
 * blocking form that returns a parsed model and an async form that hands the same request to a
 * callback. Every method follows one path: check required arguments, build the URL from a fixed
 * base plus an escaped service ID and optional query values, attach the shared context headers
 * and, for writes, a JSON body, then send through RestClientUtil with the cached Restful client
 * and the shared RestfulOptions. Blocking forms map 2xx bodies to models and other statuses to
 * ServiceException.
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
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.BatchSubServiceImplQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds three pieces of state shared by all calls: the Restful client, the options and the header
 * map. Calls set restFull lazily, so one instance keeps reusing the first client it obtains.
 */
public class ServiceApiResource {


    /**
     * Passed unchanged to every RestClientUtil invocation. It stays null unless setOption is
     * called, and it is read at send time, so a change affects only later requests.
     */
    private RestfulOptions option = null;

    /**
     * Headers applied to each request. It starts empty with capacity 1, and while it is empty no
     * header map is set on the parameters. This map reference is what gets passed to
     * RestfulParametes, so entries added through the map returned by getContextHeader change what
     * later requests pass.
     */
    private Map<String, String> contextHeader = new HashMap<String, String>(1);

    /**
     * Client used for sending. It is null until injected by the one-argument constructor or
     * created from RestfulFactory on the first request, after which every method reuses it.
     */
    private Restful restFull = null;

    /**
     * Leaves restFull null, so the first request fetches the instance from RestfulFactory.
     */
    public ServiceApiResource() {

    }

    /**
     * Uses the given Restful for all requests. Passing null behaves like the no-argument
     * constructor, because each method checks for null before sending.
     */
    public ServiceApiResource(Restful restFullout) {
        this.restFull = restFullout;

    }



    /**
     * Blocking GET of the implementation-node list. nodeType is required; filter, limit, offset,
     * sort, sortType and needCount are optional, and each non-null one is folded into the path in
     * that order by RestClientUtil.parameterToString. Returns the body parsed as
     * BatchSubServiceImplQueryResult for a 2xx status and null if no response object comes back.
     * It throws ServiceException for other statuses or an unreadable body.
     */
    public BatchSubServiceImplQueryResult getSubServiceImpls(String nodeType, String filter, Integer limit,
                                                             Integer offset, String sort, String sortType, Boolean needCount) throws ServiceException {

        // verify the required parameter 'nodeType' is set
        if (nodeType == null) {
            // Checked before any client or path work, so a missing nodeType fails with status 400
            // without sending anything.
            throw new ServiceException("Missing the required parameter 'nodeType' when calling getSubServiceImpls", 400);
        }

        // create path and map variables
        String path = "/rest/v1/intent/service-orchestration/service-implementation-nodes";

        // Lazy creation writes the field, so this instance keeps the factory client for all later
        // calls, blocking and async alike.
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        // Fresh parameters per call, so the body, Content-Type and headers from one request never
        // carry over to the next.
        RestfulParametes parameters = new RestfulParametes();

        // Headers are attached only when the shared map has entries.
        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }


        // Each optional value is added only when non-null, and parameterToString returns the new
        // path that the next step builds on, so the order of these calls is the order the values
        // are applied. With limit 10, offset 0 and the rest null, only nodeType, limit and offset
        // reach the path.
        if (nodeType != null)
            path = RestClientUtil.parameterToString(path, "", "nodeType", nodeType);
        if (filter != null)
            path = RestClientUtil.parameterToString(path, "", "filter", filter);
        if (limit != null)
            path = RestClientUtil.parameterToString(path, "", "limit", limit);
        if (offset != null)
            path = RestClientUtil.parameterToString(path, "", "offset", offset);
        if (sort != null)
            path = RestClientUtil.parameterToString(path, "", "sort", sort);
        if (sortType != null)
            path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        if (needCount != null)
            path = RestClientUtil.parameterToString(path, "", "needCount", needCount);


        // Sends synchronously with the cached client and the shared options. The response is
        // checked for null next because this method maps that case to a null result.
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, restFull, option);

        if (response != null) {

            // Integer division keeps only the hundreds digit: 200 and 204 give 2 and count as
            // success, while 404 gives 4 and 304 gives 3, and both go to the error branch.
            if (response.getStatus() / 100 == 2) {
                try {
                    // The TypeReference fixes the target type for JsonUtil, and the cast matches
                    // it.
                    return (BatchSubServiceImplQueryResult) JsonUtil.unMarshal(response.getResponseContent(),
                            new TypeReference<BatchSubServiceImplQueryResult>() {});
                }
                catch (Exception ex) {
                    // Any parse failure is reported as status 400 with 'bad_param'; the caught
                    // exception is not attached.
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                // For non-2xx replies the real HTTP status is kept, the description names the
                // operation and the raw response body goes into the detail arguments, so callers
                // can read the server's message.
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[] {"Exception Module: getSubServiceImpls"});
                args.setDetailArgs(new String[] {response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        } else {
            // A null response yields null rather than an exception, so callers must check the
            // result.
            return null;
        }
    }


    /**
     * Async twin of getSubServiceImpls, with the same validation and identical path building. The
     * request goes to invokeAsyncMethod with the callback, and nothing is parsed or returned here.
     * Validation errors are still thrown synchronously to the caller.
     */
    public void asyncgetSubServiceImpls(String nodeType, String filter, Integer limit, Integer offset, String sort,
                                        String sortType, Boolean needCount, RestfulAsyncCallback callback)
            throws ServiceException {

        // verify the required parameter 'nodeType' is set
        if (nodeType == null) {
            // The message names the blocking method, so the same text appears for both forms.
            throw new ServiceException("Missing the required parameter 'nodeType' when calling getSubServiceImpls", 400);
        }

        // create path and map variables
        String path = "/rest/v1/intent/service-orchestration/service-implementation-nodes";

        // Shares the lazily created client field with the blocking methods.
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        if (nodeType != null)
            path = RestClientUtil.parameterToString(path, "", "nodeType", nodeType);
        if (filter != null)
            path = RestClientUtil.parameterToString(path, "", "filter", filter);
        if (limit != null)
            path = RestClientUtil.parameterToString(path, "", "limit", limit);
        if (offset != null)
            path = RestClientUtil.parameterToString(path, "", "offset", offset);
        if (sort != null)
            path = RestClientUtil.parameterToString(path, "", "sort", sort);
        if (sortType != null)
            path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        if (needCount != null)
            path = RestClientUtil.parameterToString(path, "", "needCount", needCount);


        // Status handling and parsing are not done in this method; whatever reply arrives is for
        // the callback to interpret.
        RestClientUtil.invokeAsyncMethod("GET", path, parameters, restFull, option, callback);
    }




    /**
     * Blocking GET of the service list. Unlike the node query, no argument is required: with all
     * seven null, the bare services path is sent. Non-null values are applied in the order limit,
     * offset, sort, sortType, serviceType, serviceTypeVersion, filter, and a 2xx body is parsed as
     * BatchQueryResult.
     */
    public BatchQueryResult getServiceList(Integer limit, Integer offset, String sort, String sortType,
                                           String serviceType, String serviceTypeVersion, String filter) throws ServiceException {

        // create path and map variables
        String path = "/rest/v1/intent/service-orchestration/services";

        // Same lazy client setup as the other methods; the field persists across calls.
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }


        // Paging and sorting go first and filter last. Reordering these calls changes the order in
        // which parameterToString sees them.
        if (limit != null)
            path = RestClientUtil.parameterToString(path, "", "limit", limit);
        if (offset != null)
            path = RestClientUtil.parameterToString(path, "", "offset", offset);
        if (sort != null)
            path = RestClientUtil.parameterToString(path, "", "sort", sort);
        if (sortType != null)
            path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        if (serviceType != null)
            path = RestClientUtil.parameterToString(path, "", "serviceType", serviceType);
        if (serviceTypeVersion != null)
            path = RestClientUtil.parameterToString(path, "", "serviceTypeVersion", serviceTypeVersion);
        if (filter != null)
            path = RestClientUtil.parameterToString(path, "", "filter", filter);


        // GET on the same base path that createService POSTs to; only the HTTP method
        // distinguishes listing from creation.
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, restFull, option);

        if (response != null) {

            // Same 2xx check as in getSubServiceImpls: for example, 206 / 100 is 2, so a 206 is
            // parsed like a 200.
            if (response.getStatus() / 100 == 2) {
                try {
                    return (BatchQueryResult) JsonUtil.unMarshal(response.getResponseContent(),
                            new TypeReference<BatchQueryResult>() {});
                }
                catch (Exception ex) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                // The error detail carries the raw body and the real status, and the description
                // names getServiceList.
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[] {"Exception Module: getServiceList"});
                args.setDetailArgs(new String[] {response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        } else {
            // No response object means a null list result, not an empty one.
            return null;
        }
    }


    /**
     * Async service-list query with the same optional values and order; the callback receives the
     * outcome.
     */
    public void asyncgetServiceList(Integer limit, Integer offset, String sort, String sortType, String serviceType,
                                    String serviceTypeVersion, String filter, RestfulAsyncCallback callback) throws ServiceException {

        // create path and map variables
        String path = "/rest/v1/intent/service-orchestration/services";

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }


        if (limit != null)
            path = RestClientUtil.parameterToString(path, "", "limit", limit);
        if (offset != null)
            path = RestClientUtil.parameterToString(path, "", "offset", offset);
        if (sort != null)
            path = RestClientUtil.parameterToString(path, "", "sort", sort);
        if (sortType != null)
            path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        if (serviceType != null)
            path = RestClientUtil.parameterToString(path, "", "serviceType", serviceType);
        if (serviceTypeVersion != null)
            path = RestClientUtil.parameterToString(path, "", "serviceTypeVersion", serviceTypeVersion);
        if (filter != null)
            path = RestClientUtil.parameterToString(path, "", "filter", filter);


        // No status check or parsing happens in this method, unlike getServiceList.
        RestClientUtil.invokeAsyncMethod("GET", path, parameters, restFull, option, callback);
    }




    /**
     * Blocking POST that creates a service from serviceReqPara, sent as a JSON body. It returns
     * the CUDRspID parsed from a 2xx reply.
     */
    public CUDRspID createService(ServiceReqPara serviceReqPara) throws ServiceException {
        // Held as Object because it is handed to JsonUtil.marshal as a generic body.
        Object postBody = serviceReqPara;

        // verify the required parameter 'serviceReqPara' is set
        if (serviceReqPara == null) {
            // A null request fails with 400 before any network work.
            throw new ServiceException("Missing the required parameter 'serviceReqPara' when calling createService", 400);
        }

        // create path and map variables
        String path = "/rest/v1/intent/service-orchestration/services";

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }


        // Content-Type and raw body are set together, so a request with a body always declares its
        // media type.
        if (postBody != null) {
            try {
                String[] accepts = {
                        "application/json"};
                // Chosen from a list whose only entry is application/json.
                String contentType = HttpUtil.selectHeaderContentType(accepts);
                parameters.putHttpContextHeader("Content-Type", contentType);
                // Serialization happens before sending. An IOException here becomes a 400
                // 'bad_param' and the request is never sent.
                parameters.setRawData(JsonUtil.marshal(postBody));
            }
            catch (IOException e) {
                throw new ServiceException("bad_param", 400);
            }
        }

        // POST to the collection path; the body and Content-Type travel in parameters.
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, restFull, option);

        if (response != null) {

            // A 2xx reply such as 201 gives 201 / 100 = 2 and is parsed as CUDRspID.
            if (response.getStatus() / 100 == 2) {
                try {
                    return (CUDRspID) JsonUtil.unMarshal(response.getResponseContent(),
                            new TypeReference<CUDRspID>() {});
                }
                catch (Exception ex) {
                    // A reply that cannot be read as CUDRspID is reported as 400 'bad_param'.
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                // Non-2xx replies keep their status and body in the exception, tagged
                // createService.
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[] {"Exception Module: createService"});
                args.setDetailArgs(new String[] {response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        } else {
            // Returns null when no response object is returned.
            return null;
        }
    }


    /**
     * Async create. Validation, the JSON body and Content-Type are prepared exactly as in
     * createService before handing off to the callback.
     */
    public void asynccreateService(ServiceReqPara serviceReqPara, RestfulAsyncCallback callback) throws ServiceException {
        Object postBody = serviceReqPara;

        // verify the required parameter 'serviceReqPara' is set
        if (serviceReqPara == null) {
            throw new ServiceException("Missing the required parameter 'serviceReqPara' when calling createService", 400);
        }

        // create path and map variables
        String path = "/rest/v1/intent/service-orchestration/services";

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }


        if (postBody != null) {
            try {
                String[] accepts = {
                        "application/json"};
                String contentType = HttpUtil.selectHeaderContentType(accepts);
                parameters.putHttpContextHeader("Content-Type", contentType);
                parameters.setRawData(JsonUtil.marshal(postBody));
            }
            catch (IOException e) {
                throw new ServiceException("bad_param", 400);
            }
        }

        // Serialization errors were already thrown above, so only a fully built request reaches
        // here.
        RestClientUtil.invokeAsyncMethod("POST", path, parameters, restFull, option, callback);
    }




    /**
     * Blocking GET of one service. The template's {serviceID} is replaced after one pair of
     * enclosing square brackets is stripped and the value goes through HttpUtil.escapeString. For
     * example, '[svc-1]' becomes 'svc-1', giving .../services/svc-1, while '[a][b]' loses only its
     * outer pair to become 'a][b', because the greedy group spans the middle; an ID without
     * brackets is unchanged. isSimple is optional, and a 2xx body is parsed as ServiceInformation.
     */
    public ServiceInformation getService(String serviceID, String isSimple) throws ServiceException {

        // verify the required parameter 'serviceID' is set
        if (serviceID == null) {
            // The null check guards the toString call in the path building that follows.
            throw new ServiceException("Missing the required parameter 'serviceID' when calling getService", 400);
        }

        // create path and map variables
        String path = "/rest/v1/intent/service-orchestration/services/{serviceID}".replaceAll("\\{" + "serviceID" + "\\}",
                HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }




        // isSimple is the only optional value and is added only when non-null.
        if (isSimple != null)
            path = RestClientUtil.parameterToString(path, "", "isSimple", isSimple);

        // GET on the single-service path built above.
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, restFull, option);

        if (response != null) {

            if (response.getStatus() / 100 == 2) {
                try {
                    // Parsed into ServiceInformation, unlike the write operations, which return
                    // CUDRspID.
                    return (ServiceInformation) JsonUtil.unMarshal(response.getResponseContent(),
                            new TypeReference<ServiceInformation>() {});
                }
                catch (Exception ex) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[] {"Exception Module: getService"});
                args.setDetailArgs(new String[] {response.getResponseContent()});
                // Status and body from the server are preserved, tagged getService.
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        } else {
            return null;
        }
    }


    /**
     * Async form of getService, with the same bracket handling.
     */
    public void asyncgetService(String serviceID, String isSimple, RestfulAsyncCallback callback)
            throws ServiceException {

        // verify the required parameter 'serviceID' is set
        if (serviceID == null) {
            // Thrown before the path is built, since the bracket stripping calls toString on
            // serviceID.
            throw new ServiceException("Missing the required parameter 'serviceID' when calling getService", 400);
        }

        // create path and map variables
        String path = "/rest/v1/intent/service-orchestration/services/{serviceID}".replaceAll("\\{" + "serviceID" + "\\}",
                HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        // The client field is shared, so whichever form runs first decides whether the factory is
        // consulted.
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }




        if (isSimple != null)
            path = RestClientUtil.parameterToString(path, "", "isSimple", isSimple);

        // Same single-service GET as getService, delivered through the callback with no parsing
        // here.
        RestClientUtil.invokeAsyncMethod("GET", path, parameters, restFull, option, callback);
    }




    /**
     * Blocking PUT that replaces a service. Both the ID and the request are required; the ID goes
     * into the path the same way as in getService, the request becomes the JSON body, and a 2xx
     * reply is parsed as CUDRspID.
     */
    public CUDRspID putUpdateService(String serviceID, ServiceReqPara serviceReqPara) throws ServiceException {
        Object postBody = serviceReqPara;

        // verify the required parameter 'serviceID' is set
        if (serviceID == null) {
            // The ID is checked first, so when both arguments are null the message names
            // serviceID.
            throw new ServiceException("Missing the required parameter 'serviceID' when calling putUpdateService", 400);
        }

        // verify the required parameter 'serviceReqPara' is set
        if (serviceReqPara == null) {
            // A request body is required for PUT; without it no request is built.
            throw new ServiceException("Missing the required parameter 'serviceReqPara' when calling putUpdateService", 400);
        }

        // create path and map variables
        String path = "/rest/v1/intent/service-orchestration/services/{serviceID}".replaceAll("\\{" + "serviceID" + "\\}",
                HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }


        // Body and Content-Type are set as in createService.
        if (postBody != null) {
            try {
                String[] accepts = {
                        "application/json"};
                String contentType = HttpUtil.selectHeaderContentType(accepts);
                parameters.putHttpContextHeader("Content-Type", contentType);
                parameters.setRawData(JsonUtil.marshal(postBody));
            }
            catch (IOException e) {
                throw new ServiceException("bad_param", 400);
            }
        }

        // PUT to the single-service path; compare patchUpdateService, which sends the same body
        // with PATCH.
        RestfulResponse response = RestClientUtil.invokeMethod("PUT", path, parameters, restFull, option);

        if (response != null) {

            if (response.getStatus() / 100 == 2) {
                try {
                    return (CUDRspID) JsonUtil.unMarshal(response.getResponseContent(),
                            new TypeReference<CUDRspID>() {});
                }
                catch (Exception ex) {
                    // Unreadable replies surface as 400 'bad_param'.
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[] {"Exception Module: putUpdateService"});
                args.setDetailArgs(new String[] {response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        } else {
            // Returns null when no response object is returned.
            return null;
        }
    }


    /**
     * Async form of putUpdateService, with the same bracket handling.
     */
    public void asyncputUpdateService(String serviceID, ServiceReqPara serviceReqPara, RestfulAsyncCallback callback)
            throws ServiceException {
        // Same argument order and checks as putUpdateService.
        Object postBody = serviceReqPara;

        // verify the required parameter 'serviceID' is set
        if (serviceID == null) {
            // serviceID is checked before serviceReqPara, matching the blocking form's message
            // order.
            throw new ServiceException("Missing the required parameter 'serviceID' when calling putUpdateService", 400);
        }

        // verify the required parameter 'serviceReqPara' is set
        if (serviceReqPara == null) {
            throw new ServiceException("Missing the required parameter 'serviceReqPara' when calling putUpdateService", 400);
        }

        // create path and map variables
        String path = "/rest/v1/intent/service-orchestration/services/{serviceID}".replaceAll("\\{" + "serviceID" + "\\}",
                HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }


        if (postBody != null) {
            try {
                String[] accepts = {
                        "application/json"};
                String contentType = HttpUtil.selectHeaderContentType(accepts);
                parameters.putHttpContextHeader("Content-Type", contentType);
                parameters.setRawData(JsonUtil.marshal(postBody));
            }
            catch (IOException e) {
                throw new ServiceException("bad_param", 400);
            }
        }

        // PUT handed to invokeAsyncMethod; the callback receives the reply.
        RestClientUtil.invokeAsyncMethod("PUT", path, parameters, restFull, option, callback);
    }




    /**
     * Blocking DELETE of one service. The ID goes into the path as in getService, and the optional
     * customizedParam is applied through parameterToString. No body is sent, and a 2xx reply is
     * parsed as CUDRspID.
     */
    public CUDRspID deleteService(String serviceID, String customizedParam) throws ServiceException {

        // verify the required parameter 'serviceID' is set
        if (serviceID == null) {
            // Required because the path building calls toString on the ID.
            throw new ServiceException("Missing the required parameter 'serviceID' when calling deleteService", 400);
        }

        // create path and map variables
        String path = "/rest/v1/intent/service-orchestration/services/{serviceID}".replaceAll("\\{" + "serviceID" + "\\}",
                HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }




        // customizedParam is applied only when non-null; otherwise the bare service path is sent.
        if (customizedParam != null)
            path = RestClientUtil.parameterToString(path, "", "customizedParam", customizedParam);

        // DELETE carries no Content-Type or raw data, since no body is prepared.
        RestfulResponse response = RestClientUtil.invokeMethod("DELETE", path, parameters, restFull, option);

        if (response != null) {

            if (response.getStatus() / 100 == 2) {
                try {
                    return (CUDRspID) JsonUtil.unMarshal(response.getResponseContent(),
                            new TypeReference<CUDRspID>() {});
                }
                catch (Exception ex) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[] {"Exception Module: deleteService"});
                args.setDetailArgs(new String[] {response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        } else {
            // Returns null when no response object comes back.
            return null;
        }
    }


    /**
     * Async form of deleteService, with the same bracket handling.
     */
    public void asyncdeleteService(String serviceID, String customizedParam, RestfulAsyncCallback callback)
            throws ServiceException {

        // verify the required parameter 'serviceID' is set
        if (serviceID == null) {
            // Same ID rule as deleteService, thrown before any request is built.
            throw new ServiceException("Missing the required parameter 'serviceID' when calling deleteService", 400);
        }

        // create path and map variables
        String path = "/rest/v1/intent/service-orchestration/services/{serviceID}".replaceAll("\\{" + "serviceID" + "\\}",
                HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }




        // Optional value handled exactly as in deleteService.
        if (customizedParam != null)
            path = RestClientUtil.parameterToString(path, "", "customizedParam", customizedParam);

        // Async DELETE; the outcome goes to the callback.
        RestClientUtil.invokeAsyncMethod("DELETE", path, parameters, restFull, option, callback);
    }




    /**
     * Blocking PATCH, identical to putUpdateService except for the HTTP method and the operation
     * name in error details.
     */
    public CUDRspID patchUpdateService(String serviceID, ServiceReqPara serviceReqPara) throws ServiceException {
        Object postBody = serviceReqPara;

        // verify the required parameter 'serviceID' is set
        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling patchUpdateService", 400);
        }

        // verify the required parameter 'serviceReqPara' is set
        if (serviceReqPara == null) {
            // Both values are required even for a partial update, since the request object is
            // always serialized as the body.
            throw new ServiceException("Missing the required parameter 'serviceReqPara' when calling patchUpdateService", 400);
        }

        // create path and map variables
        String path = "/rest/v1/intent/service-orchestration/services/{serviceID}".replaceAll("\\{" + "serviceID" + "\\}",
                HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }


        if (postBody != null) {
            try {
                String[] accepts = {
                        "application/json"};
                String contentType = HttpUtil.selectHeaderContentType(accepts);
                parameters.putHttpContextHeader("Content-Type", contentType);
                parameters.setRawData(JsonUtil.marshal(postBody));
            }
            catch (IOException e) {
                throw new ServiceException("bad_param", 400);
            }
        }

        // PATCH to the single-service path with the full serialized request.
        RestfulResponse response = RestClientUtil.invokeMethod("PATCH", path, parameters, restFull, option);

        if (response != null) {

            if (response.getStatus() / 100 == 2) {
                try {
                    return (CUDRspID) JsonUtil.unMarshal(response.getResponseContent(),
                            new TypeReference<CUDRspID>() {});
                }
                catch (Exception ex) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[] {"Exception Module: patchUpdateService"});
                args.setDetailArgs(new String[] {response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        } else {
            return null;
        }
    }


    /**
     * Async form of patchUpdateService, with the same bracket handling.
     */
    public void asyncpatchUpdateService(String serviceID, ServiceReqPara serviceReqPara, RestfulAsyncCallback callback)
            throws ServiceException {
        // Async PATCH with the same two required arguments as patchUpdateService.
        Object postBody = serviceReqPara;

        // verify the required parameter 'serviceID' is set
        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling patchUpdateService", 400);
        }

        // verify the required parameter 'serviceReqPara' is set
        if (serviceReqPara == null) {
            // Checked after the ID, matching the blocking form.
            throw new ServiceException("Missing the required parameter 'serviceReqPara' when calling patchUpdateService", 400);
        }

        // create path and map variables
        String path = "/rest/v1/intent/service-orchestration/services/{serviceID}".replaceAll("\\{" + "serviceID" + "\\}",
                HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }


        if (postBody != null) {
            try {
                String[] accepts = {
                        "application/json"};
                String contentType = HttpUtil.selectHeaderContentType(accepts);
                parameters.putHttpContextHeader("Content-Type", contentType);
                parameters.setRawData(JsonUtil.marshal(postBody));
            }
            catch (IOException e) {
                throw new ServiceException("bad_param", 400);
            }
        }

        // PATCH handed to invokeAsyncMethod with the shared options and the callback.
        RestClientUtil.invokeAsyncMethod("PATCH", path, parameters, restFull, option, callback);
    }



    /**
     * @return Returns the contextHeader.
     */

    public Map<String, String> getContextHeader() {
        // Returns the live map, not a copy, so entries put into it are sent on later requests.
        return contextHeader;
    }

    /**
     * @param contextHeader The contextHeader to set.
     */

    public void setContextHeader(Map<String, String> contextHeader) {
        // Replaces the map read by every later call. It must not be null, because each request
        // calls isEmpty on it; an empty map means no headers are attached.
        this.contextHeader = contextHeader;
    }






    /**
     * @return Returns the option.
     */

    public RestfulOptions getOption() {
        // Returns the options used for every send, which are null by default.
        return option;
    }

    /**
     * @param option The option to set.
     */

    public void setOption(RestfulOptions option) {
        // Takes effect from the next request onward, since each method reads the field when it
        // sends.
        this.option = option;
    }





}
