/*
 * Queries the engine capability set over REST, with a blocking call and an asynchronous call that
 * build the same GET request. Both check their two required arguments, then obtain a Restful
 * instance from RestfulFactory on first use and keep it in the shared restFull field. They attach
 * contextHeader only when it is non-empty, add both arguments to the path through RestClientUtil,
 * and send with the shared option. The blocking call converts a 2xx body to an Object and turns
 * other statuses into ServiceException; the asynchronous call leaves the outcome to the callback.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;

/**
 * CapabilityResource.
 */
public class CapabilityResource {

    /**
     * Request options handed to every call; null until setOption is used.
     */
    private RestfulOptions option = null;

    /**
     * Headers attached to each request only when non-empty; the map must not be null, since both
     * calls call isEmpty on it.
     */
    private Map<String, String> contextHeader = new HashMap<String, String>(1);

    /**
     * Shared by both calls; it is created on first use if no instance was passed in, then reused.
     */
    private Restful restFull = null;

    /**
     * CapabilityResource default Construction method.
     */
    public CapabilityResource() {

    }

    /**
     * Constructor with Restful parameter.
     *
     * @param restFullout This parameter is Restful.
     */

    public CapabilityResource(Restful restFullout) {
        // Supplying an instance here means the factory is never consulted.
        this.restFull = restFullout;

    }


    /**
     * 查询引擎能力集
     *
     * @param serviceDefName
     * @param resName
     * @return Object

     */
    public Object getCapability(String serviceDefName, String resName) throws ServiceException {
        // Stays null and is returned as-is when invokeMethod yields no response.
        Object localVarResponse = null;

        // verify the required parameter 'serviceDefName' is set
        if (serviceDefName == null) {
            throw new ServiceException("Missing the required parameter 'serviceDefName' when calling getCapability",
                    400);
        }

        // verify the required parameter 'resName' is set
        if (resName == null) {
            throw new ServiceException("Missing the required parameter 'resName' when calling getCapability", 400);
        }

        // create path and map variables
        String localVarPath =
                "/rest/dsoe-management/v1/capability";

        // query params
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restfulParametes = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            restfulParametes.setHeaderMap(contextHeader);
        }

        if (serviceDefName != null) {
            localVarPath = RestClientUtil.parameterToString(localVarPath, "", "serviceDefName", serviceDefName);
        }
        if (resName != null) {
            localVarPath = RestClientUtil.parameterToString(localVarPath, "", "resName", resName);
        }


        RestfulResponse response = RestClientUtil.invokeMethod("GET", localVarPath, restfulParametes, restFull, option);
        if (response != null) {
            // Integer division maps 200–299 to 2; for example 204/100 = 2, while 302/100 = 3 and
            // 404/100 = 4, so only 2xx bodies are converted.
            if (response.getStatus() / 100 == 2) {
                try {
                    localVarResponse =
                            ConvertUtils.convert(response.getResponseContent(),
                                    Object.class);
                } catch (Exception ex) {
                    // Any failure while converting the body is reported as a 400, with no detail
                    // from the body or the cause.
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                // Non-2xx statuses raise ServiceException carrying the real status and the raw
                // response text as detail, tagged with this method's name.
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[] {"Exception Module: getCapability"});
                args.setDetailArgs(new String[] {response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        }
        return localVarResponse;
    }

    /**
     * 查询引擎能力集(异步)
     *
     * @param callback
     */
    public void asyncgetCapability(String serviceDefName, String resName, RestfulAsyncCallback callback)
            throws ServiceException {

              // verify the required parameter 'serviceDefName' is set
        if (serviceDefName == null) {
            throw new ServiceException("Missing the required parameter 'serviceDefName' when calling getCapability",
                    400);
        }

              // verify the required parameter 'resName' is set
        if (resName == null) {
            // Uses the same messages as the blocking call, so the error text cannot tell which of
            // the two was used.
            throw new ServiceException("Missing the required parameter 'resName' when calling getCapability", 400);
        }

              // create path and map variables
        String localVarPath =
                "/rest/dsoe-management/v1/capability";

              // query params
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restfulParametes = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            restfulParametes.setHeaderMap(contextHeader);
        }

        if (serviceDefName != null) {
            localVarPath = RestClientUtil.parameterToString(localVarPath, "", "serviceDefName", serviceDefName);
        }
        if (resName != null) {
            localVarPath = RestClientUtil.parameterToString(localVarPath, "", "resName", resName);
        }


        // Returns right after handing off the request; the response, status checks and any failure
        // reach only the callback, and no conversion to an Object happens here.
        RestClientUtil.invokeAsyncMethod("GET", localVarPath, restfulParametes, restFull, option, callback);
    }

    public Map<String, String> getContextHeader() {
        return contextHeader;
    }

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
