/*
 * Wraps the management service's report-event REST endpoints: listing events page by page,
 * updating one event, reporting a batch, clearing events and counting events grouped by a field.
 * Each operation has a blocking form and an async form that build the same path, headers and body.
 * The blocking form sends the request through RestClientUtil.invokeMethod and either parses the
 * body or throws. The async form gives the request and callback to
 * RestClientUtil.invokeAsyncMethod and returns. All methods share one Restful client, created on
 * first use, plus the option and context header fields that callers set beforehand.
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
import com.huawei.dsoe.dsoemanagementservice.client.model.BatchClosedLoopEvents;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上报事件处理接口
 */
public class ClosedLoopEventResource {

    /**
     * Request options handed unchanged to every invoke call; it stays null unless setOption is
     * called first.
     */
    private RestfulOptions option = null;
    /**
     * Extra headers for every request. The map starts empty, and it is attached to the parameters
     * only once it has at least one entry.
     */
    private Map<String, String> contextHeader = new HashMap<String, String>(1);
    /**
     * Client shared by all methods. Once set, whether by the constructor or by the first request,
     * every later call reuses it.
     */
    private Restful restFull = null;

    /**
     * Leaves the client null, so the first request creates it through RestfulFactory.
     */
    public ClosedLoopEventResource() {
    }

    /**
     * Uses the given client for every request instead of the factory one.
     */
    public ClosedLoopEventResource(Restful restFullout) {
        this.restFull = restFullout;
    }

    /**
     * 分页查询事件列表
     *
     * @param limit 常用于分页，表示每页的记录数，可选
     * @param offset 常用于分页，表示偏移量即从第N条开始，可选
     * @param sortField 表示排序字段名，可选
     * @param sortType 表示排序类型，可选
     * @param sortModel 表示排序模型，可选
     * @param filters 表示过滤字段及其值，值为字符串，可选
     * @return BatchClosedLoopEvents 
     */
    public BatchClosedLoopEvents getEventList(Integer limit, Integer offset, String sortField, String sortType, String sortModel, String filters)
        throws ServiceException {
        // create path and map variables
        String path = "/rest/dsoe-management/v1/report-event";

        // The client is created once and stored, so later calls on this instance skip the factory.
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        // An empty map is not set at all, so the request carries only the headers the parameters
        // object adds itself.
        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }

        // Each non-null argument is passed to parameterToString along with the path so far, and
        // the result replaces the path. The parameters are therefore applied in the order limit,
        // offset, sortField, sortType, sortModel, filters. A null argument leaves the path as it
        // is.
        if (limit != null) {
            path = RestClientUtil.parameterToString(path, "", "limit", limit);
        }

        if (offset != null) {
            path = RestClientUtil.parameterToString(path, "", "offset", offset);
        }

        if (sortField != null) {
            path = RestClientUtil.parameterToString(path, "", "sortField", sortField);
        }

        if (sortType != null) {
            path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        }

        if (sortModel != null) {
            path = RestClientUtil.parameterToString(path, "", "sortModel", sortModel);
        }

        if (filters != null) {
            path = RestClientUtil.parameterToString(path, "", "filters", filters);
        }

