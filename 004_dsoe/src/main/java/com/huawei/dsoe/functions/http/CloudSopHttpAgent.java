/*
 * Sends HTTP GET, POST, PUT and DELETE requests through RestfulProxy and returns the response
 * content. Every method builds a new RestfulParametes and fills it via initRestfulParam with
 * string query parameters and JSON headers; POST and PUT also set the body, serialized to JSON, as
 * raw data. initRestfulParam copies the x-local-lang header from the HttpContext that
 * OwnerThreadLocal holds for the current thread, so the incoming request's language is sent on.
 * ServiceException and NullPointerException are logged and rethrown as ExceptionWithJsonPath.
 */
package com.huawei.dsoe.functions.http;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.netmatrix.unicbb.restclient.resthelper.RestfulProxy;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CloudSopHttpAgent implements HttpAgent {

    protected static final Logger LOGGER = LoggerFactory.getLogger(CloudSopHttpAgent.class);
    private static final String CONTENT_TYPE_NAME = "Content-Type";
    private static final String CONTENT_TYPE_VALUE = "application/json;charset=UTF-8";
    private static final String X_LOCAL_LANG = "x-local-lang";
    private static final String ACCEPT = "Accept";
    private static final String APPLICATION_JSON = "application/json";

    /**
     * Turns query values into strings: null entries are dropped, Maps and Lists become JSON text
     * and anything else uses toString; e.g. {a=1, b=[1,2], c=null} gives {a="1", b="[1,2]"}.
     */
    Map<String, String> convertQueryParams(Map<String, Object> queryParams) {
        Map<String, String> paramMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
            if (entry.getValue() != null) {
                String valueToString;
                if (entry.getValue() instanceof Map || entry.getValue() instanceof List<?>) {
                    valueToString = JsonUtil.toJson(entry.getValue());
                } else {
                    valueToString = entry.getValue().toString();
                }
                paramMap.put(entry.getKey(), valueToString);
            }
        }
        return paramMap;
    }

    /**
     * 设置http请求头
     *
     * @param paramMap paramMap
     * @param xLocalLang 语言
     */
    private static void setRestfulParameters(Map<String, String> paramMap, String xLocalLang) {
        // Writes into the header map passed in, overwriting entries with these names; the language
        // header is added only when a non-empty language is known.
        paramMap.put(CONTENT_TYPE_NAME, CONTENT_TYPE_VALUE);
        paramMap.put(ACCEPT, APPLICATION_JSON);
        if (StringUtils.isNotEmpty(xLocalLang)) {
            paramMap.put(X_LOCAL_LANG, xLocalLang);
        }
    }

    /**
     * GET方法
     *
     * @param url url
     * @return 响应的数据结果
     * @throws ExceptionWithJsonPath ExceptionWithJsonPath
     */
    @Override
    public Object get(String url, Map<String, Object> queryParams, int timeout) throws ExceptionWithJsonPath {
        RestfulParametes RestfulParametes = new RestfulParametes();
        initRestfulParam(queryParams, RestfulParametes);
        try {
            // The timeout goes straight to RestfulProxy; FuncHttp supplies 60000.
            return RestfulProxy.get(url, RestfulParametes, timeout).getResponseContent();
        } catch (ServiceException | NullPointerException e) {
            if (LOGGER.isErrorEnabled()) {
                // GET is the only method whose error log also records the query parameters,
                // serialized as JSON.
                LOGGER.error("http get send error. url:" + url + ", queryParams: "
                        + JsonUtil.toJson(queryParams), e);
            }
            // The original exception is kept as the cause and its toString becomes the message.
            throw new ExceptionWithJsonPath(e, e.toString());
        }
    }

    /**
     * POST方法
     *
     * @param url         url
     * @param queryParams queryParams
     * @param body        body
     * @return 响应的数据结果
     * @throws ExceptionWithJsonPath ExceptionWithJsonPath
     */
    @Override
    public Object post(String url, Map<String, Object> queryParams, Object body, int timeout)
            throws ExceptionWithJsonPath {
        RestfulParametes RestfulParametes = new RestfulParametes();

        // The body is serialized with JsonUtil before sending, and the JSON content-type header is
        // set whatever the body type.
        RestfulParametes.setRawData(JsonUtil.toJson(body));
        initRestfulParam(queryParams, RestfulParametes);
        try {
            return RestfulProxy.post(url, RestfulParametes, timeout).getResponseContent();
        } catch (ServiceException | NullPointerException e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("http post send error.url:" + url, e);
            }
            throw new ExceptionWithJsonPath(e, e.toString());
        }
    }

    /**
     * PUT方法
     *
     * @param url         url
     * @param queryParams queryParams
     * @param body        body
     * @return 响应的数据结果
     * @throws ExceptionWithJsonPath ExceptionWithJsonPath
     */
    @Override
    public Object put(String url, Map<String, Object> queryParams, Object body, int timeout)
            throws ExceptionWithJsonPath {
        RestfulParametes RestfulParametes = new RestfulParametes();

        RestfulParametes.setRawData(JsonUtil.toJson(body));
        initRestfulParam(queryParams, RestfulParametes);
        try {
            return RestfulProxy.put(url, RestfulParametes, timeout).getResponseContent();
        } catch (ServiceException | NullPointerException e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("http put send error.url:" + url, e);
            }
            throw new ExceptionWithJsonPath(e, e.toString());
        }
    }

    /**
     * DELETE方法
     *
     * @param url         url
     * @param queryParams queryParams
     * @return 响应的数据结果
     * @throws ExceptionWithJsonPath ExceptionWithJsonPath
     */
    @Override
    public Object delete(String url, Map<String, Object> queryParams, int timeout) throws ExceptionWithJsonPath {
        RestfulParametes RestfulParametes = new RestfulParametes();
        initRestfulParam(queryParams, RestfulParametes);
        try {
            return RestfulProxy.delete(url, RestfulParametes, timeout).getResponseContent();
        } catch (ServiceException | NullPointerException e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("http delete send error.url:" + url, e);
            }
            throw new ExceptionWithJsonPath(e, e.toString());
        }
    }

    private void initRestfulParam(Map<String, Object> queryParams, RestfulParametes restfulParametes) {
        if (queryParams != null) {
            // With null queryParams no parameter map is set on the request.
            restfulParametes.setParamMap(convertQueryParams(queryParams));
        }
        // Null when no HttpContext was set for this thread or inherited from its parent; then no
        // language header is sent.
        HttpContext httpContext = OwnerThreadLocal.getHttpContext();
        String lang = httpContext == null ? null : httpContext.getHttpServletRequest().getHeader(X_LOCAL_LANG);
        setRestfulParameters(restfulParametes.getHeaderMap(), lang);
    }

}
