/*
 * Fetches one service implementation from the intent service-orchestration endpoint. The blocking
 * form parses the reply into the client-model ImplInfo, and the async form leaves the reply to a
 * callback. Both forms check implID and put it into the path template. They then create the shared
 * Restful client if needed, add context headers when any are set, and append includeDrafting as a
 * query parameter only when it is non-null. The options and headers held by the instance apply to
 * every later call.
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
import com.huawei.dsoe.dsoemanagementservice.client.model.ImplInfo;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.util.HashMap;
import java.util.Map;

public class ServiceImplApiResource {

    /**
     * Passed unchanged to RestClientUtil; null unless setOption is called.
     */
    private RestfulOptions option = null;
    /**
     * Copied into each request only when it is non-empty.
     */
    private Map<String, String> contextHeader = new HashMap<String, String>(1);
    /**
     * Injected or created on first use, then reused by both request methods.
     */
    private Restful restFull = null;


    /**
     * 构造方法
     */
    public ServiceImplApiResource() {
    }


    /**
     * 构造方法
     *
     * @param restFullout
     */
    public ServiceImplApiResource(Restful restFullout) {
        // A null client here is replaced on the first request by one from RestfulFactory.
        this.restFull = restFullout;
    }


    /**
     * 查询业务实现
     *
     * @param implID           业务实现Id
     * @param includeDrafting  false：不包含草稿，true：包含草稿
     * @return ImplInfo ImplInfo
     * @throws ServiceException
     */
    public ImplInfo getServiceImpl(String implID, String includeDrafting) throws ServiceException {

        // 校验必填字段
        if (implID == null) {
            // A null implID fails with 400 before any request. The blocking path strips one pair
            // of enclosing brackets from the id, and so does the async one below.
            throw new ServiceException("Missing the required parameter 'implID' when calling getServiceImpl", 400);
        }

        // create path and map variables
        String path = "/rest/v1/intent/service-orchestration/service-implementations/{implID}".replaceAll("\\{" + "implID"
                + "\\}", HttpUtil.escapeString(implID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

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
        // includeDrafting is sent as given, with no check that it reads true or false; null leaves
        // the path without the parameter.
        if (includeDrafting != null) {
            path  = RestClientUtil.parameterToString(path, "", "includeDrafting", includeDrafting);
        }

        RestfulResponse response = RestClientUtil.invokeMethod(method, path, parameters, this.restFull, this.option);

        if (response != null) {
            // Any status from 200 to 299 passes, since integer division maps them all to 2.
            if (response.getStatus() / 100 == 2) {
                try {
                    return JsonUtil.unMarshal(response.getResponseContent(),
                            new TypeReference<ImplInfo>(){});
                } catch (Exception e) {
                    // An unparseable success body surfaces as 400 bad_param, not as the server's
                    // status.
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: getServiceImpl"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                // Other statuses keep the server's code, with the response body attached as
                // detail.
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        } else {
            // No response means a null result, not an exception.
            return null;
        }
    }

    /**
     * Async version of getServiceImpl
     *
     * @param implID          业务实现Id
     * @param includeDrafting false：不包含草稿，true：包含草稿
     * @param callback        the callback
     * @throws ServiceException
     */

    public void asyncgetServiceImpl(String implID, String includeDrafting, final RestfulAsyncCallback callback)
            throws ServiceException {

        // 校验必填字段
        if (implID == null) {
            throw new ServiceException("Missing the required parameter 'implID' when calling getServiceImpl", 400);
        }

        // create path and map variables
        String path = "/rest/v1/intent/service-orchestration/service-implementations/{implID}".replaceAll("\\{" + "implID"
                + "\\}", HttpUtil.escapeString(implID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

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
        // The optional query parameter is added the same way as in the blocking form.
        if (includeDrafting != null) {
            path  = RestClientUtil.parameterToString(path, "", "includeDrafting", includeDrafting);
        }

        // Returns without waiting; parsing into ImplInfo, if needed, is the callback's job.
        RestClientUtil.invokeAsyncMethod(method, path, parameters, this.restFull, this.option, callback);
    }

    /**
     * Returns the live map, so changes to it reach later requests.
     */
    public Map<String, String> getContextHeader() {
        return contextHeader;
    }

    /**
     * Setting null here makes later requests throw NullPointerException at the isEmpty check.
     */
    public void setContextHeader(Map<String, String> contextHeader) {
        this.contextHeader = contextHeader;
    }

    public RestfulOptions getOption() {
        return option;
    }

    public void setOption(RestfulOptions option) {
        this.option = option;
    }
}
