/*
 * Stand-in for the outside framework class
 * com.huawei.netmatrix.unicbb.restclient.resthelper.restcheck.ResponseUtilsV2, written from its callers in this
 * project. It checks a REST response: a success status passes; a failed one whose body is a framework error
 * ({"exceptionId": ..., "exceptionType": "SERVICE_EXCEPTION", "descArgs": [...], ...}) is thrown as a
 * ServiceException with that id, the response status and the arguments. Any other body is left to the caller.
 */
package com.huawei.netmatrix.unicbb.restclient.resthelper.restcheck;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.netmatrix.unicbb.exception.InterfaceFuncNameParser;
import com.huawei.netmatrix.unicbb.exception.exceptionparam.CallServiceExceptionParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ResponseUtilsV2 {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResponseUtilsV2.class);

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final String SERVICE_EXCEPTION = "SERVICE_EXCEPTION";

    private ResponseUtilsV2() {
    }

    public static void checkResonseAndThrowException(RestfulResponse response, String url, String method)
        throws ServiceException {
        CallServiceExceptionParam param = new CallServiceExceptionParam();
        param.setUrl(url);
        param.setSvcName(InterfaceFuncNameParser.getInstance().getServiceNameFromURL(url, method));
        checkResonseAndThrowException(response, param);
    }

    public static void checkResonseAndThrowException(RestfulResponse response, CallServiceExceptionParam param)
        throws ServiceException {
        if (response == null || isSuccess(response.getStatus())) {
            return;
        }
        ServiceException exception = parseServiceException(response);
        if (exception != null) {
            LOGGER.warn("Call {} ({}) failed, status {}, error {}", param == null ? null : param.getSvcName(),
                param == null ? null : param.getUrl(), response.getStatus(), exception.getId());
            throw exception;
        }
    }

    /**
     * The framework error in a failed response's body, or null when the body is not one.
     */
    private static ServiceException parseServiceException(RestfulResponse response) {
        String content = response.getResponseContent();
        if (StringUtils.isBlank(content)) {
            return null;
        }
        JsonNode body;
        try {
            body = MAPPER.readTree(content);
        } catch (IOException e) {
            return null;
        }
        if (body == null || !body.isObject() || !body.hasNonNull("exceptionId")
            || !SERVICE_EXCEPTION.equals(body.path("exceptionType").asText(null))) {
            return null;
        }
        ExceptionArgs args = new ExceptionArgs(texts(body.get("descArgs")), texts(body.get("reasonArgs")),
            texts(body.get("detailArgs")), texts(body.get("adviceArgs")));
        return new ServiceException(body.get("exceptionId").asText(), response.getStatus(), args);
    }

    private static String[] texts(JsonNode node) {
        if (node == null || !node.isArray()) {
            return new String[0];
        }
        List<String> values = new ArrayList<>();
        node.forEach(item -> values.add(item.isNull() ? null : item.asText()));
        return values.toArray(new String[0]);
    }

    private static boolean isSuccess(int status) {
        return status >= 200 && status < 300;
    }
}
