package com.huawei.dsoe.eca.utils;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RestfulProxyUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(RestfulProxyUtil.class);
    /**
     * A single adapter is built when the class loads and is shared by every request.
     */
    private static final RestAdapter REST_ADAPTER = new RestAdapter(RestfulFactory.getRestInstance());

    private RestfulProxyUtil() {
    }

    /**
     * Do Request with method
     * @param restAction the  rest action
     * @param uri the rest url
     * @param sendBody the request body
     * @return RestfulResponse the response entity
     * @throws ServiceException the service exception
     */
    public static RestfulResponse doRequest(RestAction restAction, String uri, Object sendBody)
            throws ServiceException {
        // The JSON Content-Type and Accept headers are always set, even when no body is sent.
        RestfulParametes parameters = new RestfulParametes();
        parameters.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        parameters.putHttpContextHeader("Accept", "application/json");
        if (Objects.nonNull(sendBody)) {
            // A String body is sent as it is and is assumed to be JSON already. Any other object
            // is serialized with JsonUtil. A null body sends no raw data.
            if (sendBody instanceof String) {
                parameters.setRawData((String) sendBody);
            } else {
                parameters.setRawData(JsonUtil.toJson(sendBody));
            }
        }
        // No RestfulOptions are passed on this path.
        return doRequest(restAction, uri, parameters, null);
    }

    /**
     * Do Request with all params
     * @param method the rest api method
     * @param url the rest url
     * @param parameters the request parameters
     * @param options the request options
     * @return RestfulResponse the response entity
     * @throws ServiceException the service exception
     */
    public static RestfulResponse doRequest(String method, String url, RestfulParametes parameters,
            RestfulOptions options) throws ServiceException {

        // The verb string is converted first, so an unknown method raises InnerServiceException
        // before the url is checked.
        RestAction restAction = RestAction.getRestAction(method);
        return doRequest(restAction, url, parameters, options);

    }

    /**
     * Do Request with all params
     * @param restAction the rest method
     * @param url the rest url
     * @param parameters the request parameters
     * @param options the request options
     * @return RestfulResponse the response entity
     * @throws ServiceException the service exception
     */
    public static RestfulResponse doRequest(RestAction restAction, String url, RestfulParametes parameters,
            RestfulOptions options) throws ServiceException {
        // The check must run before the switch, because switching on a null enum would throw
        // NullPointerException instead of BadReqException.
        checkUriAndMethodValid(url, restAction);

        switch (restAction) {
            case GET:
                return REST_ADAPTER.get(url, parameters, options);
            case POST:
                return REST_ADAPTER.post(url, parameters, options);
            case DELETE:
                return REST_ADAPTER.delete(url, parameters, options);
            case PUT:
                return REST_ADAPTER.put(url, parameters, options);
            case PATCH:
                return REST_ADAPTER.patch(url, parameters, options);
            // This is reached only if a constant is added to RestAction without a matching case
            // here.
            default:
                throw new InnerServiceException("closedloop.eca.enum_out_of_range.error", "rest method",
                        restAction.name());
        }
    }

    private static void checkUriAndMethodValid(String uri, RestAction method) throws ServiceException {
        // A blank url is rejected, whether it is null, empty or whitespace only.
        if (StringUtils.isBlank(uri)) {
            LOGGER.error("Request url is null.");
            throw new BadReqException("closedloop.eca.inner.error", "Request url is null.");
        }
        if (method == null) {
            LOGGER.error("Request type is null.");
            throw new BadReqException("closedloop.eca.inner.error", "Request type is null.");
        }
    }
}
