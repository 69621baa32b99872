/*
 * Client wrapper for the openapi workplan endpoint, fetching a WorkPlan for one implementation ID
 * either blocking or through a callback. It follows the same steps as WorkPlanService: validate
 * the ID, build the escaped path, cache the Restful client on first use, attach non-empty context
 * headers, and delegate to RestClientUtil. Only the path prefix and the operation name in error
 * details differ.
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
import com.huawei.dsoe.dsoemanagementservice.client.model.WorkPlan;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class WorkPlanServiceSite {
    /**
     * Passed unchanged to RestClientUtil; it stays null unless setOption is called.
     */
    private RestfulOptions option = null;
    /**
     * Applied as request headers only when non-empty.
     */
    private Map<String, String> contextHeader = new HashMap<>(1);
    /**
     * Filled from RestfulFactory on the first request unless injected, then reused.
     */
    private Restful restFull = null;

    public WorkPlanServiceSite()
    {
    }

    public WorkPlanServiceSite(Restful restFullout)
    {
        this.restFull = restFullout;
    }

    /**
     * Returns the parsed WorkPlan for a 2xx reply, throws ServiceException for a missing ID or any
     * other status, and returns null when invokeMethod yields no response.
     */
    public WorkPlan getBusinessWorkSitePlan(String implID) throws ServiceException
    {
        if (implID == null) {
            throw new ServiceException("Missing the required parameter 'implID' when calling getBusinessWorkSitePlan",
                HttpURLConnection.HTTP_BAD_REQUEST);
        }
        // 创建path和map变量
        String path = "/rest/openapi/dsoe-management/v1/workplan/{implID}"
            .replaceAll("\\{" + "implID" + "\\}", HttpUtil.escapeString(implID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        // Caches the client, so later blocking and async calls reuse it.
        if (this.restFull == null)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty())
        {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Sent as GET; the ID in the path is the only input.
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, this.restFull, this.option);
        if (response != null)
        {
            // Any status from 200 to 299 passes, because integer division maps that range to 2.
            if (response.getStatus() / 100 == 2)
            {
                try
                {
                    return JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<WorkPlan>()
                    {
                    });
                }
                catch (Exception ex)
                {
                    // A 2xx body that cannot be parsed as WorkPlan is reported as a 400
                    // "bad_param" exception.
                    throw new ServiceException("bad_param", HttpURLConnection.HTTP_BAD_REQUEST);
                }
            }
            else
            {
                // The error carries the real status and the raw body, labelled with
                // getBusinessWorkSitePlan.
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[] { "Exception Module: getBusinessWorkSitePlan" });
                args.setDetailArgs(new String[] { response.getResponseContent() });
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        }
        return null;
    }

    /**
     * Validates the ID synchronously, so a missing ID throws to the caller and the callback never
     * runs.
     */
    public void asyncgetBusinessWorkSitePlan(String implID, final RestfulAsyncCallback callback) throws ServiceException
    {
        if (implID == null) {
            throw new ServiceException("Missing the required parameter 'implID' when calling getBusinessWorkSitePlan",
                HttpURLConnection.HTTP_BAD_REQUEST);
        }
        // As in the blocking call, "[42]" is escaped as "42".
        String path = "/rest/openapi/dsoe-management/v1/workplan/{implID}".replaceAll("\\{implID\\}",
            HttpUtil.escapeString(implID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        // Shares the cached client with the blocking call.
        if (this.restFull == null)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty())
        {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Returns after dispatch; the callback receives the reply unparsed by this class.
        RestClientUtil.invokeAsyncMethod("GET", path, parameters, this.restFull, this.option, callback);
    }

    public Map<String, String> getContextHeader()
    {
        // Returns the live map, not a copy.
        return this.contextHeader;
    }

    public void setContextHeader(Map<String, String> contextHeader)
    {
        // It must not be null, because each request calls isEmpty on this map.
        this.contextHeader = contextHeader;
    }

    public RestfulOptions getOption()
    {
        return this.option;
    }

    public void setOption(RestfulOptions option)
    {
        this.option = option;
    }
}
