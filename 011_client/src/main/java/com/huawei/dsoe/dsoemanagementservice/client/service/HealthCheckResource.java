/*
 * Client for the health-check endpoint; both methods obtain the Restful instance lazily, attach
 * the stored context headers, add an optional mode query parameter and send a GET. The blocking
 * form parses a 2xx JSON body into HealthCheckInfo and throws ServiceException for other statuses,
 * returning null when no response arrives. The callback form hands the whole outcome to the
 * callback.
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
import com.huawei.dsoe.dsoemanagementservice.client.model.HealthCheckInfo;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供健康检查接口
 *
 */
public class HealthCheckResource {
    private RestfulOptions option = null;

    private Map<String, String> contextHeader = new HashMap<String, String>(1);

    /**
     * Fetched from RestfulFactory by the first call that finds it null, then reused by every later
     * call.
     */
    private Restful restFull = null;

    public HealthCheckResource() {
    }

    public HealthCheckResource(final Restful restFullout) {
        this.restFull = restFullout;
    }

    /**
     * 健康检查
     * @param mode 
     * @return
     * @throws ServiceException
     */
    public HealthCheckInfo healthCheck(final String mode) throws ServiceException {
        String path = "/rest/dsoe-management/v1/healthcheck";
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }
        // A null mode leaves the path without the parameter; any non-null value, even an empty
        // one, is added through RestClientUtil.parameterToString.
        if (mode != null) {
            path = RestClientUtil.parameterToString(path, "", "mode", mode);
        }
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, this.restFull, this.option);

        if (response != null) {
            // status / 100 equals 2 only for statuses 200 to 299.
            if (response.getStatus() / 100 == 2) {
                try {
                    // The anonymous TypeReference subclass lets JsonUtil see the generic target
                    // type. Any parse error is reported as a 400 "bad_param" ServiceException, and
                    // the cause is discarded.
                    final HealthCheckInfo retValue = (HealthCheckInfo) JsonUtil.unMarshal(response.getResponseContent(),
                            new TypeReference<HealthCheckInfo>() {
                            });
                    return retValue;
                } catch (Exception ex) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: healthCheck"});
                args.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        }
        // Null means RestClientUtil returned no response.
        return null;
    }

    /**
     * 健康检查 异步方法
     * @param mode
     * @throws ServiceException
     * @param callback
     */
    public void asynchealthCheck(final String mode, final RestfulAsyncCallback callback) throws ServiceException {
        String path = "/rest/dsoe-management/v1/healthcheck";
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }
        if (mode != null) {
            path = RestClientUtil.parameterToString(path, "", "mode", mode);
        }
        // No status check or parsing happens here, because the callback receives the outcome.
        RestClientUtil.invokeAsyncMethod("GET", path, parameters, this.restFull, this.option, callback);
    }

    /**
     * Returns the live header map, so edits made through it affect later calls.
     */
    public Map<String, String> getContextHeader() {
        return this.contextHeader;
    }

    public void setContextHeader(final Map<String, String> contextHeader) {
        this.contextHeader = contextHeader;
    }

    public RestfulOptions getOption() {
        return this.option;
    }

    public void setOption(final RestfulOptions option) {
        this.option = option;
    }
}
