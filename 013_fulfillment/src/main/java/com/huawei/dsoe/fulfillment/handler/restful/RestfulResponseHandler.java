/*
 * Interprets the HTTP response of a templated REST action and records the outcome in the shared
 * parameter map. getResponseStatus pairs the status code with any exception raised by the response
 * check, lets response-extension plugins adjust that pair, publishes the status values, applies
 * exceptionIgnore and records "result<step>". On success, the normal, dry-run and check paths
 * write the parsed body, node-instance data and template-derived values into the map, then
 * evaluate onResponseFinish. On failure they translate the exception through plugins and
 * ExceptionTranslateHelper. Remote-call failures are stored in the map under "exception", or in
 * the returned pair on the check path, rather than being thrown here.
 */
package com.huawei.dsoe.fulfillment.handler.restful;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.as.util.Pair;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.common.exception.ExceptionThrower;
import com.huawei.dsoe.fulfillment.common.template.ExceptionTranslateHelper;
import com.huawei.dsoe.fulfillment.common.util.PluginHelper;
import com.huawei.dsoe.fulfillment.common.util.TaskContextMgr;
import com.huawei.dsoe.fulfillment.common.util.dryrun.DryRunUtil;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.respkg.restful.RestfulActionTemplate;
import com.huawei.dsoe.fulfillment.respkg.restful.RestfulActionTemplateResponse;
import com.huawei.dsoe.fulfillment.respkg.util.NameAndVerUtil;
import com.huawei.dsoe.fulfillment.respkg.util.ParamUtil;
import com.huawei.dsoe.plugincbb.fulfillmenthook.IRestfulActionExtension;
import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.dsoe.respkg.model.RspNodeInstanceTemplate;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;
import com.huawei.netmatrix.unicbb.exception.customexception.AbstractBaseException;
import com.huawei.netmatrix.unicbb.freemarker.FreeMarkerCommonUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * RestfulResponseHandler
 * 
 */
