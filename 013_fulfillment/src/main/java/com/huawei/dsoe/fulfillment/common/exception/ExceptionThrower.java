/*
 * Turns a failed REST response into a thrown ServiceException. checkResponseAndThrowException
 * first resolves a service name through the registered IRestfulMethodIdentifier plugins and
 * returns on a success status. It then lets ResponseUtilsV2 try to raise a typed exception. If
 * that returns normally, it rewrites a JSON object body that carries an exceptionId so its
 * exceptionType is SERVICE_EXCEPTION, and tries once more. As a last step it throws a generic
 * InnerServiceException holding the raw body. The other helpers rethrow a non-null exception or
 * map a URL to a service name.
 */
package com.huawei.dsoe.fulfillment.common.exception;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.common.util.PluginHelper;
import com.huawei.dsoe.plugincbb.fulfillmentprovider.IRestfulMethodIdentifier;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;
import com.huawei.netmatrix.unicbb.exception.exceptionparam.CallServiceExceptionParam;
import com.huawei.netmatrix.unicbb.restclient.resthelper.restcheck.ResponseUtilsV2;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 恢复引擎异常的公共拦截类
 */
public final class ExceptionThrower {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExceptionThrower.class);

    private static final String EXCEPTION_ID = "exceptionId";

    private static final String EXCEPTION_TYPE = "exceptionType";

    private static final String SERVICE_EXCEPTION = "SERVICE_EXCEPTION";


    private static final String UNKOWN = "unknown";

    private ExceptionThrower() {
    }

    /**
     * 检查response，最多两次解析
     *
     * @param rsp         response
     * @param url         url,解析异常时使用
     * @param method      请求方法
     * @throws ServiceException ServiceException
     */
    public static void checkResponseAndThrowException(RestfulResponse rsp, String url,
            String method) throws ServiceException {
        // Resolved before the null check so even the null-response error can name the service; an
        // empty URL or no matching plugin gives "unknown".
        String svcName = getServiceName(url, method);
        if (Objects.isNull(rsp)) {
            LOGGER.warn("<RESTFUL> ReqUrl:{}, SvcName: {}, Response: null",url, svcName);
            throw new InnerServiceException("fulfillment.low_layer_service_response.error",
                    new String[]{svcName,"response is null"});
        }

        LOGGER.warn("<RESTFUL> ReqUrl:{}, RspStatus:{}", url, rsp.getStatus());

        // A status that HttpCode reports as success ends the check without reading the body.
        if (HttpCode.isSucess(rsp.getStatus())) {
            return;
        }
        // First parse of the body as received; returning normally means ResponseUtilsV2 did not
        // recognise it as an exception.
        checkAndThrowException(rsp, url, svcName);

        // Null when the body is not JSON or is not a JSON object, which skips the retry.
        ObjectNode exData = convertExceptionData(rsp.getResponseContent());
        // 补全rest服务抛出的异常类型后再次解析
        if (Objects.nonNull(exData) && exData.hasNonNull(EXCEPTION_ID)) {
            // Bodies that carry an exceptionId get exceptionType set, whether it was missing or had
            // another value.
            exData.put(EXCEPTION_TYPE, SERVICE_EXCEPTION);
            // The rewritten JSON replaces the response body, so the second parse sees the added
            // type.
            rsp.setResponseJson(JsonUtil.toJsonWithNull(exData));
            checkAndThrowException(rsp, url, svcName);
        }

        // Reached whenever neither parse threw, including for bodies that are not JSON.
        throw new InnerServiceException("fulfillment.low_layer_service_response.error",
                new String[]{svcName, rsp.getResponseContent()});

    }

    /**
     * Returns null for arrays and scalars as well as for text that JsonUtil rejects with
     * IllegalArgumentException.
     */
    private static ObjectNode convertExceptionData(String content) {
        JsonNode jsonNode;
        try {
            jsonNode = JsonUtil.toJsonNode(content);
        } catch (IllegalArgumentException e) {
            LOGGER.warn("<RESTFUL> response is not valid json, {}",content);
            return null;
        }

        if (jsonNode instanceof ObjectNode) {
            return (ObjectNode) jsonNode;
        }

        return null;
    }

    /**
     * 异常
     *
     * @param exception 异常信息
     * @throws ServiceException ServiceException
     */
    public static void throwException(ServiceException exception) throws ServiceException {
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Plugins are asked in list order and the first non-empty name wins; for example, plugins
     * returning "" and then "order" give "order".
     */
    public static String getServiceName(String url, String method) {
        if (StringUtils.isEmpty(url)) {
            return UNKOWN;
        }

        List<IRestfulMethodIdentifier> plugins = PluginHelper
                .findResExtInterfaceList(IRestfulMethodIdentifier.class);
        for (IRestfulMethodIdentifier plugin : plugins) {
            String svcName = plugin.getServiceNameFromURL(url, method);
            if (StringUtils.isNotEmpty(svcName)) {
                return svcName;
            }
        }

        return UNKOWN;
    }


    /**
     * Wraps the service name and URL in a CallServiceExceptionParam so ResponseUtilsV2 can include
     * them in any exception it builds.
     */
    private static void checkAndThrowException(RestfulResponse response, String url, String svcName)
            throws ServiceException {

        CallServiceExceptionParam param = new CallServiceExceptionParam();
        param.setSvcName(svcName);
        param.setUrl(url);
        ResponseUtilsV2.checkResonseAndThrowException(response, param);
    }

}
