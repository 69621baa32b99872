/*
 * Client call that fetches topology data for one service ID as an untyped JSON tree, in a blocking
 * form and a callback form. Both forms put the escaped ID into the path and attach the shared
 * headers when any are set. Both then send a GET through RestClientUtil using a Restful instance
 * that is created on first use and kept in a field.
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

import java.util.HashMap;
import java.util.Map;

public class ServiceTopology {

    /**
     * Passed unchanged to every request; null until setOption is called.
     */
    private RestfulOptions option = null;

    /**
     * Headers added to a request only when non-empty; calls run isEmpty on it, so it must not be
     * set to null.
     */
    private Map<String, String> contextHeader = new HashMap<String, String>(1);

    /**
     * Filled from RestfulFactory by the first call that finds it null, then reused.
     */
    private Restful restFull = null;

    public ServiceTopology()
    {
    }

    public ServiceTopology(Restful restFullout)
    {
        this.restFull = restFullout;
    }

    /**
     * 查询拓扑呈现信息
     *
     *
     * @param serviceID
     *            指定要查询拓扑的服务ID
     * @return JsonNode
     * 
     */
    public JsonNode getServiceTopology(String serviceID) throws ServiceException
    {
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling getServiceTopology", 400);
        }

        // One pair of enclosing square brackets is stripped before escaping: [svc-1] becomes
        // svc-1, while svc[1] stays as is. The escaped value then replaces the {serviceID}
        // placeholder.
        String path = "/rest/dsoe-management/v1/service-topology/{serviceID}"
                      .replaceAll("\\{" + "serviceID" + "\\}",
                                  HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (null == restFull)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restfulParameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            restfulParameters.setHeaderMap(contextHeader);
        }

        RestfulResponse rsp;

        // Blocking GET; the response may be null.
        rsp = RestClientUtil.invokeMethod("GET", path, restfulParameters, restFull, option);
        if (null != rsp)
        {
            // Integer division accepts 200 through 299; for example 201/100 is 2, 404/100 is 4.
            if (rsp.getStatus() / 100 == 2)
            {
                JsonNode dto = null;

                try
                {
                    // Any JSON shape is kept as a tree, so callers must inspect fields themselves;
                    // text that cannot be read becomes bad_param 400.
                    dto = (JsonNode) JsonUtil.unMarshal(
                            rsp.getResponseContent(),
                            new TypeReference<JsonNode>()
                            {
                            });
                }
                catch (Exception e)
                {
                    throw new ServiceException("bad_param", 400);
                }

                return dto;
            }
            else
            {
                // Non-2xx replies raise ServiceException with the HTTP status and the response
                // body as detail.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: getServiceTopology"});
                exceptionArgs.setDetailArgs(new String[]{rsp.getResponseContent()});
                throw new ServiceException("bad status",
                        rsp.getStatus(),
                        exceptionArgs);
            }
        }
        else
        {
            // No response object gives null, not an exception.
            return null;
        }
    }

    /**
     * 查询拓扑呈现信息  异步调用
     *
     *
     * @param serviceID
     *            指定要查询拓扑的服务ID
     * @return void
     */
    public void asyncgetServiceTopology(String serviceID, final RestfulAsyncCallback callback) throws ServiceException
    {
        // verify the required parameter 'serviceID' is set
        if (serviceID == null)
        {
            // Thrown synchronously, before any request is made or the callback is involved.
            throw new ServiceException("Missing the required parameter 'serviceID' when calling getServiceTopology", 400);
        }

        // The ID loses enclosing brackets as in the sync form.
        String path = "/rest/dsoe-management/v1/service-topology/{serviceID}"
                      .replaceAll("\\{" + "serviceID" + "\\}",
                                  HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (null == restFull)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restfulParameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            restfulParameters.setHeaderMap(contextHeader);
        }

        // Returns after dispatch; the callback alone sees status and body.
        RestClientUtil.invokeAsyncMethod("GET", path, restfulParameters, restFull, option, callback);
    }

    /**
     * Returns the live map, so changes through it affect later requests.
     */
    public Map<String, String> getContextHeader() {
        return contextHeader;
    }

    /**
     * Keeps the given reference rather than a copy.
     */
    public void setContextHeader(Map<String, String> contextHeader) {
        this.contextHeader = contextHeader;
    }

    public RestfulOptions getOption() {
        return option;
    }

    public void setOption(RestfulOptions option)
    {
        this.option = option;
    }
}
