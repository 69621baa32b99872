/*
 * Runs a java-api action by loading a compiled class from the task node's resource package and
 * calling its handle method, then mapping the outcome into the shared paras map. Both entry points
 * cast and validate the template, build the request with JavaApiRequestHandler, and invoke through
 * invokeMethod, executeJavaApi and ClassExecutor. Both then run dealJavaapi to copy result and
 * error info into paras before a JavaApiResponseHandler method finishes the job. Only
 * execActionTemplate lets the base class short-circuit dry runs. For a normal dry run on a node
 * that does not allocate resources, a Dry-Run header is added to the control parameters, and the
 * response goes to the dry-run handler.
 */
package com.huawei.dsoe.fulfillment.handler.javaapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.as.util.Pair;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.common.bean.MessageCtrlParam;
import com.huawei.dsoe.fulfillment.common.script.ClassExecutor;
import com.huawei.dsoe.fulfillment.common.util.freemarker.TemplateCommonUtil;
import com.huawei.dsoe.fulfillment.handler.interf.AbstractActionExecutor;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.respkg.javaapi.JavaApiActionTemplate;
import com.huawei.dsoe.fulfillment.respkg.model.ActionTemplate;
import com.huawei.dsoe.fulfillment.respkg.restful.RestfulActionTemplateRequest;
import com.huawei.dsoe.fulfillment.respkg.restful.RestfulActionTemplateResponse;
import com.huawei.dsoe.plugincbb.fulfillmentprovider.javaapi.DSOEContext;
import com.huawei.dsoe.plugincbb.fulfillmentprovider.javaapi.JavaApiResponse;
import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.netmatrix.unicbb.util.context.FakehttpServletRequest;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaApiActionExecutor extends AbstractActionExecutor {
    /**
     * The handler fields are built once per executor, and every call on this instance shares them.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(JavaApiActionExecutor.class);
    private final JavaApiRequestHandler reqHandler = new JavaApiRequestHandler();

    private final JavaApiResponseHandler rspHandler = new JavaApiResponseHandler();
    private final JavaApiRspBodyHandler javaApiRspBodyHandler = new JavaApiRspBodyHandler();

    /**
     * Order matters: the request must be built before the dry-run check, because the serialised
     * request is the dry-run result; the invocation is timed from after that check.
     */
    @Override
    public void execActionTemplate(MessageCtrlParam ctrlParam, ActionTemplate actionTemplate,
                                   Map<String, Object> paras, TaskNode taskNode) throws ServiceException {
        // 1、检查参数， 转化
        JavaApiActionTemplate restfulActionTemplate = checkActionTemplate(actionTemplate, taskNode);
        // 2、 填写请求参数
        JavaApiActionRequest reqIns = reqHandler.makeActionReq(restfulActionTemplate, paras, ctrlParam.getReqHeader());
        // The request is serialised on every call, even when no dry run follows, because the base
        // method needs it before it can decide.
        String dryRunResult = JsonUtil.toJson(reqIns.toResultMap());

        // A true return means paras already holds responseCode "200" and the class is never
        // loaded.
        if(dealDryRunThenNoNeedSendSouth(ctrlParam, paras, taskNode, dryRunResult)){
            return;
        }

        long startTime = System.nanoTime();
        // Never set to true in this method, so the regular response handler is always told the
        // response is synchronous.
        boolean isAsyncRsp = false;
        boolean isDryRun = ctrlParam.isDryRunNormal();
        // Created before the call so the catch block has an instance to stamp with the exception's
        // HTTP code; a null result from the class is replaced by an empty response.
        JavaApiResponse rspIns = new JavaApiResponse();
        try {
            rspIns = Optional.ofNullable(invokeMethod(restfulActionTemplate, paras, reqIns, taskNode, ctrlParam))
                    .orElse(new JavaApiResponse());
        } catch (ServiceException e) {
            LOGGER.error("execute javaApi failed", e);
            rspIns.setStatus(e.getHttpCode());
            // The exception is stored under exceptionData before the response processing, so those
            // handlers can see it.
            paras.put("exceptionData", e);
            dealJavaapi(rspIns,paras,taskNode, restfulActionTemplate,startTime);
            // The failure path uses the same dry-run-or-normal routing as the success path below.
            if (isDryRun && !taskNode.getToscaNode().isResourceAllocate()) {
                rspHandler.dealJavaApiResponseDryRun(paras, reqIns, rspIns, restfulActionTemplate,taskNode);
            } else {
                rspHandler.dealJavaApiResponse(paras, reqIns, rspIns, restfulActionTemplate, isAsyncRsp);
            }
            // The exception is swallowed only when its HTTP code is exactly 200; any other code is
            // rethrown after paras has been filled.
            if (rspIns.getStatus() != 200) {
                LOGGER.error("execute javaApi failed, throw exception", e);
                throw e;
            } else {
                return;
            }
        }

        // This warn-level log measures only the invocation; dealJavaapi logs its own elapsed time
        // again from the same start.
        if (LOGGER.isWarnEnabled()) {
            long endTime = System.nanoTime();
            LOGGER.warn("<JAVAAPI> Request uri: {}, method: {}, {},time cost(ns):{}", new Object[]{reqIns.getUri(),
                    reqIns.getMethod(), taskNode.toString(), endTime - startTime});
        }

        // 3、分析调用响应结果
        dealJavaapi(rspIns,paras,taskNode, restfulActionTemplate,startTime);
        if (isDryRun && !taskNode.getToscaNode().isResourceAllocate()) {
            rspHandler.dealJavaApiResponseDryRun(paras, reqIns, rspIns, restfulActionTemplate,taskNode);
        } else {
            rspHandler.dealJavaApiResponse(paras, reqIns, rspIns,restfulActionTemplate, isAsyncRsp);
        }
    }

    /**
     * Same build-and-invoke steps, but with no dry-run short-circuit. A ServiceException from the
     * invocation becomes a status on the response, not a throw, and the handler's Pair result is
     * returned; template or request-building errors still propagate.
     */
    @Override
    public Pair<Integer, ServiceException> execCheckActionTemplate(MessageCtrlParam ctrlParam, ActionTemplate actionTemplate, Map<String, Object> paras,
                                                                 TaskNode taskNode) throws ServiceException {
        // 1、检查参数， 转化
        JavaApiActionTemplate restfulActionTemplate = checkActionTemplate(actionTemplate, taskNode);
        // 2、 填写请求参数
        JavaApiActionRequest reqIns = reqHandler.makeActionReq(restfulActionTemplate, paras, ctrlParam.getReqHeader());
        // 2.1 只调用一次接口
        JavaApiResponse rspIns = new JavaApiResponse();
        long startTime = System.nanoTime();
        try {
            rspIns = Optional.ofNullable(invokeMethod(restfulActionTemplate, paras, reqIns, taskNode, ctrlParam))
                    .orElse(new JavaApiResponse());
        } catch (ServiceException e) {
            rspIns.setStatus(e.getHttpCode());
            paras.put("exceptionData", e);
            LOGGER.error("execute javaApi failed", e);
            dealJavaapi(rspIns, paras,taskNode, restfulActionTemplate,startTime);
            return rspHandler.dealCheckJavaApiResponse(paras, reqIns, rspIns, restfulActionTemplate);
        }

        // 3、分析调用响应结果
        dealJavaapi(rspIns,paras,taskNode, restfulActionTemplate,startTime);
        return rspHandler.dealCheckJavaApiResponse(paras, reqIns, rspIns, restfulActionTemplate);
    }

    /**
     * Logs the request, sets the dry-run header when needed, runs the class and logs the response.
     * A null result passes through the cast and is logged with null status and content.
     */
    private JavaApiResponse invokeMethod(JavaApiActionTemplate restfulActionTemplate,
                                         Map<String, Object> paras, JavaApiActionRequest reqIns,
                                         TaskNode taskNode, MessageCtrlParam ctrlParam) throws ServiceException {
        LOGGER.info("<JAVAAPI> Request uri: {}, method: {}, body: {}, {}", new Object[]{reqIns.getUri(),
                reqIns.getMethod(), reqIns.getBody(), taskNode.toString()});
        boolean isDryRun = ctrlParam.isDryRunNormal();
        if (isDryRun && !taskNode.getToscaNode().isResourceAllocate()) {
            // This writes into the header map owned by ctrlParam, so the DSOEContext built next,
            // and every later caller of getReqHeader, also sees Dry-Run.
            ctrlParam.getReqHeader().put("Dry-Run", "dryRun");
        }
        Object result = executeJavaApi(restfulActionTemplate,paras,taskNode,ctrlParam, reqIns);
        JavaApiResponse javaApiResponse = (JavaApiResponse) result;
        LOGGER.info("<JAVAAPI> Response uri: {}, Method: {}, status: {}, content: {}, {}",
            new Object[] {reqIns.getUri(), reqIns.getMethod(), Objects.isNull(javaApiResponse) ? null : javaApiResponse.getStatus(),
                Objects.isNull(javaApiResponse) ? null : javaApiResponse.getResponseBody(), taskNode.toString()});
        return javaApiResponse;
    }

    /**
     * A null endpoint yields an empty response without loading anything. A blank resource package
     * is only logged, and execution still goes ahead with it.
     */
    private Object executeJavaApi(JavaApiActionTemplate actionTemplate, Map<String, Object> paras, TaskNode taskNode, MessageCtrlParam ctrlParam, JavaApiActionRequest reqIns) throws ServiceException{
        String classPath = actionTemplate.getEndpoint();
        if (null == classPath) {
            return new JavaApiResponse();
        }
        // The endpoint is read as a fully qualified class name. For example, "a.b.Handler" becomes
        // "classes" + File.separator + "a/b/Handler.class", which is "classes/a/b/Handler.class"
        // on a '/' separator system.
        classPath = "classes"+ File.separator + classPath.replace(".","/")+".class";
        NodeData nodeData = new NodeData();
        nodeData.setTaskNode(taskNode);
        if (StringUtils.isBlank(taskNode.getResourcePackage())) {
            LOGGER.warn("package or version is blank");
        }
        String methodName = "handle";
        // A null request body is passed to the class as an empty string.
        String body = reqIns.getBody() == null ? "": reqIns.getBody();
        //DSOE上下文参数
        DSOEContext dsoeContext = conDSOEContext(paras, ctrlParam);
        return ClassExecutor.getInstance().execute(taskNode.getResourcePackage(), classPath, methodName, nodeData, body, dsoeContext);
    }

    /**
     * Builds the context given to the loaded class. customizedParam is round-tripped through JSON
     * to turn any map or bean into a JsonNode. The headers are given both as the plain map and,
     * inside a fake servlet request, as the array-valued form.
     */
    private DSOEContext conDSOEContext(Map<String, Object> paras, MessageCtrlParam ctrlParam) {
        Map<String, String> reqHeader = ctrlParam.getReqHeader();

        Map<String, String[]> taskInfoReqHeadChan = getTaskInfoReqHead(reqHeader);

        Object customizedParam = paras.get("customizedParam");
        JsonNode customizedPara = JsonUtil.fromJson(JsonUtil.toJson(customizedParam), JsonNode.class);

        DSOEContext dsoeContext = new DSOEContext();
        dsoeContext.setCustomtizedPara(customizedPara);
        dsoeContext.setReqHeader(reqHeader);
        HttpContext httpContext = new HttpContext(new FakehttpServletRequest(taskInfoReqHeadChan, reqHeader), null);
        dsoeContext.setHttpContext(httpContext);
        return dsoeContext;
    }

    /**
     * Wraps each header value in a one-element array; for example {"x-a":"1"} becomes
     * {"x-a":["1"]}. Null or empty headers give an empty map.
     */
    private Map<String, String[]> getTaskInfoReqHead(Map<String, String> reqHeader) {
        Map<String, String[]> taskInfoReqHeadChan = new HashMap<>();
        if (MapUtils.isEmpty(reqHeader)) {
            return taskInfoReqHeadChan;
        }
        for (Map.Entry<String, String> entry : reqHeader.entrySet()) {
            String key = entry.getKey();
            String[] strings = new String[]{entry.getValue()};
            taskInfoReqHeadChan.put(key, strings);
        }
        return taskInfoReqHeadChan;
    }

    /**
     * Anything other than a JavaApiActionTemplate fails with an inner-process "type error" before
     * any request is built.
     */
    private JavaApiActionTemplate checkActionTemplate(ActionTemplate actionTemplate, TaskNode taskNode) throws ServiceException {
        if (!(actionTemplate instanceof JavaApiActionTemplate)) {
            LOGGER.error("actionTemplate not JavaApiActionTemplate");
            throw new InnerServiceException("fulfillment.inner_process.failed", new String[]{"type error"});
        }
        // 检查分包入参正确性
        JavaApiActionTemplate restfulActionTemplate = (JavaApiActionTemplate) actionTemplate;
        validateJavaApiActionTemplate(restfulActionTemplate,taskNode);
        return restfulActionTemplate;
    }

    private void validateJavaApiActionTemplate(JavaApiActionTemplate restfulActionTemplate, TaskNode taskNode) throws ServiceException {
        if (null == restfulActionTemplate) {
            LOGGER.error("restfulActionTemplate is null. package:{}, resourceName:{}, actionName:{}", taskNode.getResourcePackage(), taskNode.getResourceName(), JsonUtil.toJson(taskNode.getActionNames()));
            throw TemplateCommonUtil.buildResTemplateException("fulfillment.res_file_invalid.error", taskNode);
        }
        RestfulActionTemplateRequest reqTpl = restfulActionTemplate.getRequest();
        RestfulActionTemplateResponse rspTpl = restfulActionTemplate.getResponse();

        // Rule kept: a template that declares a status URI must also declare a response result
        // expression, or it is rejected as an invalid resource file.
        if (!isBlank(reqTpl.getStatusUri()) && isBlank(rspTpl.getResponseResult())) {
            LOGGER.error("statusUri is not null, but responseResult is null. package {}, resource {}.{}", taskNode.getResourcePackage(), taskNode.getResourceName(), taskNode.getCurActionName());
            throw TemplateCommonUtil.buildResTemplateException("fulfillment.res_file_invalid.error", taskNode);
        }
    }

    /**
     * Only null counts as blank; an expression that exists but evaluates to an empty string
     * passes.
     */
    private boolean isBlank(AbstractExpression paramTemplate) {
        return Objects.isNull(paramTemplate);
    }

    /**
     * Logs elapsed time since startTime, then fills paras from the response using the template's
     * response section, then copies any error info; both steps write into paras.
     */
    private void dealJavaapi(JavaApiResponse rspIns,Map<String, Object> paras,
                             TaskNode taskNode,JavaApiActionTemplate restfulActionTemplate,long startTime) throws ServiceException {
        if (LOGGER.isWarnEnabled()) {
            long endTime = System.nanoTime();
            LOGGER.warn("<JAVAAPI> taskNode {},time cost(ns):{}", taskNode.toString(), endTime - startTime);
        }
        javaApiRspBodyHandler.processResultAndExist(paras, rspIns, restfulActionTemplate.getResponse());
        javaApiRspBodyHandler.processErrorInfo(paras, rspIns);
    }

    @Override
    protected Logger log() {
        return LOGGER;
    }
}
