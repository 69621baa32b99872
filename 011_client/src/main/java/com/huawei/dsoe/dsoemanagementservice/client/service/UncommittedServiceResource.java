/*
 * Client wrapper for the uncommitted-services REST endpoints of the dsoe management service. It
 * offers four operations, each in a blocking and a callback form: list uncommitted services, list
 * drafting implementation nodes, count those nodes grouped by a field, and fetch one service by
 * ID. Every request method checks any required argument, reuses the lazily obtained Restful
 * client, puts the context headers on a fresh RestfulParametes, adds each non-null argument to the
 * path as a query parameter, and then delegates to RestClientUtil. Blocking methods parse a 2xx
 * body into a model type and throw ServiceException for other statuses. Async methods leave the
 * reply to the callback. All requests on one instance share the option, contextHeader and restFull
 * fields, so a setter affects only requests issued after it.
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
import com.huawei.dsoe.dsoemanagementservice.client.model.BatchSubServiceQueryResult;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.client.model.StatisticResult;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class UncommittedServiceResource {

    /**
     * Passed unchanged to every invokeMethod and invokeAsyncMethod call; it stays null unless
     * setOption is called.
     */
    private RestfulOptions option = null;
    /**
     * Request headers for every call, applied only when the map is non-empty; the empty default
     * means no header map is set on the parameters at all.
     */
    private Map<String, String> contextHeader = new HashMap<>(1);
    /**
     * Client shared by every request; the one-argument constructor injects it, otherwise the first
     * request fills it from RestfulFactory and later requests reuse it.
     */
    private Restful restFull = null;

    /**
     * Leaves restFull null, so the first request obtains a client from RestfulFactory.
     */
    public UncommittedServiceResource()
    {}

    /**
     * Passing null here behaves like the no-argument constructor, because each request fills a
     * null client lazily.
     */
    public UncommittedServiceResource(Restful restFullout)
    {
        restFull = restFullout;
    }

    /**
     * 
     * 查询未提交工程服务列表<br>
     * 
     * @param limit
     *            专业服务西安现场交付管理平台-公共参数：返回结果限制条数 (optional)
     * @param offset
     *            专业服务西安现场交付管理平台-公共参数：返回结果偏移量 (optional)
     * @param sort
     *            专业服务西安现场交付管理平台-公共参数：排序字段 (optional)
     * @param sortType
     *            专业服务西安现场交付管理平台-公共参数：排序方式 (optional)
     * @param filter
     *            专业服务西安现场交付管理平台-公共参数：查询过滤(optional)
     * @return BatchQueryResult
     * @throws ServiceException
     */
    public BatchQueryResult getUncommittedServiceList(Integer limit, Integer offset, String sort, String sortType,
            String filter)
            throws ServiceException {

        // 创建path和map变量
        String path = "/rest/dsoe-management/v1/uncommitted-services";
        // The client fetched here is stored in the field, so it is obtained once per instance and
        // shared by later blocking and async calls.
        if (restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        // A new parameter object is made per request and only headers are set on it, so every
        // query input travels in the path string.
        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }

        // Each optional argument is added only when non-null, in the order limit, offset, sort,
        // sortType, filter; parameterToString returns the extended path, so the result must be
        // reassigned. With limit=10, offset=20 and the rest null, only those two parameters are
        // added.
        if (limit != null) {
            path = RestClientUtil.parameterToString(path, "", "limit", limit);
        }

        if (offset != null) {
            path = RestClientUtil.parameterToString(path, "", "offset", offset);
        }

        if (sort != null) {
            path = RestClientUtil.parameterToString(path, "", "sort", sort);
        }

        if (sortType != null) {
            path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        }

        if (filter != null) {
            path = RestClientUtil.parameterToString(path, "", "filter", filter);
        }
        // If invokeMethod yields null, the method skips both branches and returns null instead of
        // throwing, so callers must check the result.
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, restFull, option);
        if (response != null)
        {
            // Integer division accepts the whole 2xx range: 200/100 and 204/100 both give 2, while
            // 302/100 gives 3 and 404/100 gives 4.
            if (response.getStatus() / 100 == 2)
            {
                try
                {
                    // The anonymous TypeReference subclass keeps the generic target type so
                    // JsonUtil reads the body as BatchQueryResult.
                    return JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<BatchQueryResult>()
                    {
                    });
                }
                catch (Exception ex)
                {
                    // A body that cannot be parsed, even after a 2xx status, is reported as a 400
                    // "bad_param" ServiceException.
                    throw new ServiceException("bad_param", HttpURLConnection.HTTP_BAD_REQUEST);
                }
            }
            else
            {
                // Other statuses become a ServiceException that carries the real status code, a
                // description naming this operation, and the raw response body as detail.
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: getUncommittedServiceList"});
                args.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        }
        // Reached only when invokeMethod returned null.
        return null;
    }

    /**
     * (Asynchronously) 查询未提交工程服务列表
     * 
     * @param limit
     *            专业服务西安现场交付管理平台-公共参数：返回结果限制条数 (optional)
     * @param offset
     *            专业服务西安现场交付管理平台-公共参数：返回结果偏移量 (optional)
     * @param sort
     *            专业服务西安现场交付管理平台-公共参数：排序字段 (optional)
     * @param sortType
     *            专业服务西安现场交付管理平台-公共参数：排序方式 (optional)
     * @param filter
     *            专业服务西安现场交付管理平台-公共参数：查询过滤(optional)
     * @param callback
     *            This callback will be invoked when the transaction is finished.
     */
    public void asyncgetUncommittedServiceList(Integer limit, Integer offset, String sort, String sortType,
            String filter, final RestfulAsyncCallback callback)
            throws ServiceException

    {
        // 创建path和map变量
        String path = "/rest/dsoe-management/v1/uncommitted-services";

        // Uses the same lazy client setup as the blocking call, so both variants share the cached
        // restFull.
        if (restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }

        // Query parameters are built in the same order as in getUncommittedServiceList, so both
        // variants produce the same URL for the same arguments.
        if (limit != null) {
            path = RestClientUtil.parameterToString(path, "", "limit", limit);
        }

        if (offset != null) {
            path = RestClientUtil.parameterToString(path, "", "offset", offset);
        }

        if (sort != null) {
            path = RestClientUtil.parameterToString(path, "", "sort", sort);
        }

        if (sortType != null) {
            path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        }

        if (filter != null) {
            path = RestClientUtil.parameterToString(path, "", "filter", filter);
        }

        // Returns as soon as the request is dispatched; status checks and body parsing are left to
        // the callback, and nothing is returned to the caller.
        RestClientUtil.invokeAsyncMethod("GET", path, parameters, restFull, option, callback);

    }

    /**
     * 
     * 实施节点查询未提交列表<br>
     * 
     * @param nodeType nodeType(required)
     * @param filter 专业服务西安现场交付管理平台-公共参数：查询过滤(optional)
     * @param limit 专业服务西安现场交付管理平台-公共参数：返回结果限制条数 (optional)
     * @param offset 专业服务西安现场交付管理平台-公共参数：返回结果偏移量 (optional)
     * @param sort 专业服务西安现场交付管理平台-公共参数：排序字段 (optional)
     * @param sortType 专业服务西安现场交付管理平台-公共参数：排序方式 (optional)
     * @param needCount 是否需要返回总条数 (optional)
     * @return BatchSubServiceQueryResult
     * @throws ServiceException
     */
    public BatchSubServiceQueryResult getDraftingImplNodes(String nodeType, String filter, Integer limit,
            Integer offset,
            String sort, String sortType, Boolean needCount)
            throws ServiceException {

        // verify the required parameter 'nodeType' is set
        if (nodeType == null) {
            // nodeType is validated before any client setup, so a missing value fails without
            // touching restFull or sending a request.
            throw new ServiceException("Missing the required parameter 'nodeType' when calling getDraftingImplNodes",
                    HttpURLConnection.HTTP_BAD_REQUEST);
        }

        // 创建path和map变量
        String path = "/rest/dsoe-management/v1/uncommitted-services/get-drafting-impl-nodes";

        if (restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }

        // The check above guarantees this is true, so nodeType is always the first query
        // parameter, followed by filter, limit, offset, sort, sortType and needCount when they are
        // set.
        if (nodeType != null) {
            path = RestClientUtil.parameterToString(path, "", "nodeType", nodeType);
        }
        
        if (filter != null) {
            path = RestClientUtil.parameterToString(path, "", "filter", filter);
        }

        if (limit != null) {
            path = RestClientUtil.parameterToString(path, "", "limit", limit);
        }

        if (offset != null) {
            path = RestClientUtil.parameterToString(path, "", "offset", offset);
        }

        if (sort != null) {
            path = RestClientUtil.parameterToString(path, "", "sort", sort);
        }

        if (sortType != null) {
            path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        }

        // needCount is a Boolean, so false is still sent; only null leaves it out.
        if (needCount != null) {
            path = RestClientUtil.parameterToString(path, "", "needCount", needCount);
        }
        
        // Sent as POST with no body set on the parameters; every input is carried in the query
        // string.
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, restFull, option);
        if (response != null)
        {
            if (response.getStatus() / 100 == 2)
            {
                try
                {
                    // Parsed into BatchSubServiceQueryResult, not the BatchQueryResult used by the
                    // plain list call.
                    return JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<BatchSubServiceQueryResult>()
                    {
                    });
                }
                catch (Exception ex)
                {
                    throw new ServiceException("bad_param", HttpURLConnection.HTTP_BAD_REQUEST);
                }
            }
            else
            {
                // The description names getDraftingImplNodes so failures from this endpoint can be
                // told apart from the other operations.
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: getDraftingImplNodes"});
                args.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        }
        return null;
    }

    /**
     * (Asynchronously)  实施节点查询未提交列表<br>
     *
     * @param nodeType nodeType(required)
     * @param filter 专业服务西安现场交付管理平台-公共参数：查询过滤(optional)
     * @param limit 专业服务西安现场交付管理平台-公共参数：返回结果限制条数 (optional)
     * @param offset 专业服务西安现场交付管理平台-公共参数：返回结果偏移量 (optional)
     * @param sort 专业服务西安现场交付管理平台-公共参数：排序字段 (optional)
     * @param sortType 专业服务西安现场交付管理平台-公共参数：排序方式 (optional)
     * @param needCount 是否需要返回总条数 (optional)
     * @param callback
     *            This callback will be invoked when the transaction is finished.
     */
    public void asyncgetDraftingImplNodes(String nodeType, String filter, Integer limit, Integer offset, String sort,
            String sortType, Boolean needCount, final RestfulAsyncCallback callback)
            throws ServiceException

    {
        // verify the required parameter 'nodeType' is set
        if (nodeType == null) {
            // Validation happens synchronously: the exception reaches the caller directly and the
            // callback is never invoked.
            throw new ServiceException("Missing the required parameter 'nodeType' when calling getDraftingImplNodes",
                    HttpURLConnection.HTTP_BAD_REQUEST);
        }

        // 创建path和map变量
        String path = "/rest/dsoe-management/v1/uncommitted-services/get-drafting-impl-nodes";
        if (restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }

        if (nodeType != null) {
            path = RestClientUtil.parameterToString(path, "", "nodeType", nodeType);
        }
        
        if (filter != null) {
            path = RestClientUtil.parameterToString(path, "", "filter", filter);
        }

        if (limit != null) {
            path = RestClientUtil.parameterToString(path, "", "limit", limit);
        }

        if (offset != null) {
            path = RestClientUtil.parameterToString(path, "", "offset", offset);
        }

        if (sort != null) {
            path = RestClientUtil.parameterToString(path, "", "sort", sort);
        }

        if (sortType != null) {
            path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        }

        if (needCount != null) {
            path = RestClientUtil.parameterToString(path, "", "needCount", needCount);
        }
        
        // Uses POST like the blocking variant, with the same query order; the reply goes only to
        // the callback.
        RestClientUtil.invokeAsyncMethod("POST", path, parameters, restFull, option, callback);

    }

    /**
     * 
     * 根据类型和过滤字段获取分类统计<br>
     * 
     * @param nodeType nodeType(required)
     * @param filter 专业服务西安现场交付管理平台-公共参数：查询过滤(optional)
     * @param groupby 专业服务西安现场交付管理平台-公共参数：统计字段 (optional)
     * @return StatisticResult
     * @throws ServiceException
     */
    public StatisticResult statisticDraftingImplNodes(String nodeType, String filter, String groupby)
            throws ServiceException {

        // verify the required parameter 'nodeType' is set
        if (nodeType == null) {
            // nodeType is required; filter and groupby are optional query parameters.
            throw new ServiceException("Missing the required parameter 'nodeType' when calling statisticDraftingImplNodes",
                    HttpURLConnection.HTTP_BAD_REQUEST);
        }

        // 创建path和map变量
        String path = "/rest/dsoe-management/v1/uncommitted-services/statistics-drafting-impl-nodes";

        if (restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }

        if (nodeType != null) {
            path = RestClientUtil.parameterToString(path, "", "nodeType", nodeType);
        }

        if (filter != null) {
            path = RestClientUtil.parameterToString(path, "", "filter", filter);
        }

        // With nodeType="x" and filter and groupby null, the path ends up carrying only the
        // nodeType parameter.
        if (groupby != null) {
            path = RestClientUtil.parameterToString(path, "", "groupby", groupby);
        }
        
        // Sent as POST with no body, like the drafting-node list.
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, restFull, option);
        if (response != null)
        {
            if (response.getStatus() / 100 == 2)
            {
                try
                {
                    return JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<StatisticResult>()
                    {
                    });
                }
                catch (Exception ex)
                {
                    // A 2xx reply whose body does not parse as StatisticResult is reported as a
                    // 400 ServiceException.
                    throw new ServiceException("bad_param", HttpURLConnection.HTTP_BAD_REQUEST);
                }
            }
            else
            {
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: statisticDraftingImplNodes"});
                args.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        }
        return null;
    }

    /**
     * (Asynchronously)  根据类型和过滤字段获取分类统计<br>
     *
     * @param nodeType nodeType(required)
     * @param filter 专业服务西安现场交付管理平台-公共参数：查询过滤(optional)
     * @param groupby 专业服务西安现场交付管理平台-公共参数：统计字段 (optional)
     * @param callback
     *            This callback will be invoked when the transaction is finished.
     */
    public void asyncstatisticDraftingImplNodes(String nodeType, String filter, String groupby,
            final RestfulAsyncCallback callback)
            throws ServiceException

    {
        // verify the required parameter 'nodeType' is set
        if (nodeType == null) {
            // Thrown before any request is made, so the callback never runs for a missing
            // nodeType.
            throw new ServiceException("Missing the required parameter 'nodeType' when calling statisticDraftingImplNodes",
                    HttpURLConnection.HTTP_BAD_REQUEST);
        }

        // 创建path和map变量
        String path = "/rest/dsoe-management/v1/uncommitted-services/statistics-drafting-impl-nodes";
        if (restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }

        if (nodeType != null) {
            path = RestClientUtil.parameterToString(path, "", "nodeType", nodeType);
        }

        if (filter != null) {
            path = RestClientUtil.parameterToString(path, "", "filter", filter);
        }

        if (groupby != null) {
            path = RestClientUtil.parameterToString(path, "", "groupby", groupby);
        }

        // Dispatches the same POST as statisticDraftingImplNodes and returns immediately; the
        // outcome arrives through the callback.
        RestClientUtil.invokeAsyncMethod("POST", path, parameters, restFull, option, callback);

    }

    /**
     * 
     * 查询未提交服务<br>
     * 
     * @param serviceID
     *            服务ID (required)
     * @param isSimple
     *            true为极简版，否则返回所有字段 (optional)
     * @return ServiceInformation
     * @throws ServiceException
     */
    public ServiceInformation getUncommittedService(String serviceID, String isSimple)
            throws ServiceException {
        // verify the required parameter 'serviceID' is set
        if (serviceID == null) {
            // serviceID is required because it fills a path segment, not a query parameter.
            throw new ServiceException("Missing the required parameter 'serviceID' when calling getUncommittedService",
                    HttpURLConnection.HTTP_BAD_REQUEST);
        }

        // 创建path和map变量
        String path = "/rest/dsoe-management/v1/uncommitted-services/{serviceID}"
                .replaceAll("\\{" + "serviceID" + "\\}",
                        HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        // In the path built above, the inner replaceAll strips one pair of enclosing brackets
        // before escaping. Its greedy match turns "[a][b]" into "a][b", while an ID without
        // brackets passes through unchanged.
        if (restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }

        // isSimple is a String rather than a Boolean; when it is null the parameter is left out.
        if (isSimple != null) {
            path = RestClientUtil.parameterToString(path, "", "isSimple", isSimple);
        }

        // Sent as GET, with the escaped ID in the path and the optional isSimple in the query.
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, restFull, option);
        if (response != null)
        {
            if (response.getStatus() / 100 == 2)
            {
                try
                {
                    // Parsed into ServiceInformation; a parse failure becomes the 400 "bad_param"
                    // exception below.
                    return JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<ServiceInformation>()
                    {
                    });
                }
                catch (Exception ex)
                {
                    throw new ServiceException("bad_param", HttpURLConnection.HTTP_BAD_REQUEST);
                }
            }
            else
            {
                // Non-2xx status handling mirrors the other blocking methods, labelled with this
                // operation's name.
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: getUncommittedService"});
                args.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        }
        return null;
    }

    /**
     * (Asynchronously)  查询未提交服务<br>
     *
     * @param serviceID
     *            服务ID (required)
     * @param isSimple
     *            true为极简版，否则返回所有字段 (optional)
     * @param callback
     *            This callback will be invoked when the transaction is finished.
     */
    public void asyncgetUncommittedService(String serviceID, String isSimple,
            final RestfulAsyncCallback callback)
            throws ServiceException

    {
        // verify the required parameter 'serviceID' is set
        if (serviceID == null) {
            // As in the blocking call, "[abc]" is sent as "abc".
            throw new ServiceException("Missing the required parameter 'serviceID' when calling getUncommittedService",
                    HttpURLConnection.HTTP_BAD_REQUEST);
        }

        // 创建path和map变量
        String path = "/rest/dsoe-management/v1/uncommitted-services/{serviceID}"
                .replaceAll("\\{" + "serviceID" + "\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        // The path is built exactly as in the blocking call, so both variants address the same
        // resource for the same ID.
        if (restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }

        if (isSimple != null) {
            path = RestClientUtil.parameterToString(path, "", "isSimple", isSimple);
        }

        // Returns once the GET is dispatched; status and body are handled by the callback.
        RestClientUtil.invokeAsyncMethod("GET", path, parameters, restFull, option, callback);

    }

    /**
     * Returns the field itself, not a copy, so entries added to the returned map are sent with
     * later requests.
     */
    public Map<String, String> getContextHeader()
    {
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
        // Replaces the map used by all later requests; it must not be null, because every request
        // method calls isEmpty on it.
        this.contextHeader = contextHeader;
    }

    public RestfulOptions getOption()
    {
        // Null unless setOption has been called.
        return option;
    }

    public void setOption(RestfulOptions option)
    {
        // Takes effect only for requests issued after this call.
        this.option = option;
    }
}
