/*
 * Sends HTTP requests through one shared RestAdapter built from the platform REST client factory.
 * getRestfulParameter builds parameters with a JSON content type and an optional raw body.
 * invokeMethod returns a response synchronously, while invokeAsyncMethod hands the result to a
 * callback. Each entry point first rejects a blank URI, then maps the method string to a
 * RestAction and dispatches GET, POST, DELETE, PUT or PATCH. Synchronous calls turn a
 * ServiceException into a status 500 response carrying the translated error, while asynchronous
 * calls translate and rethrow it.
 */
package com.huawei.dsoe.fulfillment.common.util.rest;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.common.template.ExceptionTranslateHelper;
import com.huawei.dsoe.fulfillment.common.util.freemarker.TemplateCommonUtil;
import com.huawei.dsoe.innermodel.enums.RestAction;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * restful http请求工具类
 */
public final class RestfulProxyUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(RestfulProxyUtil.class);

    /**
     * content type
     */
    private static final String CONTENT_TYPE_NAME = "Content-Type";

    private static final String CONTENT_TYPE_VALUE = "application/json;charset=UTF-8";

    private static final String REST_ERR = "Rest exception occurred";

    /**
     * Created once at class load from RestfulFactory.getRestInstance(); all four invoke methods
     * share it.
     */
    private static final RestAdapter REST_ADAPTER = new RestAdapter(RestfulFactory.getRestInstance());

    private RestfulProxyUtil() {
    }

    /**
     * 获取RestfulParametes
     *
     * @param rawData 字符串数据
     * @return RestfulParametes
     */
    public static RestfulParametes getRestfulParameter(final String rawData) {
        RestfulParametes restfulParametes = new RestfulParametes();

        // 默认为Json报文
        restfulParametes.putHttpContextHeader(CONTENT_TYPE_NAME, CONTENT_TYPE_VALUE);
        // The JSON content type is set even without a body, e.g. for a GET; a blank or null
        // rawData leaves the body unset instead of sending whitespace.
        if (StringUtils.isNotBlank(rawData)) {
            restfulParametes.setRawData(rawData);
        }

        return restfulParametes;
    }

    /**
     * 调用Restful请求
     *
     * @param uri Http请求路径
     * @param actionJson Http请求Method
     * @param restfulParametes Http请求参数
     * @return Http返回值
     * @throws ServiceException -
     */
    public static RestfulResponse invokeMethod(final String uri, final String actionJson,
        final RestfulParametes restfulParametes) throws ServiceException {
        // Checked outside the try block, so a blank URI throws InnerServiceException to the caller
        // instead of becoming a failed response.
        checkRequest(uri);

        // The method string is parsed by RestAction.getRestAction; a parsed action outside the
        // five handled ones reaches the default branch.
        RestAction restAction = RestAction.getRestAction(actionJson);
        try {
            // 按照对应的Method进行接口调用
            switch (restAction) {
                case GET:
                    return REST_ADAPTER.get(uri, restfulParametes);
                case POST:
                    return REST_ADAPTER.post(uri, restfulParametes);
                case DELETE:
                    return REST_ADAPTER.delete(uri, restfulParametes);
                case PUT:
                    return REST_ADAPTER.put(uri, restfulParametes);
                case PATCH:
                    return REST_ADAPTER.patch(uri, restfulParametes);
                default:
                    // This exception is thrown inside the try and is itself a ServiceException, so
                    // it is caught below and returned as a status 500 response rather than
                    // propagated.
                    throw TemplateCommonUtil.buildResTemplateException("fulfillment.res_file_invalid.error");
            }
        } catch (ServiceException exception) {
            LOGGER.error(REST_ERR, exception);
            // Failures are returned, not thrown: callers must check the response status, which is
            // 500 with the translated exception formatted into the response JSON.
            return buildFailedResponse(ExceptionTranslateHelper.transException(uri, actionJson, exception));
        }
    }

    /**
     * 调用Restful请求
     *
     * @param uri Http请求路径
     * @param actionJson Http请求Method
     * @param restfulParametes Http请求参数
     * @param restfulOptions restful配置
     * @return Http返回值
     * @throws ServiceException -
     */
    public static RestfulResponse invokeMethod(final String uri, final String actionJson,
        final RestfulParametes restfulParametes, final RestfulOptions restfulOptions) throws ServiceException {
        // Same flow as the three-argument overload, with restfulOptions passed to every adapter
        // call.
        checkRequest(uri);

        RestAction restAction = RestAction.getRestAction(actionJson);
        try {
            // 按照对应的Method进行接口调用
            switch (restAction) {
                case GET:
                    return REST_ADAPTER.get(uri, restfulParametes, restfulOptions);
                case POST:
                    return REST_ADAPTER.post(uri, restfulParametes, restfulOptions);
                case DELETE:
                    return REST_ADAPTER.delete(uri, restfulParametes, restfulOptions);
                case PUT:
                    return REST_ADAPTER.put(uri, restfulParametes, restfulOptions);
                case PATCH:
                    return REST_ADAPTER.patch(uri, restfulParametes, restfulOptions);
                default:
                    // Also caught below, so an unsupported method becomes a status 500 response.
                    throw TemplateCommonUtil.buildResTemplateException("fulfillment.res_file_invalid.error");
            }
        } catch (ServiceException exception) {
            LOGGER.error(REST_ERR, exception);
            return buildFailedResponse(ExceptionTranslateHelper.transException(uri, actionJson, exception));
        }
    }

    /**
     * 异步方式调用Restful请求
     *
     * @param uri Http请求路径
     * @param method Http请求Method
     * @param restfulParametes Http请求参数
     * @param restfulAsyncCallback 异步操作回调类
     * @throws ServiceException -
     */
    public static void invokeAsyncMethod(final String uri, final String method,
        final RestfulParametes restfulParametes, final RestfulAsyncCallback restfulAsyncCallback)
        throws ServiceException {
        // A blank URI throws before any request is sent, and the callback is never invoked.
        checkRequest(uri);

        RestAction restAction = RestAction.getRestAction(method);
        try {
            // 按照对应的Method进行接口调用
            switch (restAction) {
                case GET:
                    REST_ADAPTER.asyncGet(uri, restfulParametes, restfulAsyncCallback);
                    break;
                case POST:
                    REST_ADAPTER.asyncPost(uri, restfulParametes, restfulAsyncCallback);
                    break;
                case DELETE:
                    REST_ADAPTER.asyncDelete(uri, restfulParametes, restfulAsyncCallback);
                    break;
                case PUT:
                    REST_ADAPTER.asyncPut(uri, restfulParametes, restfulAsyncCallback);
                    break;
                case PATCH:
                    REST_ADAPTER.asyncPatch(uri, restfulParametes, restfulAsyncCallback);
                    break;
                default:
                    // Caught below like adapter errors, so the caller receives it translated by
                    // ExceptionTranslateHelper.
                    throw TemplateCommonUtil.buildResTemplateException("fulfillment.res_file_invalid.error");
            }
        } catch (ServiceException exception) {
            LOGGER.error(REST_ERR, exception);
            // With no response object to carry the error, the asynchronous path translates and
            // rethrows it instead.
            throw ExceptionTranslateHelper.transException(uri, method, exception);
        }
    }

    /**
     * 异步方式调用Restful请求
     *
     * @param uri Http请求路径
     * @param method Http请求Method
     * @param restfulParametes Http请求参数
     * @param restfulOptions restful配置
     * @param restfulAsyncCallback 异步操作回调类
     * @throws ServiceException -
     */
    public static void invokeAsyncMethod(final String uri, final String method,
        final RestfulParametes restfulParametes, final RestfulOptions restfulOptions,
        final RestfulAsyncCallback restfulAsyncCallback) throws ServiceException {
        // Same flow as the four-argument asynchronous overload, with restfulOptions passed to each
        // adapter call.
        checkRequest(uri);

        RestAction restAction = RestAction.getRestAction(method);
        try {
            // 按照对应的Method进行接口调用
            switch (restAction) {
                case GET:
                    REST_ADAPTER.asyncGet(uri, restfulParametes, restfulOptions, restfulAsyncCallback);
                    break;
                case POST:
                    REST_ADAPTER.asyncPost(uri, restfulParametes, restfulOptions, restfulAsyncCallback);
                    break;
                case DELETE:
                    REST_ADAPTER.asyncDelete(uri, restfulParametes, restfulOptions, restfulAsyncCallback);
                    break;
                case PUT:
                    REST_ADAPTER.asyncPut(uri, restfulParametes, restfulOptions, restfulAsyncCallback);
                    break;
                case PATCH:
                    REST_ADAPTER.asyncPatch(uri, restfulParametes, restfulOptions, restfulAsyncCallback);
                    break;
                default:
                    throw TemplateCommonUtil.buildResTemplateException("fulfillment.res_file_invalid.error");
            }
        } catch (ServiceException exception) {
            LOGGER.error(REST_ERR, exception);
            // Rethrown after translation, including the exception raised by the default branch.
            throw ExceptionTranslateHelper.transException(uri, method, exception);
        }
    }

    /**
     * 入参校验，uri为空抛异常
     *
     * @param uri -
     * @throws InnerServiceException -
     */
    private static void checkRequest(final String uri) throws InnerServiceException {
        if (StringUtils.isBlank(uri)) {
            // The single message argument states the reason for the rejection.
            throw new InnerServiceException("fulfillment.inner_process.failed",
                new String[]{"request uri is empty"});
        }
    }

    /**
     * 构建请求失败的RestfulResponse
     *
     * @param exception 异常
     * @return RestfulResponse
     */
    private static RestfulResponse buildFailedResponse(final ServiceException exception) {
        RestfulResponse response = new RestfulResponse();
        // The status is fixed at 500 for every caught ServiceException, whatever status the
        // original failure carried.
        response.setStatus(500);
        // formatException renders the translated exception as the response JSON body.
        response.setResponseJson(ExceptionTranslateHelper.formatException(exception));
        return response;
    }
}