        // make the HTTP request

        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, restFull, option);
        // A null response produces no exception; the method returns null instead.
        if (response != null) {
            // Integer division by 100 accepts any status from 200 to 299. For example, 204 / 100 =
            // 2 is parsed, while 302 / 100 = 3 goes to the error branch.
            if ((response.getStatus() / 100) == 2) {
                try {
                    // The body is read as JSON into the batch model through the TypeReference, so
                    // the generic type is kept.
                    return (BatchClosedLoopEvents) JsonUtil.unMarshal(response.getResponseContent(),
                            new TypeReference<BatchClosedLoopEvents>() {
                            });
                } catch (Exception e) {
                    // When a 2xx body fails to parse, the parse exception is replaced by a 400
                    // "bad_param" error, whatever status the server sent.
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                // The error carries the operation name as its description and the raw response
                // body as its detail, with the server's status as its code.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[] {"Exception Module: getEventList"});
                exceptionArgs.setDetailArgs(new String[] {response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        } else {
            // Callers must handle null as well as a parsed result.
            return null;
        }
    }

    /**
     * 分页查询事件列表
     *
     * @param limit 常用于分页，表示每页的记录数，可选
     * @param offset 常用于分页，表示偏移量即从第N条开始，可选
     * @param sortField 表示排序字段名，可选
     * @param sortType 表示排序类型，可选
     * @param sortModel 表示排序模型，可选
     * @param filters 表示过滤字段及其值，值为字符串，可选
     * @param callback callback
     */
    public void asyncgetEventList(Integer limit, Integer offset, String sortField, String sortType, String sortModel, String filters,
            RestfulAsyncCallback callback) throws ServiceException {
        // create path and map variables
        String path = "/rest/dsoe-management/v1/report-event";

        // The path and parameters are built the same way as in getEventList. Nothing about the
        // response is handled here; the callback is passed to invokeAsyncMethod unchanged.
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }

        // The same query order as in the blocking form: limit, offset, sortField, sortType,
        // sortModel, filters.
        if (limit != null) {
            path = RestClientUtil.parameterToString(path, "", "limit", limit);
        }

        if (offset != null) {
            path = RestClientUtil.parameterToString(path, "", "offset", offset);
        }

        if (sortField != null) {
            path = RestClientUtil.parameterToString(path, "", "sortField", sortField);
        }

        if (sortType != null) {
            path = RestClientUtil.parameterToString(path, "", "sortType", sortType);
        }

        if (sortModel != null) {
            path = RestClientUtil.parameterToString(path, "", "sortModel", sortModel);
        }

        if (filters != null) {
            path = RestClientUtil.parameterToString(path, "", "filters", filters);
        }

        // make the HTTP request

        RestClientUtil.invokeAsyncMethod("GET", path, parameters, restFull, option, callback);

    }

    /**
     * 根据事件唯一标识更新该事件相关字段
     *
     * @param event event
     * @param isNeedTrans isNeedTrans
     * @return JsonNode 
     */
    public JsonNode updateEvent(JsonNode event, String isNeedTrans) throws ServiceException {
        // The event is kept as an Object so that JsonUtil.marshal can serialise it as the request
        // body.
        Object postBody = event;
        // verify the required parameter 'event' is set
        if (event == null) {
            // A missing event is rejected with 400 before any client is created or request is
            // sent.
            throw new ServiceException("Missing the required parameter 'event' when calling updateEvent", 400);
        }

        // create path and map variables
        String path = "/rest/dsoe-management/v1/report-event";

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }

        // isNeedTrans is the only query parameter for this call, and it is skipped when null.
        if (isNeedTrans != null) {
            path = RestClientUtil.parameterToString(path, "", "isNeedTrans", isNeedTrans);
        }

        // make the HTTP request

        if (postBody != null) {
            try {
                // The content type is picked by HttpUtil.selectHeaderContentType from a
                // one-element list, so JSON is the only candidate.
                String[] contentTypes = {"application/json"
                };
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);
                parameters.putHttpContextHeader("Content-Type", contentType);
                // The body is serialised before the request is sent, so a marshalling failure
                // never reaches the server.
                parameters.setRawData(JsonUtil.marshal(postBody));
            } catch (IOException e) {
                // A serialisation IOException becomes a 400 "bad_param" error.
                throw new ServiceException("bad_param", 400);
            }
        }
        // A PUT to the same path that getEventList reads with GET. The response is handled in the
        // same way: 2xx is parsed, anything else throws.
        RestfulResponse response = RestClientUtil.invokeMethod("PUT", path, parameters, restFull, option);
        if (response != null) {
            if ((response.getStatus() / 100) == 2) {
                try {
                    // The response is returned as a generic JSON tree, with no model type applied.
                    return (JsonNode) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<JsonNode>() {
                    });
                } catch (Exception e) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[] {"Exception Module: updateEvent"});
                exceptionArgs.setDetailArgs(new String[] {response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        } else {
            // A null response returns null here as well.
            return null;
        }
    }

    /**
     * 根据事件唯一标识更新该事件相关字段
     *
     * @param event event
     * @param isNeedTrans isNeedTrans
     * @param callback callback
     */
    public void asyncupdateEvent(JsonNode event, String isNeedTrans, RestfulAsyncCallback callback) throws ServiceException {
        // Validation and marshalling run before the request is handed over, so their errors are
        // still thrown synchronously.
        Object postBody = event;
        // verify the required parameter 'event' is set
        if (event == null) {
            throw new ServiceException("Missing the required parameter 'event' when calling updateEvent", 400);
        }

        // create path and map variables
        String path = "/rest/dsoe-management/v1/report-event";

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }

        if (isNeedTrans != null) {
            path = RestClientUtil.parameterToString(path, "", "isNeedTrans", isNeedTrans);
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

        // Control returns as soon as the PUT is handed to invokeAsyncMethod along with the
        // callback.
        RestClientUtil.invokeAsyncMethod("PUT", path, parameters, restFull, option, callback);

    }

    /**
     * 上报事件处理接口
     *
     * @param events events
     * @param matchRuleMaxNum matchRuleMaxNum
     */
    public void reportEvent(List<JsonNode> events, Integer matchRuleMaxNum) throws ServiceException {
        // The whole list is serialised as one JSON body, in list order.
        Object postBody = events;
        // verify the required parameter 'events' is set
        if (events == null) {
            throw new ServiceException("Missing the required parameter 'events' when calling reportEvent", 400);
        }

        // create path and map variables
        String path = "/rest/dsoe-management/v1/report-event";

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }

        // matchRuleMaxNum is added to the path only when it is given.
        if (matchRuleMaxNum != null) {
            path = RestClientUtil.parameterToString(path, "", "matchRuleMaxNum", matchRuleMaxNum);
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
        // A non-2xx status throws with that status and the body. The body is not parsed.
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, restFull, option);
        if (response != null) {
            RestClientUtil.checkStatus(response, "reportEvent");
            return;
        } else {
            // A null response ends the call normally, just as a 2xx response does.
            return;
        }
    }

    /**
     * 上报事件处理接口
     *
     * @param events events
     * @param matchRuleMaxNum matchRuleMaxNum
     * @param callback callback
     */
    public void asyncreportEvent(List<JsonNode> events, Integer matchRuleMaxNum, RestfulAsyncCallback callback) throws ServiceException {
        // The checks and body are the same as in reportEvent; only the dispatch differs.
        Object postBody = events;
        // verify the required parameter 'events' is set
        if (events == null) {
            throw new ServiceException("Missing the required parameter 'events' when calling reportEvent", 400);
        }

        // create path and map variables
        String path = "/rest/dsoe-management/v1/report-event";

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }

        if (matchRuleMaxNum != null) {
            path = RestClientUtil.parameterToString(path, "", "matchRuleMaxNum", matchRuleMaxNum);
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

        // The POST is handed over with the callback, and the response is not examined here.
        RestClientUtil.invokeAsyncMethod("POST", path, parameters, restFull, option, callback);

    }

    /**
     * 清除事件
     *
     */
    public void cleanEvent() throws ServiceException {
        // create path and map variables
        String path = "/rest/dsoe-management/v1/report-event/clean";

        // This call has no query parameters and no body; it sends a POST to the "clean" sub-path.
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }

        // make the HTTP request

        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, restFull, option);
        // A 2xx response returns, and a null response also returns without error.
        if (response != null) {
            RestClientUtil.checkStatus(response, "cleanEvent");
            return;
        } else {
            return;
        }
    }

    /**
     * 清除事件
     *
     * @param callback callback
     */
    public void asynccleanEvent(RestfulAsyncCallback callback) throws ServiceException {
        // create path and map variables
        String path = "/rest/dsoe-management/v1/report-event/clean";

        // The same request as cleanEvent, dispatched asynchronously with the callback.
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }

        // make the HTTP request

        RestClientUtil.invokeAsyncMethod("POST", path, parameters, restFull, option, callback);

    }

    /**
     * 根据事件某个字段分类统计事件数量
     *
     * @param groupBy groupBy
     * @param filters filters
     * @return List<JsonNode> 
     */
    public List<JsonNode> eventStatistics(String groupBy, String filters) throws ServiceException {
        // verify the required parameter 'groupBy' is set
        if (groupBy == null) {
            // groupBy is required and is checked before anything else. filters is optional.
            throw new ServiceException("Missing the required parameter 'groupBy' when calling eventStatistics", 400);
        }

        // create path and map variables
        String path = "/rest/dsoe-management/v1/report-event/statistics";

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }

        // filters is applied before groupBy, so the path gets them in that order.
        if (filters != null) {
            path = RestClientUtil.parameterToString(path, "", "filters", filters);
        }

        if (groupBy != null) {
            path = RestClientUtil.parameterToString(path, "", "groupBy", groupBy);
        }

        // make the HTTP request

        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, restFull, option);
        if (response != null) {
            if ((response.getStatus() / 100) == 2) {
                try {
                    // The body is parsed as a JSON array into a list of nodes. The cast to List is
                    // unchecked.
                    return (List<JsonNode>) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<List<JsonNode>>() {
                    });
                } catch (Exception e) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[] {"Exception Module: eventStatistics"});
                exceptionArgs.setDetailArgs(new String[] {response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }
        } else {
            // A null response returns null, not an empty list.
            return null;
        }
    }

    /**
     * 根据事件某个字段分类统计事件数量
     *
     * @param groupBy groupBy
     * @param filters filters
     * @param callback callback
     */
    public void asynceventStatistics(String groupBy, String filters, RestfulAsyncCallback callback) throws ServiceException {
        // verify the required parameter 'groupBy' is set
        if (groupBy == null) {
            // The same required groupBy check as in the blocking form, thrown before dispatch.
            throw new ServiceException("Missing the required parameter 'groupBy' when calling eventStatistics", 400);
        }

        // create path and map variables
        String path = "/rest/dsoe-management/v1/report-event/statistics";

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }

        // filters is applied before groupBy, as in eventStatistics.
        if (filters != null) {
            path = RestClientUtil.parameterToString(path, "", "filters", filters);
        }

        if (groupBy != null) {
            path = RestClientUtil.parameterToString(path, "", "groupBy", groupBy);
        }

        // make the HTTP request

        RestClientUtil.invokeAsyncMethod("GET", path, parameters, restFull, option, callback);

    }

    /* getter/setter */

    public Map<String, String> getContextHeader() {
        // Returns the map object that the requests use, so entries a caller puts into it are sent
        // with later requests.
        return contextHeader;
    }

    public void setContextHeader(Map<String, String> contextHeader) {
        // The map must not be null, because every request method calls isEmpty on it.
        this.contextHeader = contextHeader;
    }

    public RestfulOptions getOption() {
        // Returns whatever was last set, which is null by default.
        return option;
    }

    public void setOption(RestfulOptions option) {
        // Affects only requests made after this call.
        this.option = option;
    }

}