public class RestfulResponseHandler implements IRestfulResponseHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(RestfulResponseHandler.class);

    /**
     * dealRestfulResponse
     *
     * @param paras
     *            paras
     * @param reqIns
     *            reqIns
     * @param rspIns
     *            rspIns
     * @param actionTemplate
     *            actionTemplate
     * @param isAsyncRsp
     *            is AsyncRetry Stage
     * @throws ServiceException
     *             ServiceException
     */
    @Override
    public void dealRestfulResponse(Map<String, Object> paras, RestfulActionRequest reqIns, RestfulResponse rspIns,
            RestfulActionTemplate actionTemplate, boolean isAsyncRsp) throws ServiceException {

        // The step number keys the per-step entries "responseBody<step>" and "result<step>".
        RestfulActionTemplateResponse rspTpl = actionTemplate.getResponse();
        int step = actionTemplate.getStep();

        // build status
        Pair<Integer, ServiceException> state = this.getResponseStatus(paras, reqIns, actionTemplate, rspIns);

        // The failure path never parses the body or the response templates; it only records a
        // response code and the translated exception.
        if (!HttpCode.isSucess(state.first())) {
            this.dealResponseException(paras, reqIns, actionTemplate, rspTpl, state);
        } else {
            // When isAsyncRsp is true, the body is not parsed, so any "responseBody" entries
            // already in paras keep their earlier values.
            if (!isAsyncRsp) {
                // build responseBody and add to template parameter
                this.buildResponseBody(paras, reqIns, rspIns, step);
            }

            // 构造节点实例数据
            this.buildNodeInstances(rspTpl, paras);

            // 解析其他Tpl变量
            this.parseRestfulActionTemplateResponse(rspTpl, paras);
            // 执行onResponseFinish
            this.parseTemplateOnResponseFinish(rspTpl, paras);
        }
    }

    protected void buildResponseBody(Map<String, Object> paras, RestfulActionRequest reqIns, RestfulResponse rspIns,
            int step) throws ServiceException {
        // The body is decoded using the request headers, not the response headers.
        Object responseBody =
                RestfulRspBodyHandler.getResponseBody(rspIns.getResponseContent(), reqIns.getHeaders());
        if (null != responseBody) {
            // For step 2 the body is stored under both "responseBody2" and "responseBody"; a later
            // step overwrites the plain key but keeps the numbered one. A null body leaves both
            // keys untouched.
            paras.put("responseBody" + step, responseBody);
            paras.put("responseBody", responseBody);
        }
    }

    /**
     * dealRestfulResponseDryRun
     * 
     * @param paras paras
     * @param reqIns reqIns
     * @param rspIns rspIns
     * @param actionTemplate actionTemplate
     * @param taskNode taskNode
     * @throws ServiceException ServiceException
     */
    public void dealRestfulResponseDryRun(Map<String, Object> paras, RestfulActionRequest reqIns,
            RestfulResponse rspIns, RestfulActionTemplate actionTemplate, TaskNode taskNode) throws ServiceException {
        RestfulActionTemplateResponse rspTpl = actionTemplate.getResponse();
        int step = actionTemplate.getStep();

        // build status
        Pair<Integer, ServiceException> state = this.getResponseStatus(paras, reqIns, actionTemplate, rspIns);

        // Unlike dealRestfulResponse, the dry run always parses the body, and it builds the
        // dry-run result after template parsing but before onResponseFinish.
        if (HttpCode.isSucess(state.first())) {

            // build responseBody and add to template parameter
            this.buildResponseBody(paras, reqIns, rspIns, step);

            this.buildNodeInstances(rspTpl, paras);

            this.parseRestfulActionTemplateResponse(rspTpl, paras);

            this.buildDryRunResult(paras, taskNode, rspIns, rspTpl);

            // 执行onResponseFinish
            this.parseTemplateOnResponseFinish(rspTpl, paras);
        } else {
            this.dealResponseException(paras, reqIns, actionTemplate, rspTpl, state);
        }
    }

    private void dealResponseException(Map<String, Object> paras, RestfulActionRequest reqIns,
            RestfulActionTemplate actionTemplate, RestfulActionTemplateResponse rspTpl,
            Pair<Integer, ServiceException> state) throws ServiceException {
        // A non-blank template response code overrides the HTTP status in "responseCode". When it
        // is blank, the value published earlier by getResponseStatus remains.
        String responseCode = ParamUtil.parseTemplate(rspTpl.getResponseCode(), paras);
        if (StringUtils.isNotBlank(responseCode)) {
            paras.put("responseCode", responseCode);
            LOGGER.warn("response code convert from {} to {}", state.first(), responseCode);
        }

        // A failure status can arrive without an exception, for example when a plugin changed the
        // code. In that case no "exception" entry is written.
        if (state.second() != null) {
            AbstractBaseException exception = dealServiceException(actionTemplate, state.second(), reqIns.getOperObj());
            paras.put("exception", exception);
        }
    }

    protected void buildDryRunResult(Map<String, Object> paras, TaskNode taskNode, RestfulResponse rspIns,
            RestfulActionTemplateResponse rspTpl) throws ServiceException {
        // Resource-template dry runs generate their result from the template's dryrunResult.
        // Otherwise the raw response content is appended to the "dryrunResult" list.
        if (DryRunUtil.isDryrunByResTpl(taskNode)) {
            DryRunUtil.genDryRunResult(rspTpl.getDryrunResult(), rspIns.getResponseContent(), paras);
        } else {
            fillDryRunResult(rspIns.getResponseContent(), paras);
        }
    }

    private void doExceptionIgnore(Pair<Integer, ServiceException> state, RestfulActionRequest reqIns,
            RestfulResponse rspIns, RestfulActionTemplateResponse response, Map<String, Object> paras)
            throws ServiceException {
        // Ignoring applies only to failure statuses, and only when the template's exceptionIgnore
        // expression evaluates to true.
        if (!HttpCode.isSucess(state.first())) {
            boolean exceptionIgnore = ParamUtil.parseBoolean(response.getExceptionIgnore(), paras);
            LOGGER.warn("<exceptionIgnore>: {}, <value>: {}",response.getExceptionIgnore(),exceptionIgnore);
            if (exceptionIgnore) {
                LOGGER.warn("Ignore error by exceptionIgnore. uri: {}, method: {}, status = {}", reqIns.getUri(),
                        reqIns.getMethod(), state.first());
                // The pair and the response are both rewritten to 200 with an empty JSON object as
                // content and no exception. Callers therefore take the success path, and the body
                // decodes to an empty object.
                state.first(200);
                state.second(null);
                rspIns.setStatus(200);
                rspIns.setResponseJson(JsonUtil.toJson(Maps.newHashMap()));
            }
        }
    }

    // convert response status code to Result
    private Pair<Integer, ServiceException> getResponseStatus(Map<String, Object> paras, RestfulActionRequest reqIns,
            RestfulActionTemplate actionTemplate, RestfulResponse rspIns) throws ServiceException {
        // The pair starts with the raw status. Its second element is filled only when the response
        // check throws, and that exception is also stored under "exceptionData".
        Pair<Integer, ServiceException> result = new Pair<Integer, ServiceException>();
        result.first(rspIns.getStatus());

        try {
            ExceptionThrower.checkResponseAndThrowException(rspIns, reqIns.getUri(), reqIns.getMethod());
        } catch (ServiceException err) {
            paras.put("exceptionData", err);
            result.second(err);
        }

        // The thread request info and "requestParam" are visible only while the plugins run. The
        // finally block clears both even if a plugin throws, so they never leak into later
        // template evaluation.
        FreeMarkerCommonUtil.setCurThreadRequestInfo(new Pair<>(reqIns.getUri(), reqIns.getMethod()));
        paras.put("requestParam", reqIns.toResultMap());

        // execute template extensions
        List<IRestfulActionExtension> restPlugins =
                PluginHelper.findResExtInterfaceList(IRestfulActionExtension.class);

        try {
            for (IRestfulActionExtension extension : restPlugins) {
                // Plugins receive the pair itself and may change the status or the exception that
                // every later step sees.
                extension.dealResponse(actionTemplate, actionTemplate.getResponse(), paras, rspIns, result);
            }
        } finally {
            FreeMarkerCommonUtil.setCurThreadRequestInfo(null);
            paras.remove("requestParam");
        }

        // add tpl 自定义的stateCode responseCode
        FreeMarkerCommonUtil.processResponseParas(paras, "stateCode", String.valueOf(result.first()));
        FreeMarkerCommonUtil.processResponseParas(paras, "responseCode", String.valueOf(result.first()));

        this.doExceptionIgnore(result, reqIns, rspIns, actionTemplate.getResponse(), paras);
        // A status that HttpCode.isSucess rejects and that is not ignored yields "false", for
        // example "result3" = "false" for step 3.
        String stepSuccess = HttpCode.isSucess(result.first()) ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
        paras.put("result" + actionTemplate.getStep(), stepSuccess);

        return result;
    }

    private AbstractBaseException dealServiceException(RestfulActionTemplate actionTemplate,
            ServiceException serviceException, String operObj) {
        // The current resource package is split into name and version for the plugins. All plugins
        // are notified before the exception is translated together with the request's operObj.
        String packageName = TaskContextMgr.getCurrentResourcePkg();
        String pkgName = NameAndVerUtil.getName(packageName);
        String version = NameAndVerUtil.getVersion(packageName);

        List<IRestfulActionExtension> exts =
                PluginHelper.findResExtInterfaceList(IRestfulActionExtension.class);
        for (IRestfulActionExtension extension : exts) {
            extension.dealServiceException(actionTemplate, pkgName, version, serviceException);
        }
        return ExceptionTranslateHelper.transAbstractBaseException(serviceException, operObj);
    }

    /**
     * dealResponseBody
     * 
     * @param paras paras
     * @param rspIns rspIns
     * @param headers headers
     * @throws ServiceException ServiceException
     */
    @Override
    public void dealResponseBody(Map<String, Object> paras, RestfulResponse rspIns, Map<String, String> headers)
            throws ServiceException {
        // Only the plain "responseBody" key is written here, without a step-suffixed copy, and a
        // null body leaves it unchanged.
        Object responseBody = RestfulRspBodyHandler.getResponseBody(rspIns.getResponseContent(), headers);
        if (null != responseBody) {
            paras.put("responseBody", responseBody);
        }
    }

    /**
     * parseRestfulActionTemplateResponse
     * 
     * @param rspTpl rspTpl
     * @param paras paras
     * @throws ServiceException ServiceException
     */
    protected void parseRestfulActionTemplateResponse(RestfulActionTemplateResponse rspTpl, Map<String, Object> paras)
            throws ServiceException {
        LOGGER.info("parseRestfulActionTemplateResponse begin.");

        // "responseCode" is resolved first so that the result, exist and exception templates
        // evaluated after it can read it.
        this.parseTemplateResponseCode(rspTpl, paras);

        // response result
        String responseResult = ParamUtil.parseTemplate(rspTpl.getResponseResult(), paras);
        if (StringUtils.isNotBlank(responseResult)) {
            paras.put("responseResult", responseResult);
        }

        // exist
        String responseExist = ParamUtil.parseTemplate(rspTpl.getResponseExist(), paras);
        if (StringUtils.isNotBlank(responseExist)) {
            paras.put("responseExist", responseExist);
        }

        // exception Parameter
        String responseException = ParamUtil.parseTemplate(rspTpl.getResponseException(), paras);
        // A non-blank responseException template turns even an HTTP success into an "exception"
        // entry, an InnerServiceException whose arguments are null and the evaluated text.
        if (StringUtils.isNotBlank(responseException)) {
            ServiceException err = new InnerServiceException("fulfillment.low_layer_service_response.error",
                    new String[] {null, responseException});
            paras.put("exception", err);
        }

        LOGGER.info("parseRestfulActionTemplateResponse end.");
    }

    private void parseTemplateResponseCode(RestfulActionTemplateResponse rspTpl, Map<String, Object> paras)
            throws ServiceException {
        String responseCode = ParamUtil.parseTemplate(rspTpl.getResponseCode(), paras);
        // With an empty template, "stateCode" is used. If that key is absent, String.valueOf
        // yields the text "null".
        if (StringUtils.isEmpty(responseCode)) {
            responseCode = String.valueOf(paras.get("stateCode"));
        }
        paras.put("responseCode", responseCode);
    }

    /**
     * parseTemplateOnResponseFinish
     * 
     * @param rspTpl rspTpl
     * @param paras paras
     * @throws ServiceException ServiceException
     */
    protected void parseTemplateOnResponseFinish(RestfulActionTemplateResponse rspTpl, Map<String, Object> paras)
            throws ServiceException {
        // The evaluated result is discarded; the template is run only for its effect during
        // evaluation.
        if (Objects.nonNull(rspTpl.getOnResponseFinish())) {
            ParamUtil.parseTemplate(rspTpl.getOnResponseFinish(), paras);
        }
    }

    /**
     * 构造节点实例数据
     * 
     * @param rspTpl rspTpl
     * @param paras paras
     * @throws ServiceException ServiceException
     */
    protected void buildNodeInstances(RestfulActionTemplateResponse rspTpl, Map<String, Object> paras)
            throws ServiceException {
        // Without responseData in the template, no "responseData" entry is written.
        RspNodeInstanceTemplate responseData = rspTpl.getResponseData();
        if (responseData != null) {
            // properties, example：{"1464452461391868": {"key1": "value1", "key2": "value2"}}
            Map<?, ?> propertyMap =
                    doPropertyInfos(responseData.getResponseProperties(), paras, true);

            // attributes, example： {"1464452457286703": {"key1": "value1"}}
            Map<?, ?> attributeMap =
                    doPropertyInfos(responseData.getResponseAttributes(), paras, false);

            // example：{"nodeInsUuid": {"properties": {"key1": "value1"}}, ......}
            Map<?, ?> responseDataMap = mergeNodeInstanceMap(propertyMap, attributeMap);
            // An empty merged map, for example when both expressions evaluate to null or to
            // non-maps, is not stored.
            if (!CollectionUtils.isEmpty(responseDataMap)) {
                paras.put("responseData", responseDataMap);
            }
        }
    }

    protected static Map<?, ?> doPropertyInfos(AbstractExpression nodeAttrStr, Map<String, Object> paras,
            boolean isProps) throws ServiceException {
        String dataType = isProps ? "nodeProperties" : "nodeAttributes";
        // The expression must evaluate to a map. Null, or any other type, is logged and replaced
        // with an empty map.
        Object nodeAttributes = ParamUtil.parseObject(nodeAttrStr, paras);
        if (nodeAttributes == null) {
            LOGGER.warn("Response {} data is empty.", dataType);
            return Collections.emptyMap();
        }

        if (nodeAttributes instanceof Map) {
            return (Map<?, ?>) nodeAttributes;
        }

        LOGGER.warn("Response {} data error. {}", dataType, nodeAttributes);
        return Collections.emptyMap();
    }

    protected static Map<String, Map<String, Object>> mergeNodeInstanceMap(Map<?, ?> nodePropertyMap,
            Map<?, ?> nodeAttributeMap) {
        // Keys are cast to String and grouped by node. For example, properties {"n1":{"k":"v"}}
        // and attributes {"n1":{"a":"b"},"n2":{"c":"d"}} become
        // {"n1":{"properties":{"k":"v"},"attributes":{"a":"b"}},"n2":{"attributes":{"c":"d"}}}.
        Map<String, Map<String, Object>> nodeInstanceMap = Maps.newHashMap();
        for (Map.Entry<?, ?> entry : nodePropertyMap.entrySet()) {
            String key = (String) entry.getKey();
            Map<String, Object> nodeIns = nodeInstanceMap.computeIfAbsent(key, k -> new HashMap<>());
            nodeIns.put("properties", entry.getValue());
        }

        for (Map.Entry<?, ?> entry : nodeAttributeMap.entrySet()) {
            String key = (String) entry.getKey();
            Map<String, Object> nodeIns = nodeInstanceMap.computeIfAbsent(key, k -> new HashMap<>());
            nodeIns.put("attributes", entry.getValue());
        }

        return nodeInstanceMap;
    }

    /**
     * fillDryRunResult
     * 
     * @param dryrunResult dryrunResult
     * @param paras paras
     */
    @Override
    public void fillDryRunResult(String dryrunResult, Map<String, Object> paras) {
        // On the first call a new list is created and stored under "dryrunResult" before the
        // append. Later calls cast the stored value with CastUtil.castList and append to that
        // result.
        Object oldValue = paras.get("dryrunResult");

        List<String> oldList;
        if (oldValue != null) {
            oldList = CastUtil.castList(oldValue);
        } else {
            oldList = Lists.newArrayListWithCapacity(16);
            paras.put("dryrunResult", oldList);
        }
        oldList.add(dryrunResult);
    }

    /**
     * dealCheckRestfulResponse
     * 
     * @param paras paras
     * @param reqIns reqIns
     * @param rspIns rspIns
     * @param actionTemplate actionTemplate
     * @return Pair<Integer, ServiceException>
     * @throws ServiceException ServiceException
     */
    @Override
    public Pair<Integer, ServiceException> dealCheckRestfulResponse(Map<String, Object> paras,
            RestfulActionRequest reqIns, RestfulResponse rspIns, RestfulActionTemplate actionTemplate)
            throws ServiceException {

        // This check path returns the pair to the caller. It writes no "exception" entry and does
        // not evaluate the response-code template on failure.
        Pair<Integer, ServiceException> state = this.getResponseStatus(paras, reqIns, actionTemplate, rspIns);
        this.dealResponseWithHttpCode(paras, reqIns, rspIns, actionTemplate, state);

        return state;
    }

    private void dealResponseWithHttpCode(Map<String, Object> paras, RestfulActionRequest reqIns,
            RestfulResponse rspIns, RestfulActionTemplate actionTemplate, Pair<Integer, ServiceException> state)
            throws ServiceException {
        // The success path uses dealResponseBody, so only the plain "responseBody" key is set,
        // with no step-suffixed copy.
        if (HttpCode.isSucess(state.first())) {
            this.dealResponseBody(paras, rspIns, reqIns.getHeaders());

            this.buildNodeInstances(actionTemplate.getResponse(), paras);

            this.parseRestfulActionTemplateResponse(actionTemplate.getResponse(), paras);

            this.parseTemplateOnResponseFinish(actionTemplate.getResponse(), paras);
        } else if (state.second() != null) {
            // A failure without an exception is left as is. A failure with one has its second
            // element replaced by the translated AbstractBaseException, which the pair's setter
            // accepts as a ServiceException.
            LOGGER.warn("execute check action failed. uri: {}, method: {}, status = {}", reqIns.getUri(),
                    reqIns.getMethod(), state.first());
            AbstractBaseException baseException =
                    dealServiceException(actionTemplate, state.second(), reqIns.getOperObj());
            state.second(baseException);
        }
    }
}
