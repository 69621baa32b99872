/*
 * Wraps the v2 closed-loop record and rule REST endpoints as Java calls, each in a blocking form
 * and an async form that hands the response to a RestfulAsyncCallback. Every method follows the
 * same steps: reject missing required arguments, fill the path template and query string, take the
 * shared Restful client (fetched from RestfulFactory on first use unless one was injected), attach
 * the shared context headers and any JSON body, then send through RestClientUtil with the shared
 * RestfulOptions. Blocking calls that return data accept only 2xx statuses and unmarshal the body,
 * while the void ones pass status handling to RestClientUtil.checkStatus. The restFull, option and
 * contextHeader fields are shared by all calls on an instance, so a setter affects every later
 * request.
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
import com.huawei.dsoe.dsoemanagementservice.model.ActionPriority;
import com.huawei.dsoe.dsoemanagementservice.model.BatchClosedLoopRecordsV2;
import com.huawei.dsoe.dsoemanagementservice.client.model.ClosedLoopRecordV2;
import com.huawei.dsoe.dsoemanagementservice.client.model.Rule;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClosedLoopSvcResourceV2 {
    /**
     * Null until setOption is called; passed unchanged as the options argument to every
     * invokeMethod and invokeAsyncMethod call.
     */
    private RestfulOptions option = null;
    /**
     * Starts as an empty map and is handed to a request only when it has entries. Every request
     * calls isEmpty on it, so it must not be null.
     */
    private Map<String, String> contextHeader = new HashMap<String, String>(1);
    /**
     * Once this holds a non-null client, every later call on the instance reuses it, whether the
     * client was injected or fetched lazily.
     */
    private Restful restFull = null;

    /**
     * Leaves restFull null, so the first request on this instance fetches a client from
     * RestfulFactory.getRestInstance().
     */
    public ClosedLoopSvcResourceV2() {
    }

    /**
     * A null argument behaves like the no-arg constructor, because each method re-checks restFull
     * before sending.
     */
    public ClosedLoopSvcResourceV2(Restful restFullout) {
        this.restFull = restFullout;
    }

    /**
     * All six arguments are optional filters. Returns the parsed BatchClosedLoopRecordsV2 on a 2xx
     * status and null when RestClientUtil returns no response, and throws ServiceException for any
     * other status.
     */
    public BatchClosedLoopRecordsV2 getClosedLoopRecordList(Integer limit,
            Integer offset,
            String sortField,
            String sortType,
            String sortModel,
            String filters)
            throws ServiceException {
        // The template has no placeholders, so the only part of the URL that varies is the query
        // string built below.
        String methodPath = "/rest/dsoe-management/v2/closed-loop-records";
        // 创建Reatful客户端实例
        if (restFull == null) {
            // Lazy lookup on the first call. The stored client then serves all later blocking and
            // async calls on this instance.
            restFull = RestfulFactory.getRestInstance();
        }
        // 创建REST请求消息头对象

        RestfulParametes restfulParametesPara = new RestfulParametes();
        // With no context headers, setHeaderMap is never called, and the request goes out with
        // whatever RestfulParametes holds by itself.
        if (!contextHeader.isEmpty()) {
            restfulParametesPara.setHeaderMap(contextHeader);
        }

        // 构造REST请求路径

        if (limit != null) {
            // Each non-null argument is passed, with its name and the current path, to
            // RestClientUtil.parameterToString, and the returned string replaces the path. The
            // parameters are added in the order limit, offset, sortField, sortType, sortModel,
            // filters. A null argument is left out entirely rather than sent empty.
            methodPath = RestClientUtil.parameterToString(methodPath, "", "limit", limit);
        }
        if (offset != null) {
            methodPath = RestClientUtil.parameterToString(methodPath, "", "offset", offset);
        }
        if (sortField != null) {
            methodPath = RestClientUtil.parameterToString(methodPath, "", "sortField", sortField);
        }
        if (sortType != null) {
            methodPath = RestClientUtil.parameterToString(methodPath, "", "sortType", sortType);
        }
        if (sortModel != null) {
            methodPath = RestClientUtil.parameterToString(methodPath, "", "sortModel", sortModel);
        }
        if (filters != null) {
            methodPath = RestClientUtil.parameterToString(methodPath, "", "filters", filters);
        }
        // 调用接口

        RestfulResponse resWrap = RestClientUtil
                .invokeMethod("GET", methodPath, restfulParametesPara, restFull, option);

        // 构造结果

        if (null != resWrap) {
            // Integer division keeps only the hundreds digit of the status. For example, 200 and
            // 204 give 2 and are parsed, while 302, 404 and 500 give 3, 4 and 5 and go to the
            // error branch.
            if (resWrap.getStatus() / 100 == 2) {
                try {
                    // The anonymous TypeReference subclass carries the generic target type to
                    // JsonUtil.unMarshal.
                    return JsonUtil.unMarshal(resWrap.getResponseContent(),
                            new TypeReference<BatchClosedLoopRecordsV2>() {});
                } catch (Exception e) {
                    // Any exception while unmarshalling a 2xx body is reported as "bad_param" with
                    // code 400, not only IOException. The original exception is not attached.
                    throw new ServiceException("bad_param", 400);
                }
            } else {

                // The remote status becomes the exception code, so a 404 from the server surfaces
                // as ServiceException 404. The description names this method, and the detail holds
                // the raw response body.
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[] {"Exception Module: getClosedLoopRecordList" });
                args.setDetailArgs(new String[] {resWrap.getResponseContent() });
                throw new ServiceException("bad status", resWrap.getStatus(), args);
            }
        }
        // Reached only when invokeMethod returned null, so callers must treat a null result
        // separately from a thrown error.
        return null;
    }

    /**
     * Builds the same request as getClosedLoopRecordList but returns nothing and checks no status.
     * The callback receives the response, and exceptions thrown here come only from building or
     * sending the request.
     */
    public void asyncgetClosedLoopRecordList(Integer limit,
            Integer offset,
            String sortField,
            String sortType,
            String sortModel,
            String filters,
            RestfulAsyncCallback callback)
            throws ServiceException {
        // The path and query order must match the blocking list call; a change to one should be
        // mirrored in the other.
        String methodPath = "/rest/dsoe-management/v2/closed-loop-records";

        // 创建Reatful客户端实例
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }

        // 创建REST请求消息头对象

        RestfulParametes restfulParametesPara = new RestfulParametes();
        if (!contextHeader.isEmpty()) {
            restfulParametesPara.setHeaderMap(contextHeader);
        }

        // 构造REST请求路径

        if (limit != null) {
            // As in the blocking form, null filters are skipped and the rest are appended in a
            // fixed order.
            methodPath = RestClientUtil.parameterToString(methodPath, "", "limit", limit);
        }
        if (offset != null) {
            methodPath = RestClientUtil.parameterToString(methodPath, "", "offset", offset);
        }
        if (sortField != null) {
            methodPath = RestClientUtil.parameterToString(methodPath, "", "sortField", sortField);
        }
        if (sortType != null) {
            methodPath = RestClientUtil.parameterToString(methodPath, "", "sortType", sortType);
        }
        if (sortModel != null) {
            methodPath = RestClientUtil.parameterToString(methodPath, "", "sortModel", sortModel);
        }
        if (filters != null) {
            methodPath = RestClientUtil.parameterToString(methodPath, "", "filters", filters);
        }

        // 调用接口

        RestClientUtil.invokeAsyncMethod("GET", methodPath, restfulParametesPara, restFull, option, callback);

    }

    /**
     * Fetches one record by id. A null recordID throws 400 before any client lookup or network
     * work.
     */
    public ClosedLoopRecordV2 getClosedLoopRecord(String recordID)
            throws ServiceException {
        // 请求参数检查

        if (recordID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'recordID' when calling getClosedLoopRecord", 400);
        }

        // Before substitution, one pair of enclosing square brackets is stripped from recordID,
        // and the result goes through HttpUtil.escapeString. For example, "[abc-1]" becomes
        // "abc-1" and "abc" is unchanged, while "[a][b]" becomes "a][b" because the greedy group
        // spans from the first bracket to the last.
        String methodPath = "/rest/dsoe-management/v2/closed-loop-records/{recordID}";
        // 替换path中的参数

        methodPath = methodPath.replaceAll("\\{recordID\\}",
                HttpUtil.escapeString((recordID.toString()).replaceAll("^\\[(.*)\\]$", "$1")));

        // 创建Reatful客户端实例
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        // 创建REST请求消息头对象

        RestfulParametes restfulParametesPara = new RestfulParametes();
        if (!contextHeader.isEmpty()) {
            restfulParametesPara.setHeaderMap(contextHeader);
        }

        // 调用接口

        RestfulResponse resWrap = RestClientUtil
                .invokeMethod("GET", methodPath, restfulParametesPara, restFull, option);

        // 构造结果

        if (null != resWrap) {
            // Same 2xx rule as the list call: only statuses from 200 to 299 reach the unmarshal
            // step.
            if (resWrap.getStatus() / 100 == 2) {
                try {
                    return JsonUtil.unMarshal(resWrap.getResponseContent(),
                            new TypeReference<ClosedLoopRecordV2>() {});
                } catch (Exception e) {
                    // A malformed success body is reported as 400 "bad_param", just as in the list
                    // call.
                    throw new ServiceException("bad_param", 400);
                }
            } else {

                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[] {"Exception Module: getClosedLoopRecord" });
                args.setDetailArgs(new String[] {resWrap.getResponseContent() });
                // Carries the remote status code and raw body; the description names
                // getClosedLoopRecord.
                throw new ServiceException("bad status", resWrap.getStatus(), args);
            }
        }
        // A null response from RestClientUtil yields null here instead of an exception.
        return null;
    }

    /**
     * The null check and path building run before invokeAsyncMethod, so a missing recordID throws
     * to the caller and never reaches the callback.
     */
    public void asyncgetClosedLoopRecord(String recordID, RestfulAsyncCallback callback)
            throws ServiceException {
        // 请求参数检查

        if (recordID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'recordID' when calling getClosedLoopRecord", 400);
        }

        // Uses the same bracket stripping and escaping as the blocking form, so both produce
        // identical URLs for the same id.
        String methodPath = "/rest/dsoe-management/v2/closed-loop-records/{recordID}";
        // 替换path中的参数

        methodPath = methodPath.replaceAll("\\{recordID\\}", HttpUtil.escapeString(recordID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        // 创建Reatful客户端实例
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        // 创建REST请求消息头对象

        RestfulParametes restfulParametesPara = new RestfulParametes();
        if (!contextHeader.isEmpty()) {
            restfulParametesPara.setHeaderMap(contextHeader);
        }

        // 调用接口

        RestClientUtil.invokeAsyncMethod("GET", methodPath, restfulParametesPara, restFull, option, callback);

    }

    /**
     * Sends the list as a JSON array in a PUT body. Both arguments are required, and no value is
     * returned; errors surface only through exceptions.
     */
    public void updateRecordRulePriority(String recordID,
            List<ActionPriority> actionList)
            throws ServiceException {
        // Because actionList is rejected when null just below, this body is always present by the
        // time the request is built.
        Object postBodyO = actionList;
        // 请求参数检查

        if (recordID == null) {
            throw new ServiceException(
                    "Missing the required parameter 'recordID' when calling updateRecordRulePriority", 400);
        }

        // 请求参数检查

        if (actionList == null) {
            throw new ServiceException(
                    "Missing the required parameter 'actionList' when calling updateRecordRulePriority", 400);
        }

        // The {recordID} placeholder is filled with the same bracket-stripped, escaped id as in
        // the read calls.
        String methodPath = "/rest/dsoe-management/v2/closed-loop-records/{recordID}/action-priority";
        // 替换path中的参数

        methodPath = methodPath.replaceAll("\\{recordID\\}",
                HttpUtil.escapeString((recordID.toString()).replaceAll("^\\[(.*)\\]$", "$1")));

        // 创建Reatful客户端实例
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        // 创建REST请求消息头对象

        RestfulParametes restfulParametesPara = new RestfulParametes();
        if (!contextHeader.isEmpty()) {
            restfulParametesPara.setHeaderMap(contextHeader);
        }

        // This block always runs here, because actionList was rejected when null. The Content-Type
        // comes from HttpUtil.selectHeaderContentType given a single JSON candidate, and the body
        // is JsonUtil.marshal of the list.
        if (postBodyO != null) {
            try {
                String[] contentTypes = {"application/json" };
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);
                restfulParametesPara.putHttpContextHeader("Content-Type", contentType);
                restfulParametesPara.setRawData(JsonUtil.marshal(postBodyO));
            } catch (IOException e) {
                // A serialization failure throws 400 before anything is sent.
                throw new ServiceException("bad_param", 400);
            }
        }

        // 调用接口

        RestfulResponse resWrap = RestClientUtil
                .invokeMethod("PUT", methodPath, restfulParametesPara, restFull, option);

        // 构造结果

        if (null != resWrap) {
            // Status handling is left to RestClientUtil.checkStatus, labelled with this method
            // name. A null response ends the call silently.
            RestClientUtil.checkStatus(resWrap, "updateRecordRulePriority");
        }
        return;
    }

    /**
     * Validation and body serialization run before invokeAsyncMethod and may throw directly to the
     * caller. Only the PUT response is routed to the callback.
     */
    public void asyncupdateRecordRulePriority(String recordID,
            List<ActionPriority> actionList,
            RestfulAsyncCallback callback)
            throws ServiceException {
        // recordID loses its enclosing brackets as in updateRecordRulePriority.
        Object postBodyO = actionList;
        // 请求参数检查

        if (recordID == null) {
            // The message names the blocking method, so it matches updateRecordRulePriority
            // exactly.
            throw new ServiceException(
                    "Missing the required parameter 'recordID' when calling updateRecordRulePriority", 400);
        }

        // 请求参数检查

        if (actionList == null) {
            throw new ServiceException(
                    "Missing the required parameter 'actionList' when calling updateRecordRulePriority", 400);
        }

        String methodPath = "/rest/dsoe-management/v2/closed-loop-records/{recordID}/action-priority";
        // 替换path中的参数

        methodPath = methodPath.replaceAll("\\{recordID\\}", HttpUtil.escapeString(recordID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        // 创建Reatful客户端实例
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        // 创建REST请求消息头对象

        RestfulParametes restfulParametesPara = new RestfulParametes();
        if (!contextHeader.isEmpty()) {
            restfulParametesPara.setHeaderMap(contextHeader);
        }

        // As in the blocking form, this always runs because actionList cannot be null here.
        if (postBodyO != null) {
            try {
                String[] contentTypes = {"application/json" };
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);
                restfulParametesPara.putHttpContextHeader("Content-Type", contentType);
                restfulParametesPara.setRawData(JsonUtil.marshal(postBodyO));
            } catch (IOException e) {
                throw new ServiceException("bad_param", 400);
            }
        }

        // 调用接口

        RestClientUtil.invokeAsyncMethod("PUT", methodPath, restfulParametesPara, restFull, option, callback);

    }

    /**
     * POSTs to the record's execute-action path, with ruleName and an optional actionSelected as
     * query parameters and an optional JSON body. Returns the ClosedLoopRecordV2 parsed from a 2xx
     * reply.
     */
    public ClosedLoopRecordV2 executeAction(String recordID,
            String ruleName,
            String actionSelected,
            JsonNode reqPara)
            throws ServiceException {
        // reqPara is optional. When it is null, no body and no Content-Type header are set.
        Object postBodyO = reqPara;
        // 请求参数检查

        if (recordID == null) {
            throw new ServiceException("Missing the required parameter 'recordID' when calling executeAction",
                    400);
        }

        // 请求参数检查

        if (ruleName == null) {
            throw new ServiceException("Missing the required parameter 'ruleName' when calling executeAction",
                    400);
        }

        // The {recordID} placeholder is replaced before any query text is appended, so query
        // values never pass through that replaceAll.
        String methodPath = "/rest/dsoe-management/v2/closed-loop-records/{recordID}/execute-action";
        // 替换path中的参数

        methodPath = methodPath.replaceAll("\\{recordID\\}",
                HttpUtil.escapeString((recordID.toString()).replaceAll("^\\[(.*)\\]$", "$1")));

        // 创建Reatful客户端实例
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        // 创建REST请求消息头对象

        RestfulParametes restfulParametesPara = new RestfulParametes();
        if (!contextHeader.isEmpty()) {
            restfulParametesPara.setHeaderMap(contextHeader);
        }

        // 构造REST请求路径

        if (ruleName != null) {
            // ruleName is always appended, since null was rejected above; actionSelected is added
            // after it only when non-null.
            methodPath = RestClientUtil.parameterToString(methodPath, "", "ruleName", ruleName);
        }
        if (actionSelected != null) {
            methodPath = RestClientUtil.parameterToString(methodPath, "", "actionSelected", actionSelected);
        }

        // With a null reqPara, the POST goes out with no body.
        if (postBodyO != null) {
            try {
                String[] contentTypes = {"application/json" };
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);
                restfulParametesPara.putHttpContextHeader("Content-Type", contentType);
                restfulParametesPara.setRawData(JsonUtil.marshal(postBodyO));
            } catch (IOException e) {
                throw new ServiceException("bad_param", 400);
            }
        }

        // 调用接口

        RestfulResponse resWrap = RestClientUtil
                .invokeMethod("POST", methodPath, restfulParametesPara, restFull, option);

        // 构造结果

        if (null != resWrap) {
            // The 2xx range check and unmarshal work as in getClosedLoopRecord.
            if (resWrap.getStatus() / 100 == 2) {
                try {
                    return JsonUtil.unMarshal(resWrap.getResponseContent(),
                            new TypeReference<ClosedLoopRecordV2>() {});
                } catch (Exception e) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {

                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[] {"Exception Module: executeAction" });
                args.setDetailArgs(new String[] {resWrap.getResponseContent() });
                // The description names executeAction, and the remote status becomes the exception
                // code.
                throw new ServiceException("bad status", resWrap.getStatus(), args);
            }
        }
        // A null response from RestClientUtil yields null.
        return null;
    }

    /**
     * Same checks and URL as executeAction. The
     * result goes to the callback.
     */
    public void asyncexecuteAction(String recordID,
            String ruleName,
            String actionSelected,
            JsonNode reqPara,
            RestfulAsyncCallback callback)
            throws ServiceException {
        // reqPara may be null here too, in which case the async POST has no body or Content-Type.
        Object postBodyO = reqPara;
        // 请求参数检查

        if (recordID == null) {
            throw new ServiceException("Missing the required parameter 'recordID' when calling executeAction",
                    400);
        }

        // 请求参数检查

        if (ruleName == null) {
            throw new ServiceException("Missing the required parameter 'ruleName' when calling executeAction",
                    400);
        }

        String methodPath = "/rest/dsoe-management/v2/closed-loop-records/{recordID}/execute-action";
        // 替换path中的参数

        methodPath = methodPath.replaceAll("\\{recordID\\}", HttpUtil.escapeString(recordID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        // 创建Reatful客户端实例
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        // 创建REST请求消息头对象

        RestfulParametes restfulParametesPara = new RestfulParametes();
        if (!contextHeader.isEmpty()) {
            restfulParametesPara.setHeaderMap(contextHeader);
        }

        // 构造REST请求路径

        if (ruleName != null) {
            // ruleName and actionSelected are appended in the same order as in executeAction.
            methodPath = RestClientUtil.parameterToString(methodPath, "", "ruleName", ruleName);
        }
        if (actionSelected != null) {
            methodPath = RestClientUtil.parameterToString(methodPath, "", "actionSelected", actionSelected);
        }

        if (postBodyO != null) {
            try {
                String[] contentTypes = {"application/json" };
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);
                restfulParametesPara.putHttpContextHeader("Content-Type", contentType);
                restfulParametesPara.setRawData(JsonUtil.marshal(postBodyO));
            } catch (IOException e) {
                throw new ServiceException("bad_param", 400);
            }
        }

        // 调用接口

        RestClientUtil
                .invokeAsyncMethod("POST", methodPath, restfulParametesPara, restFull, option, callback);

    }

    /**
     * Only recordID is required. The optional JSON body is sent as-is, and on 2xx the reply is
     * parsed into a ClosedLoopRecordV2.
     */
    public ClosedLoopRecordV2 rollbackAction(String recordID,
            JsonNode reqPara)
            throws ServiceException {
        // A null reqPara skips the body block below.
        Object postBodyO = reqPara;
        // 请求参数检查

        if (recordID == null) {
            throw new ServiceException("Missing the required parameter 'recordID' when calling rollbackAction",
                    400);
        }

        // This template has no query parameters, so the escaped recordID is the only variable
        // part.
        String methodPath = "/rest/dsoe-management/v2/closed-loop-records/{recordID}/rollback-action";
        // 替换path中的参数

        methodPath = methodPath.replaceAll("\\{recordID\\}",
                HttpUtil.escapeString((recordID.toString()).replaceAll("^\\[(.*)\\]$", "$1")));

        // 创建Reatful客户端实例
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        // 创建REST请求消息头对象

        RestfulParametes restfulParametesPara = new RestfulParametes();
        if (!contextHeader.isEmpty()) {
            restfulParametesPara.setHeaderMap(contextHeader);
        }

        // Runs only when reqPara was given and sets a JSON Content-Type with the marshalled node.
        if (postBodyO != null) {
            try {
                String[] contentTypes = {"application/json" };
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);
                restfulParametesPara.putHttpContextHeader("Content-Type", contentType);
                restfulParametesPara.setRawData(JsonUtil.marshal(postBodyO));
            } catch (IOException e) {
                throw new ServiceException("bad_param", 400);
            }
        }

        // 调用接口

        RestfulResponse resWrap = RestClientUtil
                .invokeMethod("POST", methodPath, restfulParametesPara, restFull, option);

        // 构造结果

        if (null != resWrap) {
            // Same 2xx rule and unmarshal handling as the other returning calls.
            if (resWrap.getStatus() / 100 == 2) {
                try {
                    return JsonUtil.unMarshal(resWrap.getResponseContent(),
                            new TypeReference<ClosedLoopRecordV2>() {});
                } catch (Exception e) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {

                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[] {"Exception Module: rollbackAction" });
                args.setDetailArgs(new String[] {resWrap.getResponseContent() });
                // The description names rollbackAction; the detail keeps the raw body for
                // diagnosis.
                throw new ServiceException("bad status", resWrap.getStatus(), args);
            }
        }
        return null;
    }

    /**
     * Async counterpart of rollbackAction. The recordID check and serialization still throw to the
     * caller, and the response goes to the callback.
     */
    public void asyncrollbackAction(String recordID,
            JsonNode reqPara,
            RestfulAsyncCallback callback)
            throws ServiceException {
        Object postBodyO = reqPara;
        // 请求参数检查

        if (recordID == null) {
            throw new ServiceException("Missing the required parameter 'recordID' when calling rollbackAction",
                    400);
        }

        // Matches the blocking rollback path so both forms hit the same URL.
        String methodPath = "/rest/dsoe-management/v2/closed-loop-records/{recordID}/rollback-action";
        // 替换path中的参数

        methodPath = methodPath.replaceAll("\\{recordID\\}", HttpUtil.escapeString(recordID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        // 创建Reatful客户端实例
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        // 创建REST请求消息头对象

        RestfulParametes restfulParametesPara = new RestfulParametes();
        if (!contextHeader.isEmpty()) {
            restfulParametesPara.setHeaderMap(contextHeader);
        }

        if (postBodyO != null) {
            try {
                String[] contentTypes = {"application/json" };
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);
                restfulParametesPara.putHttpContextHeader("Content-Type", contentType);
                restfulParametesPara.setRawData(JsonUtil.marshal(postBodyO));
            } catch (IOException e) {
                throw new ServiceException("bad_param", 400);
            }
        }

        // 调用接口

        RestClientUtil
                .invokeAsyncMethod("POST", methodPath, restfulParametesPara, restFull, option, callback);

    }

    /**
     * POSTs a rule under the given service type. Both arguments are required, and the result is
     * only a status check through RestClientUtil.checkStatus.
     */
    public void createRule(String serviceType,
            Rule rule)
            throws ServiceException {
        // Because rule is rejected when null, a JSON body is always attached.
        Object postBodyO = rule;
        // 请求参数检查

        if (serviceType == null) {
            throw new ServiceException("Missing the required parameter 'serviceType' when calling createRule",
                    400);
        }

        // 请求参数检查

        if (rule == null) {
            throw new ServiceException("Missing the required parameter 'rule' when calling createRule", 400);
        }

        // The {serviceType} placeholder gets the same one-pair bracket stripping and escaping used
        // for recordID elsewhere.
        String methodPath = "/rest/dsoe-management/v2/service-type/{serviceType}/rules";
        // 替换path中的参数

        methodPath = methodPath.replaceAll("\\{serviceType\\}",
                HttpUtil.escapeString((serviceType.toString()).replaceAll("^\\[(.*)\\]$", "$1")));

        // 创建Reatful客户端实例
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        // 创建REST请求消息头对象

        RestfulParametes restfulParametesPara = new RestfulParametes();
        if (!contextHeader.isEmpty()) {
            restfulParametesPara.setHeaderMap(contextHeader);
        }

        // This block always runs here, since rule cannot be null at this point.
        if (postBodyO != null) {
            try {
                String[] contentTypes = {"application/json" };
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);
                restfulParametesPara.putHttpContextHeader("Content-Type", contentType);
                restfulParametesPara.setRawData(JsonUtil.marshal(postBodyO));
            } catch (IOException e) {
                // A failure to marshal the rule throws 400 before the request is sent.
                throw new ServiceException("bad_param", 400);
            }
        }

        // 调用接口

        RestfulResponse resWrap = RestClientUtil
                .invokeMethod("POST", methodPath, restfulParametesPara, restFull, option);

        // 构造结果

        if (null != resWrap) {
            // A null response skips the status check, so the call returns normally.
            RestClientUtil.checkStatus(resWrap, "createRule");
        }
        return;
    }

    /**
     * Async counterpart of createRule: the checks, path and body are identical, and only the
     * sending step differs.
     */
    public void asynccreateRule(String serviceType,
            Rule rule,
            RestfulAsyncCallback callback)
            throws ServiceException {
        Object postBodyO = rule;
        // 请求参数检查

        if (serviceType == null) {
            throw new ServiceException("Missing the required parameter 'serviceType' when calling createRule",
                    400);
        }

        // 请求参数检查

        if (rule == null) {
            throw new ServiceException("Missing the required parameter 'rule' when calling createRule", 400);
        }

        // Must match the blocking createRule path.
        String methodPath = "/rest/dsoe-management/v2/service-type/{serviceType}/rules";
        // 替换path中的参数

        methodPath = methodPath.replaceAll("\\{serviceType\\}", HttpUtil.escapeString(serviceType.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        // 创建Reatful客户端实例
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        // 创建REST请求消息头对象

        RestfulParametes restfulParametesPara = new RestfulParametes();
        if (!contextHeader.isEmpty()) {
            restfulParametesPara.setHeaderMap(contextHeader);
        }

        if (postBodyO != null) {
            try {
                String[] contentTypes = {"application/json" };
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);
                restfulParametesPara.putHttpContextHeader("Content-Type", contentType);
                restfulParametesPara.setRawData(JsonUtil.marshal(postBodyO));
            } catch (IOException e) {
                throw new ServiceException("bad_param", 400);
            }
        }

        // 调用接口

        RestClientUtil
                .invokeAsyncMethod("POST", methodPath, restfulParametesPara, restFull, option, callback);

    }

    /**
     * Returns the live map, not a copy, so entries put into it are sent with every later request
     * on this instance.
     */
    public Map<String, String> getContextHeader() {
        return contextHeader;
    }

    /**
     * Replaces the map reference. Later changes the caller makes to the passed map show up in
     * requests, and a null argument would make the next request fail at isEmpty.
     */
    public void setContextHeader(Map<String, String> contextHeader) {
        this.contextHeader = contextHeader;
    }

    /**
     * Returns the options object passed to every invoke call, or null if none was set.
     */
    public RestfulOptions getOption() {
        return option;
    }

    /**
     * Takes effect for all subsequent requests from this instance, blocking and async alike.
     */
    public void setOption(RestfulOptions option) {
        this.option = option;
    }
}
