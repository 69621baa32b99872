/*
 * Turns a JavaApiResponse into entries of the shared paras map that later steps read, reusing the
 * template parsing inherited from RestfulResponseHandler. Each public entry point first calls
 * getResponseStatus, which lets every registered IRestfulActionExtension adjust the
 * status/exception pair, then doExceptionIgnore, which may turn a failure into a 200 success; only
 * after that does it branch on HttpCode.isSucess. On success it writes "result"+step as "true",
 * the response body, responseData and the template-derived keys; on failure it writes "false", an
 * optional responseCode and a translated exception. The dry-run and check variants keep the same
 * order but differ in which keys they write and what they return.
 */
package com.huawei.dsoe.fulfillment.handler.javaapi;

import com.google.common.collect.Maps;
import com.huawei.bsp.as.util.Pair;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.common.template.ExceptionTranslateHelper;
import com.huawei.dsoe.fulfillment.common.util.PluginHelper;
import com.huawei.dsoe.fulfillment.common.util.TaskContextMgr;
import com.huawei.dsoe.fulfillment.handler.restful.RestfulActionRequest;
import com.huawei.dsoe.fulfillment.handler.restful.RestfulResponseHandler;
import com.huawei.dsoe.fulfillment.handler.restful.RestfulRspBodyHandler;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.respkg.javaapi.JavaApiActionTemplate;
import com.huawei.dsoe.fulfillment.respkg.restful.RestfulActionTemplateResponse;
import com.huawei.dsoe.fulfillment.respkg.util.NameAndVerUtil;
import com.huawei.dsoe.fulfillment.respkg.util.ParamUtil;
import com.huawei.dsoe.plugincbb.fulfillmenthook.IRestfulActionExtension;
import com.huawei.dsoe.plugincbb.fulfillmentprovider.javaapi.JavaApiResponse;
import com.huawei.dsoe.respkg.model.RspNodeInstanceTemplate;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;
import com.huawei.netmatrix.unicbb.exception.customexception.AbstractBaseException;
import com.huawei.netmatrix.unicbb.freemarker.FreeMarkerCommonUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * JavaApi响应处理类
 */

