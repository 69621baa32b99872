/*
 * Calls the management service's service-implementation endpoints to batch-look-up implementations
 * by ids, get the node difference between two provisioned implementations, or look one up by id,
 * each in blocking or async form. Each request method builds its path and creates the shared
 * Restful client if needed. It copies non-empty context headers, adds optional query parameters
 * and hands the call to RestClientUtil. Blocking forms map a 2xx body to the result type, here the
 * inner-model ImplInfo, and other statuses to ServiceException. The batch and difference calls
 * carry their ids only as query parameters on a fixed path, while the single lookup puts implID
 * into the path.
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
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceImplResource {

    /**
     * Passed unchanged to every RestClientUtil call; null unless setOption is called.
     */
    private RestfulOptions option = null;
    /**
     * Copied into each request only when it is non-empty.
     */
    private Map<String, String> contextHeader = new HashMap<String, String>(1);
    /**
     * Injected or created on first use, then kept for all later calls.
     */
    private Restful restFull = null;


    /**
     * 构造方法
     */
    public ServiceImplResource() {
    }


    /**
     * 构造方法
     *
     * @param restFullout
     */
    public ServiceImplResource(Restful restFullout) {
        // A null client here is replaced on the first request by one from RestfulFactory.
        this.restFull = restFullout;
    }


    /**
     * 批量获取业务实现
     *
     * @param ids
     * @return List<ImplInfo>
     * @throws ServiceException
     */
    public List<ImplInfo> getServiceImplList(
            String ids)
            throws ServiceException {


        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-implementations";

        // 如果外部没有实例化，则内部生成实例
        if (this.restFull == null) {
            // Shared by all six request methods; the first call to any of them creates the client
            // if none was injected.
            this.restFull = RestfulFactory.getRestInstance();
        }

        // create parametes object
        com.huawei.bsp.roa.util.restclient.RestfulParametes parameters = new com.huawei.bsp.roa.util.restclient.RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }


        String method = "GET";

        // ids is optional and forwarded as one string; with null the request goes to the bare
        // collection path.
        if (ids != null) {
            path = RestClientUtil.parameterToString(path,"","ids",ids);
        }

        RestfulResponse response = RestClientUtil.invokeMethod(method, path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {
                try {
                    // A 2xx body is read as a JSON array of ImplInfo.
                    return JsonUtil.unMarshal(response.getResponseContent(),
                            new TypeReference<List<ImplInfo>>() {
                            });
                } catch (Exception e) {
                    // Parse failures of a 2xx reply become 400 bad_param, not the server's status.
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: getServiceImplList"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                // Non-2xx statuses are rethrown with the server's code and the response body as
                // detail.
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        } else {
            // A null response returns null, which callers must tell apart from an empty list.
            return null;
        }
    }

    /**
     * Async version of getServiceImplList
     *
     * @param ids
     * @param callback the callback
     * @throws ServiceException
     */

    public void asyncgetServiceImplList(
            String ids,
            final RestfulAsyncCallback callback)
            throws ServiceException {


        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-implementations";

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
        if (ids != null) {
            path = RestClientUtil.parameterToString(path,"","ids",ids);
        }

        // Dispatched without waiting; the optional ids parameter is the only change to the bare
        // endpoint.
        RestClientUtil.invokeAsyncMethod(method, path, parameters, this.restFull, this.option, callback);
    }

    /**
     * 查询已编排业务树状差异
     *
     * @param firstImplID
     * @param secondImplID
     * @return JsonNode
     * @throws ServiceException
     */
    public JsonNode getServiceImplDiff(String firstImplID, String secondImplID)
            throws ServiceException {

        // 校验必填字段
        if (firstImplID == null) {
            throw new ServiceException("Missing the required parameter 'firstImplID' when calling getServiceImplDiff", 400);
        }

        // 校验必填字段
        if (secondImplID == null) {
            // Both ids are mandatory. firstImplID is checked first, so it is the one named when
            // both are missing.
            throw new ServiceException("Missing the required parameter 'secondImplID' when calling getServiceImplDiff", 400);
        }

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-implementations/provisioned/nodes-difference";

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
        // This check and the next are always true after the validation above; the parameters are
        // appended in order, firstImplID then secondImplID.
        if (firstImplID != null) {
            path = RestClientUtil.parameterToString(path,"","firstImplID",firstImplID);
        }
        if (secondImplID != null) {
            path = RestClientUtil.parameterToString(path,"","secondImplID",secondImplID);
        }

        RestfulResponse response = RestClientUtil.invokeMethod(method, path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {
                try {
                    // The reply is parsed as a generic JsonNode, so no model class constrains its
                    // shape.
                    return JsonUtil.unMarshal(response.getResponseContent(),
                            new TypeReference<JsonNode>() {
                            });
                } catch (Exception e) {
                    // Malformed JSON in a 2xx reply is reported as 400 bad_param.
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: getServiceImplDiff"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        } else {
            return null;
        }
    }

    /**
     * Async version of getServiceImplDiff
     *
     * @param firstImplID
     * @param secondImplID
     * @param callback the callback
     * @throws ServiceException
     */

    public void asyncgetServiceImplDiff(String firstImplID, String secondImplID, final RestfulAsyncCallback callback)
            throws ServiceException {

        // 校验必填字段
        if (firstImplID == null) {
            throw new ServiceException("Missing the required parameter 'firstImplID' when calling getServiceImplDiff", 400);
        }

        // 校验必填字段
        if (secondImplID == null) {
            // Validation matches the blocking form and throws before anything is dispatched.
            throw new ServiceException("Missing the required parameter 'secondImplID' when calling getServiceImplDiff", 400);
        }

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-implementations/provisioned/nodes-difference";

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
        // The query parameters are added in the same order as in the blocking form.
        if (firstImplID != null) {
            path = RestClientUtil.parameterToString(path,"","firstImplID",firstImplID);
        }
        if (secondImplID != null) {
            path = RestClientUtil.parameterToString(path,"","secondImplID",secondImplID);
        }

        // The JsonNode parsing of the blocking form is left to the callback.
        RestClientUtil.invokeAsyncMethod(method, path, parameters, this.restFull, this.option, callback);
    }

    /**
     * 查询业务实现
     *
     * @param implID
     * @param includeDrafting
     * @return ImplInfo
     * @throws ServiceException
     */
    public ImplInfo getServiceImpl(
            String implID,
            String includeDrafting)
            throws ServiceException {

        // 校验必填字段
        if (implID == null) {
            // Past this check, implID has one enclosing bracket pair stripped and is escaped into
            // the path; for example, "[7]" becomes the segment 7.
            throw new ServiceException("Missing the required parameter 'implID' when calling getServiceImpl", 400);
        }

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-implementations/{implID}"
                .replaceAll("\\{" + "implID" + "\\}", HttpUtil.escapeString(implID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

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
        // includeDrafting is appended as given when present; null omits it.
        if (includeDrafting != null) {
            path = RestClientUtil.parameterToString(path,"","includeDrafting",includeDrafting);
        }

        RestfulResponse response = RestClientUtil.invokeMethod(method, path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {
                try {
                    // Parsed into the inner-model ImplInfo imported here.
                    return JsonUtil.unMarshal(response.getResponseContent(),
                            new TypeReference<ImplInfo>() {
                            });
                } catch (Exception e) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: getServiceImpl"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        } else {
            // A null response again gives a null result.
            return null;
        }
    }

    /**
     * Async version of getServiceImpl
     *
     * @param implID
     * @param includeDrafting
     * @param callback the callback
     * @throws ServiceException
     */

    public void asyncgetServiceImpl(
            String implID,
            String includeDrafting,
            final RestfulAsyncCallback callback)
            throws ServiceException {

        // 校验必填字段
        if (implID == null) {
            // The async path strips brackets from implID as the blocking one does.
            throw new ServiceException("Missing the required parameter 'implID' when calling getServiceImpl", 400);
        }

        // create path and map variables
        String path = "/rest/dsoe-management/v1/service-implementations/{implID}"
                .replaceAll("\\{" + "implID" + "\\}", com.huawei.bsp.roa.util.clientsdk.HttpUtil.escapeString(implID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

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
        // The query parameter is handled as in the blocking form.
        if (includeDrafting != null) {
            path = RestClientUtil.parameterToString(path,"","includeDrafting",includeDrafting);
        }

        // Returns at once; status handling and parsing are left to the callback.
        RestClientUtil.invokeAsyncMethod(method, path, parameters, this.restFull, this.option, callback);
    }

    /**
     * The live map is returned, so edits to it change later requests.
     */
    public Map<String, String> getContextHeader() {
        return contextHeader;
    }

    /**
     * Replacing the map with null makes the next request throw NullPointerException at the isEmpty
     * check.
     */
    public void setContextHeader(Map<String, String> contextHeader) {
        this.contextHeader = contextHeader;
    }

    public RestfulOptions getOption() {
        return option;
    }

    /**
     * Used by every later call and passed through as given.
     */
    public void setOption(RestfulOptions option) {
        this.option = option;
    }
}
