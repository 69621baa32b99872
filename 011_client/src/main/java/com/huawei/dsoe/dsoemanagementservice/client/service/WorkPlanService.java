/*
 * Client wrapper for the calcworkplan endpoint of the dsoe management service, fetching the work
 * plan for one implementation ID either blocking or through a callback. Both request methods put
 * the escaped ID into the path, reuse a Restful client cached in restFull after the first request,
 * attach the context headers when any are set, and delegate to RestClientUtil. The blocking method
 * returns a WorkPlan parsed from a 2xx body, throws ServiceException for other statuses, and
 * returns null when invokeMethod yields no response.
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

public class WorkPlanService {

    private RestfulOptions option = null;
    /**
     * Sent as headers only when non-empty; getContextHeader hands out this same map, and it must
     * not be set to null.
     */
    private Map<String, String> contextHeader = new HashMap<>(1);
    private Restful restFull = null;

    public WorkPlanService()
    {}

    public WorkPlanService(Restful restFullout)
    {
        restFull = restFullout;
    }

    /**
     * 
     * 计算工作日历基础接口<br>
     * 
     * @param implID
     *            id(required)
     * @return WorkPlan
     * @throws ServiceException
     */
    public WorkPlan getBusinessWorkPlan(String implID)
            throws ServiceException {
        // verify the required parameter 'implID' is set
        if (implID == null) {
            // Thrown before any client setup, since the ID is needed to build the path.
            throw new ServiceException("Missing the required parameter 'implID' when calling getBusinessWorkPlan",
                    HttpURLConnection.HTTP_BAD_REQUEST);
        }

        // 创建path和map变量
        String path = "/rest/dsoe-management/v1/calcworkplan/{implID}"
                .replaceAll("\\{" + "implID" + "\\}",
                        HttpUtil.escapeString(implID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        // In the path built above, the bracket-stripping match is greedy, so "[a][b]" becomes
        // "a][b" before escaping. The client fetched below is cached in the field for all later
        // calls.
        if (restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }

        // Sent as GET with no query parameters; the only input is the ID in the path.
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, restFull, option);
        if (response != null)
        {
            // Accepts any status from 200 to 299, because integer division maps that whole range
            // to 2.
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
                // Other statuses carry the real status code plus the raw body as detail.
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: getBusinessWorkPlan"});
                args.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        }
        // Reached only when invokeMethod returned null.
        return null;
    }

    /**
     * (Asynchronously)  计算工作日历基础接口<br>
     *
     * @param implID
     *            id(required)
     * @param callback
     *            This callback will be invoked when the transaction is finished.
     */
    public void asyncgetBusinessWorkPlan(String implID, final RestfulAsyncCallback callback)
            throws ServiceException

    {
        // verify the required parameter 'implID' is set
        if (implID == null) {
            // The async path removes one pair of enclosing brackets before escaping, so "[42]"
            // becomes "42".
            throw new ServiceException("Missing the required parameter 'implID' when calling getBusinessWorkPlan",
                    HttpURLConnection.HTTP_BAD_REQUEST);
        }

        // 创建path和map变量
        String path = "/rest/dsoe-management/v1/calcworkplan/{implID}"
                .replaceAll("\\{" + "implID" + "\\}",
                        HttpUtil.escapeString(implID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        // Shares the cached client with the blocking call.
        if (restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }

        // Returns after dispatch; status checks and parsing are left to the callback.
        RestClientUtil.invokeAsyncMethod("GET", path, parameters, restFull, option, callback);

    }

    public Map<String, String> getContextHeader()
    {
        // Returns the live field, so changes to it apply to later requests.
        return contextHeader;
    }

    /**
     * 设置上下文请求头
     * 
     * @param contextHeader
     *            请求头数据
     */
    public void setContextHeader(Map<String, String> contextHeader)
    {
        // Replaces the header map for all later requests; null would make every request fail at
        // the isEmpty check.
        this.contextHeader = contextHeader;
    }

    public RestfulOptions getOption()
    {
        return option;
    }

    public void setOption(RestfulOptions option)
    {
        this.option = option;
    }
}
