/*
 * Shared base of the http_get, http_post, http_put and http_delete script functions.
 * implCoerceValue waits until nested functions in the named arguments are resolved, substitutes
 * ${name} placeholders in the url from pathPara, picks the HTTP method from getName, sends the
 * request through the static httpAgent with a fixed timeout, and narrows the response with the
 * resultFilter path. The agent is one static field shared by all instances and threads,
 * replaceable through changeHttpAgent.
 */
package com.huawei.dsoe.functions.http;

import com.huawei.baize.resource.jpath.JPathHelper;
import com.huawei.baize.resource.jpath.PathContext;
import com.huawei.baize.resource.jpath.exception.BaizeInvalidPathException;
import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.function.common.JsonPathUtil;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.log.ExceptionStackLogger;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FuncHttp extends FunctionWithNamedParam {
    private static final Logger LOGGER = LoggerFactory.getLogger(FuncHttp.class);
    private static final FunctionParamSchema[] PARAM_SCHEMA = new FunctionParamSchema[]{
            new FunctionParamSchema("queryPara", Map.class, false, false),
            new FunctionParamSchema("pathPara", Map.class, false, false),
            new FunctionParamSchema("url", String.class, true, false),
            new FunctionParamSchema("body", Object.class, false, true),
            new FunctionParamSchema("resultFilter", String.class, false, false),
            new FunctionParamSchema("resultSchema", Map.class, false, false)
    };
    private static final int TIMEOUT = 60 * 1000; // 60秒
    private static HttpAgent httpAgent = new CloudSopHttpAgent();

    /**
     * Swaps the agent used by all HTTP functions and returns the previous one so the caller can
     * restore it later.
     */
    public static HttpAgent changeHttpAgent(HttpAgent agent) {
        HttpAgent temp = httpAgent;
        httpAgent = agent;
        return temp;
    }

    /**
     * Replaces every occurrence of ${key} with the value's string form: "/users/${id}" with {id=7}
     * gives "/users/7"; a null value becomes "null", and placeholders with no matching key stay as
     * written.
     */
    static String replaceUrlParams(String uri, Map<String, Object> pathPara) {
        String url = uri;
        if (pathPara != null) {
            for (Map.Entry<String, Object> entry : pathPara.entrySet()) {
                String key = "${" + entry.getKey() + "}";
                url = url.replace(key, String.valueOf(entry.getValue()));
            }
        }
        return url;
    }

    /**
     * 调用json path来筛选数据。
     *
     * @param data    待筛选的数据
     * @param jsonpath json path
     * @return 筛选后的数据
     * @throws ExceptionWithJsonPath 筛选失败的异常
     */
    static Object filterData(Object data, String jsonpath) throws ExceptionWithJsonPath {
        Object objData = data;
        // String responses are parsed as JSON first so that a path can be applied to them.
        if (data instanceof String) {
            try {
                objData = JsonUtil.objFromString((String) data);
            } catch (IOException err) {
                if (jsonpath == null) {
                    // 无需筛选的string数据，直接返回原始数据
                    return data;
                }
                // With a filter present, a body that is not JSON cannot be queried, so evaluation
                // fails.
                LOGGER.error("response data is not json : {}", ExceptionStackLogger.getCallStack(err));
                throw new ExceptionWithJsonPath("response data is not json, can't apply result filter");
            }
        }

        // A null response or a missing resultFilter returns the data unfiltered; otherwise the
        // path is compiled on every call.
        if (objData != null && jsonpath != null) {
            try {
                PathContext jsonPath = JPathHelper.compile(jsonpath);

                return jsonPath.read(objData, JsonPathUtil.NOT_EXIST_AS_NULL);
            } catch (BaizeInvalidPathException e) {
                String sb = "json path wrong " + e.getMessage();
                // addLocator marks the resultFilter argument as the location of the bad path.
                throw new ExceptionWithJsonPath(e, sb).addLocator("resultFilter");
            }
        } else {
            return objData;
        }
    }

    @Override
    protected FunctionParamSchema[] getParamSchema() {
        return PARAM_SCHEMA;
    }

    /**
     * 执行函数
     *
     * @param globalContext globalContext
     * @param localContext  currentContext
     * @return true表示执行成功
     * @throws ExceptionWithJsonPath a error with JsonPath of obj
     */
    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
            throws ExceptionWithJsonPath, ScriptExecuteException {
        FuncExecutor.deepExecute(globalContext, localContext, mapArgs);
        if (FuncExecutor.containFunction(mapArgs)) {
            return false; // 若子函数还未计算过，则暂不计算本函数
        }

        String url = (String) mapArgs.get("url");
        // pathPara and queryPara are optional and may be null; replaceUrlParams and the agent's
        // query handling both accept null.
        Map<String, Object> pathPara = CastUtil.castMap(mapArgs.get("pathPara"), String.class, Object.class);
        Map<String, Object> queryPara = CastUtil.castMap(mapArgs.get("queryPara"), String.class, Object.class);
        String resultFilter = (String) mapArgs.get("resultFilter");
        Object body = mapArgs.get("body");

        url = replaceUrlParams(url, pathPara);

        // The method is chosen by function name; a name matching none of the four leaves response
        // null, and filterData then returns null.
        String name = getName();
        Object response = null;
        if ("http_get".equals(name)) {
            response = httpAgent.get(url, queryPara, TIMEOUT);
        } else if ("http_post".equals(name)) {
            // Only POST and PUT forward body; GET and DELETE ignore it.
            response = httpAgent.post(url, queryPara, body, TIMEOUT);
        } else if ("http_put".equals(name)) {
            response = httpAgent.put(url, queryPara, body, TIMEOUT);
        } else if ("http_delete".equals(name)) {
            response = httpAgent.delete(url, queryPara, TIMEOUT);
        }
        value = filterData(response, resultFilter);
        return true;
    }

}