public class JavaApiResponseHandler extends RestfulResponseHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(JavaApiResponseHandler.class);

    /**
     * 处理接口响应
     *
     * @param paras        paras
     * @param reqIns       reqIns
     * @param rspIns       rspIns
     * @param actionTemplate response
     * @param isAsyncRsp asyncResponse
     * @throws ServiceException 处理失败抛异常
     */
    public void dealJavaApiResponse(Map<String, Object> paras, JavaApiActionRequest reqIns, JavaApiResponse rspIns,
        JavaApiActionTemplate actionTemplate, boolean isAsyncRsp)
        throws ServiceException {
        RestfulActionTemplateResponse rspTpl = actionTemplate.getResponse();
        int step = actionTemplate.getStep();
        // Extensions run before the ignore check, so a status they change is what exceptionIgnore
        // sees; doExceptionIgnore mutates this same Pair in place, so the success test below reads
        // the possibly rewritten status.
        Pair<Integer, ServiceException> state = getResponseStatus(paras, reqIns, actionTemplate, rspIns);
        doExceptionIgnore(state, rspIns, rspTpl, paras);
        //异常响应
        if (!HttpCode.isSucess(state.first())) {
            //获取异常响应码
            String responseCode = ParamUtil.parseTemplate(rspTpl.getResponseCode(), paras);
            if (StringUtils.isNotBlank(responseCode)) {
                // putIfAbsent keeps a responseCode already in paras over the template value; the
                // dry-run path uses put and overwrites instead.
                paras.putIfAbsent("responseCode", responseCode);
                LOGGER.warn("response code convert from {} to {}", state.first(), responseCode);
            }
            // The key carries the step number, e.g. step 2 writes "result2" = "false", so results
            // of several steps coexist in one paras map.
            paras.put("result" + step, Boolean.FALSE.toString());
            if (state.second() != null) {
                // The exception is handed to the extensions and then translated with the request's
                // operObj before being stored under "exception".
                AbstractBaseException baseException = dealServiceException(actionTemplate, state.second(),
                    reqIns.getOperObj());
                paras.put("exception", baseException);
            }
        } else {
            //正常响应
            paras.put("result" + step, Boolean.TRUE.toString());
            // For an asynchronous response the body is not parsed here, so any responseBody keys
            // already in paras are left as they are.
            if (!isAsyncRsp) {
                buildApiResponseBody(paras, reqIns, rspIns, step);
            }
            // responseData is put into paras before the result, exist and exception templates are
            // evaluated, so those templates can read it.
            buildNodeInstances(rspTpl, paras);
            parseRestfulActionTemplateResponse(rspTpl, paras);
            parseTemplateOnResponseFinish(rspTpl, paras);
        }
    }

    /**
     * deal java api response for dry run
     *
     * @param paras paras
     * @param reqIns reqIns
     * @param rspIns rspIns
     * @param actionTemplate actionTemplate
     * @param taskNode taskNode
     * @throws ServiceException 处理失败抛异常
     */
    public void dealJavaApiResponseDryRun(Map<String, Object> paras, JavaApiActionRequest reqIns, JavaApiResponse rspIns,
        JavaApiActionTemplate actionTemplate, TaskNode taskNode)
        throws ServiceException {
        // Same sequence as dealJavaApiResponse, except that the body is always parsed,
        // buildDryRunResult runs once responseData and the template keys are in paras, and a
        // failure overwrites responseCode.
        RestfulActionTemplateResponse rspTpl = actionTemplate.getResponse();
        int step = actionTemplate.getStep();
        Pair<Integer, ServiceException> state = getResponseStatus(paras, reqIns, actionTemplate, rspIns);
        doExceptionIgnore(state, rspIns, rspTpl, paras);
        //dry run只需判断异常编码，异常消息体里面的异常不判断
        if (HttpCode.isSucess(state.first())) {
            paras.put("result" + step, Boolean.TRUE.toString());
            buildApiResponseBody(paras, reqIns, rspIns, step);
            buildNodeInstances(rspTpl, paras);
            parseRestfulActionTemplateResponse(rspTpl, paras);
            buildDryRunResult(paras, taskNode, rspIns, rspTpl);
            parseTemplateOnResponseFinish(rspTpl, paras);
        } else {
            String responseCode = ParamUtil.parseTemplate(rspTpl.getResponseCode(), paras);
            if (StringUtils.isNotBlank(responseCode)) {
                // Unlike the normal path, put overwrites any responseCode that getResponseStatus
                // or an extension already stored.
                paras.put("responseCode", responseCode);
                LOGGER.warn("response code convert from {} to {}", state.first(), responseCode);
            }
            paras.put("result" + step, Boolean.FALSE.toString());
            if (state.second() != null) {
                AbstractBaseException baseException = dealServiceException(actionTemplate, state.second(),
                    reqIns.getOperObj());
                paras.put("exception", baseException);
            }
        }
    }

    /**
     * The body is decoded using the request headers and stored twice: under the per-step key and
     * under the plain key, which the latest step overwrites. A null body leaves both keys
     * untouched, so values from an earlier step stay visible.
     */
    protected void buildApiResponseBody(Map<String, Object> paras, RestfulActionRequest reqIns, JavaApiResponse rspIns,
        int step) throws ServiceException {
        Object responseBody = RestfulRspBodyHandler.getResponseBody(rspIns.getResponseBody(), reqIns.getHeaders());
        if (null != responseBody) {
            paras.put("responseBody" + step, responseBody);
            paras.put("responseBody", responseBody);
        }
    }

    /**
     * Every value is stored with putIfAbsent, so keys already set by doExceptionIgnore, extensions
     * or JavaApiRspBodyHandler win over the template. A non-blank responseException template
     * yields an InnerServiceException whose arguments are null and the evaluated text; it is
     * stored only if no exception is present yet.
     */
    @Override
    protected void parseRestfulActionTemplateResponse(RestfulActionTemplateResponse rspTpl, Map<String, Object> paras)
        throws ServiceException {
        LOGGER.info("parseRestfulActionTemplateResponse begin.");
        parseTemplateResponseCode(rspTpl, paras);
        String responseResult = ParamUtil.parseTemplate(rspTpl.getResponseResult(), paras);
        if (StringUtils.isNotBlank(responseResult)) {
            paras.putIfAbsent("responseResult", responseResult);
        }
        String responseExist = ParamUtil.parseTemplate(rspTpl.getResponseExist(), paras);
        if (StringUtils.isNotBlank(responseExist)) {
            paras.putIfAbsent("responseExist", responseExist);
        }
        String responseException = ParamUtil.parseTemplate(rspTpl.getResponseException(), paras);
        if (StringUtils.isNotBlank(responseException)) {
            ServiceException err = new InnerServiceException("fulfillment.low_layer_service_response.error",
                    new String[]{null, responseException});
            paras.putIfAbsent("exception", err);
        }
        LOGGER.info("parseRestfulActionTemplateResponse end.");
    }

    /**
     * Properties (flag true) and attributes (flag false) are each evaluated against paras, merged
     * into one map, and stored only when checkResponseDataExist allows it.
     */
    @Override
    protected void buildNodeInstances(RestfulActionTemplateResponse rspTpl, Map<String, Object> paras) throws ServiceException {
        RspNodeInstanceTemplate responseData = rspTpl.getResponseData();
        if (responseData != null) {
            Map<?, ?> propertyMap = doPropertyInfos(responseData.getResponseProperties(), paras, true);
            Map<?, ?> attributeMap = doPropertyInfos(responseData.getResponseAttributes(), paras, false);
            Map<?, ?> responseDataMap = mergeNodeInstanceMap(propertyMap, attributeMap);
            if (checkResponseDataExist(paras, responseDataMap)) {
                paras.put("responseData", responseDataMap);
            }
        }
    }

    /**
     * True only when the merged map is non-empty and paras holds no responseData or an empty one;
     * e.g. an existing {} is replaced, while an existing {a=1} is kept.
     */
    private boolean checkResponseDataExist(Map<String, Object> paras, Map<?, ?> responseDataMap) {
        return !CollectionUtils.isEmpty(responseDataMap) &&
                (paras.get("responseData") == null ||
                        ((Map<?, ?>) paras.get("responseData")).isEmpty());
    }

    /**
     * When the template evaluates to empty, responseCode falls back to the stateCode entry;
     * String.valueOf turns a missing stateCode into the text "null".
     */
    private void parseTemplateResponseCode(RestfulActionTemplateResponse rspTpl, Map<String, Object> paras)
        throws ServiceException {
        String responseCode = ParamUtil.parseTemplate(rspTpl.getResponseCode(), paras);
        if (StringUtils.isEmpty(responseCode)) {
            responseCode = String.valueOf(paras.get("stateCode"));
        } 
        paras.putIfAbsent("responseCode", responseCode);
    }

    /**
     * Acts only on a failure status. When the exceptionIgnore template evaluates true, the Pair,
     * the response object and paras are all rewritten as a 200 success with an empty JSON object
     * body, and put overwrites responseCode and stateCode so no earlier failure code survives.
     */
    private void doExceptionIgnore(Pair<Integer, ServiceException> state, JavaApiResponse rspIns,
        RestfulActionTemplateResponse response, Map<String, Object> paras) throws ServiceException {
        if (!HttpCode.isSucess(state.first())) {
            // 指定异常忽略
            boolean exceptionIgnore = ParamUtil.parseBoolean(response.getExceptionIgnore(), paras);
            // Logs the raw template and its evaluated value on every failure, whether or not the
            // failure is ignored.
            LOGGER.warn("<exceptionIgnore>: {}, <value>: {}", response.getExceptionIgnore(), exceptionIgnore);
            if (exceptionIgnore) {
                LOGGER.warn("Ignore error by exceptionIgnore. status = {}", state.first());
                state.first(200);
                state.second(null);
                rspIns.setStatus(200);
                rspIns.setResponseBody(JsonUtil.toJson(Maps.newHashMap()));
                paras.put("responseCode", String.valueOf(200));
                paras.put("stateCode", String.valueOf(200));
            }
        }
    }

    private Pair<Integer, ServiceException> getResponseStatus(Map<String, Object> paras, JavaApiActionRequest reqIns,
            JavaApiActionTemplate actionTemplate, JavaApiResponse rspIns) throws ServiceException {
        // The starting exception comes from "exceptionData", which
        // JavaApiRspBodyHandler.processErrorInfo may have set; the entry must be a
        // ServiceException or absent for this cast.
        ServiceException exception = (ServiceException) paras.get("exceptionData");
        Pair<Integer, ServiceException> result = new Pair<Integer, ServiceException>(rspIns.getStatus(), exception);
        // The request info and the "requestParam" entry exist only while extensions run; the
        // finally block clears both even if an extension throws, so they do not reach later
        // template evaluation.
        FreeMarkerCommonUtil.setCurThreadRequestInfo(new Pair<>(reqIns.getUri(), reqIns.getMethod()));
        paras.put("requestParam", reqIns.toResultMap());
        try {
            List<IRestfulActionExtension> exts = PluginHelper.findResExtInterfaceList(IRestfulActionExtension.class);
            for (IRestfulActionExtension extension : exts) {
                extension.dealResponse(actionTemplate, actionTemplate.getResponse(), paras, rspIns, result);
            }
        } finally {
            FreeMarkerCommonUtil.setCurThreadRequestInfo(null);
            paras.remove("requestParam");
        }
        // stateCode and responseCode are derived from the status after every extension has had its
        // chance to change it.
        FreeMarkerCommonUtil.processResponseParas(paras, "stateCode", String.valueOf(result.first()));
        FreeMarkerCommonUtil.processResponseParas(paras, "responseCode", String.valueOf(result.first()));
        return result;
    }

    private AbstractBaseException dealServiceException(JavaApiActionTemplate actionTemplate,
        ServiceException serviceException, String operObj) {
        // Every extension is told the name and version split from the current resource package
        // before the exception is translated with operObj.
        String packageName = TaskContextMgr.getCurrentResourcePkg();
        List<IRestfulActionExtension> exts = PluginHelper.findResExtInterfaceList(IRestfulActionExtension.class);
        for (IRestfulActionExtension extension : exts) {
            extension.dealServiceException(actionTemplate, NameAndVerUtil.getName(packageName),
                NameAndVerUtil.getVersion(packageName), serviceException);
        }
        return ExceptionTranslateHelper.transAbstractBaseException(serviceException, operObj);
    }

    /**
     * Like buildApiResponseBody but with caller-supplied headers and only the plain responseBody
     * key; a null body leaves the key as it was.
     */
    public void dealResponseBody(Map<String, Object> paras, JavaApiResponse rspIns, Map<String, String> headers)
        throws ServiceException {
        Object responseBody = RestfulRspBodyHandler.getResponseBody(rspIns.getResponseBody(), headers);
        if (null != responseBody) {
            paras.put("responseBody", responseBody);
        }
    }

    /**
     * Returns the adjusted status pair and writes no "result"+step entry. On failure with an
     * exception, the Pair's exception is replaced by its translated form; a failure without an
     * exception returns the pair unchanged and writes nothing to paras.
     */
    public Pair<Integer, ServiceException> dealCheckJavaApiResponse(Map<String, Object> paras,
        JavaApiActionRequest reqIns, JavaApiResponse rspIns, JavaApiActionTemplate actionTemplate)
        throws ServiceException {
        Pair<Integer, ServiceException> state = getResponseStatus(paras, reqIns, actionTemplate, rspIns);
        doExceptionIgnore(state, rspIns, actionTemplate.getResponse(), paras);
        if (HttpCode.isSucess(state.first())) {
            dealResponseBody(paras, rspIns, reqIns.getHeaders());
            buildNodeInstances(actionTemplate.getResponse(), paras);
            parseRestfulActionTemplateResponse(actionTemplate.getResponse(), paras);
        } else if (state.second() != null){
            LOGGER.warn("execute check action failed. uri: {}, method: {}, status = {}", reqIns.getUri(),
                    reqIns.getMethod(), state.first());
            AbstractBaseException baseException = dealServiceException(actionTemplate, state.second(),
                    reqIns.getOperObj());
            state.second(baseException);
        }
        return state;
    }
}
