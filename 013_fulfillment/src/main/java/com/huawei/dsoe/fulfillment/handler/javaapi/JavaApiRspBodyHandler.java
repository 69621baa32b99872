/*
 * Fills paras from the values a JavaApiResponse carries directly, as opposed to values evaluated
 * from the response template. processResultAndExist copies the exist and result flags and builds
 * responseData from the response's own properties and attributes, turning to the template only if
 * that leaves responseData null; processErrorInfo turns errorInfo into the exceptionData and
 * exception entries that JavaApiResponseHandler.getResponseStatus later reads. Every write uses
 * putIfAbsent, so keys already in paras win.
 */
package com.huawei.dsoe.fulfillment.handler.javaapi;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.handler.restful.RestfulResponseHandler;
import com.huawei.dsoe.fulfillment.respkg.restful.RestfulActionTemplateResponse;
import com.huawei.dsoe.plugincbb.fulfillmentprovider.javaapi.JavaApiResponse;
import com.huawei.dsoe.respkg.model.RspNodeInstanceTemplate;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * JavaApi解析响应体
 */
public class JavaApiRspBodyHandler extends RestfulResponseHandler {

    /**
     * The flags are stored as strings via toString. responseData is built only when paras has none
     * and a response exists, and the template path is tried only if the merge from the response
     * still left it null, in which case response must be non-null.
     */
    public void processResultAndExist(Map<String, Object> paras, JavaApiResponse javaApiResponse, RestfulActionTemplateResponse response) throws ServiceException {
        if (javaApiResponse != null) {
            if (javaApiResponse.getResponseExist() != null) {
                paras.putIfAbsent("responseExist", javaApiResponse.getResponseExist().toString());
            }
            if (javaApiResponse.getResponseResult() != null) {
                paras.putIfAbsent("responseResult", javaApiResponse.getResponseResult().toString());
            }
        }

        //java接口没有解析的responseData
        if (paras.get("responseData") == null && javaApiResponse != null) {
            processJavaApiProperAndAttr(paras, javaApiResponse);
            if (paras.get("responseData") == null) {
                RspNodeInstanceTemplate responseData = response.getResponseData();
                processTemplateResponse(paras, javaApiResponse, responseData);
            }
        }
    }

    public void processErrorInfo(Map<String, Object> paras, JavaApiResponse javaApiResponse) throws ServiceException {
        if (null != javaApiResponse && StringUtils.isNotEmpty(javaApiResponse.getErrorInfo())) {
            // Both keys get separate ServiceException instances carrying the same errorInfo text;
            // each is skipped if its key is already set.
            paras.putIfAbsent("exceptionData", new ServiceException(String.valueOf(javaApiResponse.getErrorInfo())));
            paras.putIfAbsent("exception", new ServiceException(String.valueOf(javaApiResponse.getErrorInfo())));
        }
    }

    /**
     * A null property or attribute map is replaced by an empty map before merging.
     */
    private void processJavaApiProperAndAttr(Map<String, Object> paras, JavaApiResponse javaApiResponse) {
        Map<String, Object> propertyMap = javaApiResponse.getResponseProperties() != null ? javaApiResponse.getResponseProperties() : Collections.emptyMap();
        Map<String, Object> attributeMap = javaApiResponse.getResponseAttributes() != null ? javaApiResponse.getResponseAttributes() : Collections.emptyMap();
        Map<?, ?> responseDataMap = mergeNodeInstanceMap(propertyMap, attributeMap);
        paras.putIfAbsent("responseData", responseDataMap);
    }

    private void processTemplateResponse(Map<String, Object> paras, JavaApiResponse javaApiResponse, RspNodeInstanceTemplate responseData) throws ServiceException {
        if (responseData != null) {
            Map<?, ?> propertyMap = doPropertyInfos(responseData.getResponseProperties(), paras, true);
            Map<?, ?> attributeMap = doPropertyInfos(responseData.getResponseAttributes(), paras, false);
            // An empty template result falls back to the response's raw map, which may itself be
            // null; e.g. the template yields no properties but attributes {x=1}, so the response's
            // own properties are merged with {x=1}.
            propertyMap = propertyMap.isEmpty() ? javaApiResponse.getResponseProperties() : propertyMap;
            attributeMap = attributeMap.isEmpty() ? javaApiResponse.getResponseAttributes() : attributeMap;
            Map<?, ?> responseDataMap = mergeNodeInstanceMap(propertyMap, attributeMap);
            paras.putIfAbsent("responseData", responseDataMap);
        }
    }
}
