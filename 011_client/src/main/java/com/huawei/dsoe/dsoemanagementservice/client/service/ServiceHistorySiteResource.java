/*
 * Calls the service-history REST endpoints to list a service's history, roll a service back to a
 * history entry, or fetch the details of one request, each in a blocking form and an async form.
 * Each request method first checks its required arguments and builds the path by putting escaped
 * ids into a URI template. It then creates the shared Restful client if none was injected, copies
 * the context headers into fresh request parameters and hands off to RestClientUtil. Blocking
 * forms turn a 2xx body into the result type and any other status into ServiceException; async
 * forms pass the callback on and return nothing. The option and contextHeader set through the
 * setters apply to every later call on the instance.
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
import com.huawei.dsoe.dsoemanagementservice.model.BriefServiceHistory;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.client.model.HisRollbackReq;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceHistorySiteResource {

    /**
     * Request options handed unchanged to every RestClientUtil call; null until setOption is
     * called.
     */
    private RestfulOptions option = null;
    /**
     * Headers sent with each request. They are attached only when the map is non-empty, so the
     * initial empty map adds none; setContextHeader replaces the whole map.
     */
    private Map<String, String> contextHeader = new HashMap<String, String>(1);
    /**
     * Client used for all calls. It is either injected through the constructor or created on the
     * first request and then kept, so later calls reuse the same instance.
     */
    private Restful restFull = null;

    /**
     * 构造方法
     */
    public ServiceHistorySiteResource() {
    }

    /**
     * 构造方法
     *
     * @param restFullout
     */
    public ServiceHistorySiteResource(Restful restFullout) {
        // A null argument is accepted here: the first request then creates a client through
        // RestfulFactory.
        this.restFull = restFullout;
    }

    /**
     * 查询业务开通历史信息
     *
     * @param serviceID 业务订单唯一标识
     * @return List<BriefServiceHistory>
     * @throws ServiceException
     */
    public List<BriefServiceHistory> getServiceHistory(String serviceID) throws ServiceException {

        // 校验必填字段
        if (serviceID == null) {
            // A null id is rejected with status 400 before any client is created or request sent.
            throw new ServiceException("Missing the required parameter 'serviceID' when calling getServiceHistory", 400);
        }

        // create path and map variables
        String path = "/rest/openapi/dsoe-management/v1/service-history/{serviceID}".replaceAll("\\{" + "serviceID" + "\\}",
                HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        // 如果外部没有实例化，则内部生成实例
        if (this.restFull == null) {
            // By now path holds the escaped id with one enclosing pair of square brackets removed:
            // "[42]" yields "42", while "[4]2" stays whole because the pattern needs brackets at
            // both ends.
            this.restFull = RestfulFactory.getRestInstance();
        }

        // create parametes object
        com.huawei.bsp.roa.util.restclient.RestfulParametes parameters = new com.huawei.bsp.roa.util.restclient.RestfulParametes();
        // Parameters are fresh for each call, and headers are copied in only when present. A null
        // contextHeader from setContextHeader makes this check throw NullPointerException.
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        String method = "GET";
        // Blocking call; the response RestClientUtil returns may be null, which is handled below.
        RestfulResponse response = RestClientUtil.invokeMethod(method, path, parameters, this.restFull, this.option);

        if (response != null) {
            // Integer division groups statuses by their first digit: 200 and 204 give 2 and count
            // as success, while 404 gives 4 and goes to the error branch.
            if (response.getStatus() / 100 == 2) {
                try {
                    // The body is read as a JSON array of BriefServiceHistory; the anonymous
                    // TypeReference keeps the list's element type for the parser.
                    return JsonUtil.unMarshal(response.getResponseContent(),
                            new TypeReference<List<BriefServiceHistory>>(){});
                } catch (Exception e) {
                    // A 2xx body that cannot be parsed is reported as 400 bad_param, so a 400 here
                    // does not mean the server rejected the request.
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                // The error details carry the method name as description and the raw response body
                // as detail for the caller.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: getServiceHistory"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                // Unlike the parse failure above, this exception carries the server's own status
                // code.
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        } else {
            // A missing response yields null rather than an exception, so callers must check for
            // it.
            return null;
        }
    }

    /**
     * Async version of getServiceHistory
     *
     * @param serviceID 业务订单唯一标识
     * @param callback  the callback
     * @throws ServiceException
     */

    public void asyncgetServiceHistory(String serviceID, final RestfulAsyncCallback callback) throws ServiceException {

        // 校验必填字段
        if (serviceID == null) {
            // Thrown synchronously before anything is sent, and the message names the blocking
            // method. As in the blocking call, the id below loses enclosing brackets.
            throw new ServiceException("Missing the required parameter 'serviceID' when calling getServiceHistory", 400);
        }

        // create path and map variables
        String path = "/rest/openapi/dsoe-management/v1/service-history/{serviceID}".replaceAll("\\{" + "serviceID" + "\\}",
                HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        // 如果外部没有实例化，则内部生成实例
        if (this.restFull == null) {
            // The async form shares the lazily created client with the blocking methods of this
            // instance.
            this.restFull = RestfulFactory.getRestInstance();
        }

        // create parametes object
        com.huawei.bsp.roa.util.restclient.RestfulParametes parameters = new com.huawei.bsp.roa.util.restclient.RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        String method = "GET";
        // Returns at once; the result or failure reaches the callback, so none of the blocking
        // form's status handling runs here.
        RestClientUtil.invokeAsyncMethod(method, path, parameters, this.restFull, this.option, callback);
    }

    /**
     * 业务回退
     *
     * @param serviceID
     * @param hisRollbackReq
     * @return CUDRspID
     * @throws ServiceException
     */
    public CUDRspID rollback2History(String serviceID, HisRollbackReq hisRollbackReq) throws ServiceException {

        // 校验必填字段
        if (serviceID == null) {
            // Both the id and the request body are required; either one missing fails with 400
            // before anything is sent.
            throw new ServiceException("Missing the required parameter 'serviceID' when calling rollback2History", 400);
        }

        // 校验必填字段
        if (hisRollbackReq == null) {
            throw new ServiceException("Missing the required parameter 'hisRollbackReq' when calling rollback2History", 400);
        }

        // hisRollbackReq is non-null past the checks above, so postBody is too.
        Object postBody = hisRollbackReq;

        // create path and map variables
        String path = "/rest/openapi/dsoe-management/v1/service-history/{serviceID}/rollback".replaceAll("\\{" + "serviceID" + "\\}",
                HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        // 如果外部没有实例化，则内部生成实例
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // create parametes object
        com.huawei.bsp.roa.util.restclient.RestfulParametes parameters = new com.huawei.bsp.roa.util.restclient.RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        String method = "POST";
        // Because postBody cannot be null here, the JSON body and Content-Type header are set on
        // every rollback request.
        if (postBody != null) {
            // create HTTP headers
            try {
                String[] contentTypes = {"application/json"};
                // The header value comes from HttpUtil.selectHeaderContentType, given
                // application/json as the only choice.
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);
                parameters.putHttpContextHeader("Content-Type", contentType);
                // The request object is serialized to JSON and sent as the raw POST body.
                parameters.setRawData(JsonUtil.marshal(postBody));
            } catch (IOException e) {
                // A serialization failure stops the call before anything is sent and is reported
                // as 400 bad_param.
                throw new ServiceException("bad_param", 400);
            }
        }

        // Sent as POST to the rollback sub-path of the history resource.
        RestfulResponse response = RestClientUtil.invokeMethod(method, path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {
                try {
                    // The reply is parsed into a single CUDRspID.
                    return JsonUtil.unMarshal(response.getResponseContent(),
                            new TypeReference<CUDRspID>() {
                            });
                } catch (Exception e) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: rollback2History"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                // Non-2xx replies keep their status and body and are tagged with rollback2History.
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        } else {
            // As in getServiceHistory, a null response gives a null result.
            return null;
        }
    }

    /**
     * Async version of rollback2History
     *
     * @param serviceID
     * @param hisRollbackReq
     * @param callback       the callback
     * @throws ServiceException
     */

    public void asyncrollback2History(String serviceID, HisRollbackReq hisRollbackReq, final RestfulAsyncCallback callback)
            throws ServiceException {
        // 校验必填字段
        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling rollback2History", 400);
        }

        // 校验必填字段
        if (hisRollbackReq == null) {
            // As in the blocking call, both arguments are required and serviceID loses enclosing
            // brackets.
            throw new ServiceException("Missing the required parameter 'hisRollbackReq' when calling rollback2History", 400);
        }

        Object postBody = hisRollbackReq;

        // create path and map variables
        String path = "/rest/openapi/dsoe-management/v1/service-history/{serviceID}/rollback".replaceAll("\\{" + "serviceID" + "\\}",
                HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        // 如果外部没有实例化，则内部生成实例
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // create parametes object
        com.huawei.bsp.roa.util.restclient.RestfulParametes parameters = new com.huawei.bsp.roa.util.restclient.RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        String method = "POST";

        // The body is prepared as in the blocking rollback; a marshal failure throws here,
        // synchronously, rather than reaching the callback.
        if (postBody != null) {
            // create HTTP headers
            try {
                String[] contentTypes = {"application/json"};
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);
                parameters.putHttpContextHeader("Content-Type", contentType);
                parameters.setRawData(JsonUtil.marshal(postBody));
            } catch (IOException e) {
                throw new ServiceException("bad_param", 400);
            }
        }

        // The POST is dispatched without waiting; reading any CUDRspID reply is left to the
        // callback.
        RestClientUtil.invokeAsyncMethod(method, path, parameters, this.restFull, this.option, callback);
    }

    /**
     * 查询业务请求详细信息
     *
     * @param serviceID  业务实例标识
     * @param requestID  请求标识
     * @return ServiceInformation
     * @throws ServiceException
     */
    public ServiceInformation queryServicePropertiesByRequestID(String serviceID, String requestID) throws ServiceException {

        // 校验必填字段
        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling queryServicePropertiesByRequestID", 400);
        }

        // 校验必填字段
        if (requestID == null) {
            // requestID is checked only after serviceID, so when both are null the message names
            // serviceID.
            throw new ServiceException("Missing the required parameter 'requestID' when calling queryServicePropertiesByRequestID", 400);
        }

        // create path and map variables
        String path = "/rest/openapi/dsoe-management/v1/service-history/{serviceID}/{requestID}".replaceAll("\\{" + "serviceID" + "\\}",
                HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")))
                .replaceAll("\\{" + "requestID" + "\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        // 如果外部没有实例化，则内部生成实例
        if (this.restFull == null) {
            // Both ids went into the template the same way, so "[a]" and "[b]" yield the path
            // segments a and b.
            this.restFull = RestfulFactory.getRestInstance();
        }

        // create parametes object
        com.huawei.bsp.roa.util.restclient.RestfulParametes parameters = new com.huawei.bsp.roa.util.restclient.RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        String method = "GET";
        RestfulResponse response = RestClientUtil.invokeMethod(method, path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {
                try {
                    // The reply is parsed as one ServiceInformation object.
                    return JsonUtil.unMarshal(response.getResponseContent(),
                            new TypeReference<ServiceInformation>(){});
                } catch (Exception e) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: queryServicePropertiesByRequestID"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        } else {
            return null;
        }
    }

    /**
     * Async version of queryServicePropertiesByRequestID
     *
     * @param serviceID 业务实例标识
     * @param requestID 请求标识
     * @param callback  the callback
     * @throws ServiceException
     */

    public void asyncqueryServicePropertiesByRequestID(String serviceID, String requestID,
                                                       final RestfulAsyncCallback callback) throws ServiceException {

        // 校验必填字段
        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling queryServicePropertiesByRequestID",
                    400);
        }

        // 校验必填字段
        if (requestID == null) {
            // The async path strips brackets from both ids as the blocking one does.
            throw new ServiceException("Missing the required parameter 'requestID' when calling queryServicePropertiesByRequestID",
                    400);
        }

        // create path and map variables
        String path = "/rest/openapi/dsoe-management/v1/service-history/{serviceID}/{requestID}".replaceAll("\\{" + "serviceID" + "\\}",
                HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1"))).replaceAll("\\{" + "requestID" + "\\}",
                HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        // 如果外部没有实例化，则内部生成实例
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }

        // create parametes object
        com.huawei.bsp.roa.util.restclient.RestfulParametes parameters = new com.huawei.bsp.roa.util.restclient.RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        String method = "GET";
        // No status check or parsing happens here; the callback receives the outcome.
        RestClientUtil.invokeAsyncMethod(method, path, parameters, this.restFull, this.option, callback);
    }

    /**
     * Returns the live map, so entries added to it affect every later request of this instance.
     */
    public Map<String, String> getContextHeader() {
        return contextHeader;
    }

    /**
     * Replaces the map used by all later requests; passing null makes the next request fail with
     * NullPointerException at the isEmpty check.
     */
    public void setContextHeader(Map<String, String> contextHeader) {
        this.contextHeader = contextHeader;
    }

    public RestfulOptions getOption() {
        return option;
    }

    /**
     * Affects every later call; the options object is passed through as given.
     */
    public void setOption(RestfulOptions option) {
        this.option = option;
    }
}
