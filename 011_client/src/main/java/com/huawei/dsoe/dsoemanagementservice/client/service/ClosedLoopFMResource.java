/*
 * Sends batches of reported FM alarms to the management service's subscribe handler endpoint as a
 * JSON POST. There is a blocking form and an async form. The blocking form checks the status
 * through RestClientUtil.checkStatus, and the async form gives the request and callback to
 * invokeAsyncMethod. Both share one Restful client created on first use, plus the option and
 * context header fields that callers set before sending.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import com.fasterxml.jackson.databind.JsonNode;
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

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接口管理
 */
public class ClosedLoopFMResource {

    private RestfulOptions option = null;
    /**
     * Extra headers, attached only when the map is non-empty. The map must stay non-null, because
     * each request calls isEmpty on it.
     */
    private Map<String, String> contextHeader = new HashMap<String, String>(1);
    /**
     * Shared client. It is set by the constructor or created by the first request, and reused
     * afterwards.
     */
    private Restful restFull = null;

    public ClosedLoopFMResource() {
    }

    public ClosedLoopFMResource(Restful restFullout) {
        this.restFull = restFullout;
    }

    /**
     * 处理上报的FM告警
     *
     * @param fmAlarms fmAlarms
     */
    public void handleFmAlarms(List<JsonNode> fmAlarms) throws ServiceException {
        // The alarm list is serialised whole, in order, as the JSON request body.
        Object postBody = fmAlarms;
        // verify the required parameter 'fmAlarms' is set
        if (fmAlarms == null) {
            // A null list is rejected with 400 before any client or request is created.
            throw new ServiceException("Missing the required parameter 'fmAlarms' when calling handleFmAlarms", 400);
        }

        // create path and map variables
        String path = "/rest/dsoe-management/v1/closed-loop-fmsubscribe/handler";

        // The first request on an instance built without a client creates one and keeps it for
        // later calls.
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }

        // make the HTTP request
        if (postBody != null) {
            try {
                String[] contentTypes = {"application/json"
                };
                // JSON is the only content type offered, and a serialisation IOException becomes a
                // 400 "bad_param" error.
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);
                parameters.putHttpContextHeader("Content-Type", contentType);
                parameters.setRawData(JsonUtil.marshal(postBody));
            } catch (IOException e) {
                throw new ServiceException("bad_param", 400);
            }
        }
        // A non-2xx status throws with that status and the body; a null response ends the call
        // normally.
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, restFull, option);
        // No response body is read or returned, whatever the status.
        if (response != null) {
            RestClientUtil.checkStatus(response, "handleFmAlarms");
            return;
        }
    }

    /**
     * 处理上报的FM告警
     *
     * @param fmAlarms fmAlarms
     * @param callback callback
     */
    public void asynchandleFmAlarms(List<JsonNode> fmAlarms, RestfulAsyncCallback callback) throws ServiceException {
        // Validation and body building throw synchronously, before the request is handed over.
        Object postBody = fmAlarms;
        // verify the required parameter 'fmAlarms' is set
        if (fmAlarms == null) {
            throw new ServiceException("Missing the required parameter 'fmAlarms' when calling handleFmAlarms", 400);
        }

        // create path and map variables
        String path = "/rest/dsoe-management/v1/closed-loop-fmsubscribe/handler";

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }

        // make the HTTP request
        if (postBody != null) {
            try {
                String[] contentTypes = {"application/json"
                };
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);
                parameters.putHttpContextHeader("Content-Type", contentType);
                parameters.setRawData(JsonUtil.marshal(postBody));
            } catch (IOException e) {
                throw new ServiceException("bad_param", 400);
            }
        }

        // Control returns once the POST and callback are handed to invokeAsyncMethod.
        RestClientUtil.invokeAsyncMethod("POST", path, parameters, restFull, option, callback);

    }

    /* getter/setter */

    public Map<String, String> getContextHeader() {
        // Returns the map object used by the requests, so changes to it affect later calls.
        return contextHeader;
    }

    public void setContextHeader(Map<String, String> contextHeader) {
        // Replaces the header map for all later requests on this instance.
        this.contextHeader = contextHeader;
    }

    public RestfulOptions getOption() {
        return option;
    }

    public void setOption(RestfulOptions option) {
        this.option = option;
    }

}
