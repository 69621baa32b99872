/*
 * Runs an OperationHttp action as a REST call and returns the response body text. execute checks
 * the operation type and passes it to executeRestRequest, which builds parameters from the body,
 * query map and timeout and sends the request through RestfulProxyUtil. A thrown ServiceException
 * goes to dealRequestException, which always rethrows; otherwise dealResponse returns the content
 * on success or throws. Error exceptions carry the service name parsed from the URL and method.
 */
package com.huawei.dsoe.eca.handle.executor.runner;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.eca.handle.exception.EcaLowLayerException;
import com.huawei.dsoe.eca.handle.executor.ActionRunner;
import com.huawei.dsoe.eca.handle.executor.ActionRunnerType;
import com.huawei.dsoe.eca.utils.RestfulProxyUtil;
import com.huawei.dsoe.ruleengine.rule.Operation;
import com.huawei.dsoe.ruleengine.rule.OperationHttp;
import com.huawei.netmatrix.unicbb.exception.InterfaceFuncNameParser;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;
import com.huawei.netmatrix.unicbb.restclient.resthelper.restcheck.ResponseUtilsV2;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.rest.util.RequestUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy(false)
@ActionRunnerType(value = {"restful-request-inner", "com.huawei.dsoe.ruleengine.rule.OperationHttp"})
public class RestfulRunner extends ActionRunner {
    @Override
    public String execute(Operation operation) throws ServiceException {
        if (operation instanceof OperationHttp) {
            return executeRestRequest((OperationHttp) operation);
        }
        // Any other Operation subclass is not sent; a warning names both classes and null is
        // returned.
        LOGGER.warn("action runner not match, {} , {}", getClass().getName(), operation.getClass().getName());
        return null;
    }

    private String executeRestRequest(OperationHttp operation) throws ServiceException {
        RestfulParametes restfulParametes = RequestUtils.constructRestParameters(operation.getBody());
        Map<String, Object> queryParas = operation.getQueryParas();
        if (MapUtils.isNotEmpty(queryParas)) {
            // Query parameters are set only when the map has entries, with each value flattened to
            // a string by convertQueryParams.
            restfulParametes.setParamMap(convertQueryParams(queryParas));
        }
        RestfulOptions restfulOptions = null;
        // A timeout of zero or below leaves restfulOptions null, so the request carries no
        // explicit options.
        if (operation.getTimeout() > 0) {
            restfulOptions = new RestfulOptions();
            restfulOptions.setRestTimeout(operation.getTimeout());
        }
        LOGGER.warn("<<ECA>> send request, {}.", JsonUtil.toJson(operation));
        RestfulResponse response = null;
        try {
            response = RestfulProxyUtil.doRequest(operation.getMethod(),
                operation.getUrl(), restfulParametes, restfulOptions);
        } catch (ServiceException e) {
            // dealRequestException never returns normally, so response is null here only if
            // doRequest itself returned null, which dealResponse turns into a 500 error.
            dealRequestException(e, operation);
        }
        return dealResponse(response, operation);
    }

    // Null values are dropped, Map and List values become JSON text, and anything else uses
    // toString; for example {ids:[1,2], n:5, x:null} yields ids as JSON array text, n as "5" and
    // no x entry.
    private Map<String, String> convertQueryParams(Map<String, Object> queryParams) {
        Map<String, String> paramMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            String valueToString = null;
            if (entry.getValue() instanceof Map || entry.getValue() instanceof List) {
                valueToString =  JsonUtil.toJson(entry.getValue());
            } else {
                valueToString = entry.getValue().toString();
            }
            paramMap.put(entry.getKey(), valueToString);
        }
        return paramMap;
    }

    private String dealResponse(RestfulResponse rsp, OperationHttp operation) throws ServiceException {
        if (Objects.isNull(rsp)) {
            LOGGER.warn("<<ECA>> request response is null.");
            throw newEcaLayerException(500, null, operation);
        }
        int status = rsp.getStatus();
        String content = rsp.getResponseContent();
        LOGGER.warn("<<ECA>> request response, status:{}, content:{}.", status, content);
        if (HttpCode.isSucess(status)) {
            return content;
        }
        String url = operation.getUrl();
        String method = operation.getMethod();
        // If this check returns without throwing, the line below still throws with the real status
        // and body, so a non-success status never returns a value.
        ResponseUtilsV2.checkResonseAndThrowException(rsp, url, method);
        throw newEcaLayerException(status, content, operation);
    }

    private void dealRequestException(ServiceException e, OperationHttp operation) throws ServiceException {
        LOGGER.error("<<ECA>> request exception.", e);
        // An expired client call becomes a timeout error naming the service derived from the URL
        // and method; every other failure becomes a 500 with the exception message as content.
        if ("framework.client.EXPIRED".equals(e.getId())) {
            String srvName = InterfaceFuncNameParser.getInstance().getServiceNameFromURL(
                operation.getUrl(), operation.getMethod());
            throw new InnerServiceException("fulfillment.request.timeout", new String[] {srvName});
        } else {
            throw newEcaLayerException(500, e.getMessage(), operation);
        }
    }

    // Uses the content as the message and adds a JSON detail string, such as
    // {"status":500,"responseContent":null} for a missing response.
    private EcaLowLayerException newEcaLayerException(int status, String content, OperationHttp operation) {
        String url = operation.getUrl();
        String method = operation.getMethod();
        String svcName = InterfaceFuncNameParser.getInstance().getServiceNameFromURL(url, method);
        Map<String, Object> details =  new HashMap<>();
        details.put("status", status);
        details.put("responseContent", content);
        String detailString = JsonUtil.toJson(details);
        return new EcaLowLayerException(content, svcName, detailString);
    }
}
