/*
 * Runs a REST action template for one task node. It checks the template, builds the request and,
 * unless the dry-run step says to stop, sends it. A 202 reply switches to polling the status URI
 * until the template's responseResult expression yields a value. The final reply then goes to the
 * response handler, and failed or timed-out polls get an exception JSON body. The check variant
 * sends the request only when the template has one, never polls, and returns the handler's
 * verdict.
 */
package com.huawei.dsoe.fulfillment.handler.restful;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.as.util.Pair;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.common.bean.MessageCtrlParam;
import com.huawei.dsoe.fulfillment.common.util.dryrun.DryRunUtil;
import com.huawei.dsoe.fulfillment.common.util.freemarker.TemplateCommonUtil;
import com.huawei.dsoe.fulfillment.common.util.rest.RestfulProxyUtil;
import com.huawei.dsoe.fulfillment.handler.executor.ActionExecutorHelper;
import com.huawei.dsoe.fulfillment.handler.interf.AbstractActionExecutor;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.fulfillment.respkg.model.ActionTemplate;
import com.huawei.dsoe.fulfillment.respkg.restful.RestfulActionTemplate;
import com.huawei.dsoe.fulfillment.respkg.restful.RestfulActionTemplateRequest;
import com.huawei.dsoe.fulfillment.respkg.restful.RestfulActionTemplateResponse;
import com.huawei.dsoe.fulfillment.respkg.util.ParamUtil;
import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.talc.impl.TalcMgr;
import com.huawei.talc.impl.TalcThreadCtxExchange;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * rest ful template executor
 */
public class RestfulActionExecutor extends AbstractActionExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(RestfulActionExecutor.class);

    /**
     * Turns the template and `paras` into a concrete request and builds the client parameters and
     * options for it.
     */
    private final RestfulRequestHandler reqHandler = new RestfulRequestHandler();

    /**
     * Writes reply data into `paras` and judges the outcome. Polling also uses it for each status
     * reply.
     */
    private final RestfulResponseHandler rspHandler = new RestfulResponseHandler();

    @Override
    public void execActionTemplate(MessageCtrlParam ctrlParam, ActionTemplate actionTemplate,
            Map<String, Object> paras, TaskNode taskNode) throws ServiceException {
        /** step.1 valid RestfulActionTemplate **/
        final RestfulActionTemplate restfulActionTemplate = checkActionTemplate(actionTemplate, taskNode);
        /** step.2 make send request data **/
        RestfulActionRequest reqIns = reqHandler.makeActionReq(restfulActionTemplate, paras, ctrlParam.getReqHeader());
        // The request is serialised before the dry-run decision so the helper can record exactly
        // what would have been sent.
        String dryRunResult = JsonUtil.toJson(reqIns.toResultMap());
        // When the helper returns true, nothing is sent and `paras` keeps whatever the helper
        // stored.
        if (dealDryRunThenNoNeedSendSouth(ctrlParam, paras, taskNode, dryRunResult)) {
            return;
        }
        // The cost logged below is measured from here, so it includes the first call and any
        // status polling.
        long startTime = System.currentTimeMillis();
        boolean isAsyncRsp = false;
        final boolean isDryRun = ctrlParam.isDryRunNormal();
        /** step.3 invoke remote method **/
        RestfulResponse rspIns = invokeMethod(reqIns, taskNode, isDryRun);
        /** step.4 poll request result **/
        if (202 == rspIns.getStatus()) {
            // Polling needs a status URI. A 202 without one is a template error and is thrown
            // before any poll is made.
            makeSureStatusUri(reqIns, taskNode);
            isAsyncRsp = true;
            // The polled reply replaces the 202 one. `isAsyncRsp` tells the handler the status and
            // body came from polling.
            rspIns = pollSelect(paras, reqIns.getHeaders(), reqIns, restfulActionTemplate.getResponse());
        }

        if (LOGGER.isWarnEnabled()) {
            long endTime = System.currentTimeMillis();
            LOGGER.warn("<RESTFUL> Request uri: {}, method: {}, {},time cost(ms):{}", reqIns.getUri(),
                    reqIns.getMethod(), taskNode, (endTime - startTime));
        }
        /** step.5 choose deal response **/
        if (isDryRun && !taskNode.getToscaNode().isResourceAllocate() && (!TaskJobType.ROLLBACK.equals(ctrlParam.getJobType()))) {
            // The dry-run handler is used only when dry run is on, the node does not allocate
            // resources, and the job is not a rollback. Every other case uses the normal handler.
            rspHandler.dealRestfulResponseDryRun(paras, reqIns, rspIns, restfulActionTemplate, taskNode);
        } else {
            rspHandler.dealRestfulResponse(paras, reqIns, rspIns, restfulActionTemplate, isAsyncRsp);
        }
    }

    /**
     * Sends the request once and returns the reply whatever its status, or null if the proxy
     * returned none. Callers decide what a failure means. Success is logged at info and failure at
     * warn, each with the body.
     */
    private RestfulResponse invokeMethod(RestfulActionRequest reqIns, TaskNode taskNode, boolean isDryRun) throws ServiceException {
        String uri = reqIns.getUri();
        String method = reqIns.getMethod();
        LOGGER.warn("<RESTFUL> Send Request uri: {}, method: {}.", uri, method);
        RestfulParametes restfulParametes = reqHandler.buildRestfulRequestParas(reqIns);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<RESTFUL> Request uri: {}, method: {}, body: {}, {}", uri, method,
                    restfulParametes.getRawData(), taskNode);
        }
        // The Dry-Run header is added only when dry run is on, the node does not allocate
        // resources, and the resource template does not itself mark a dry run.
        if (isDryRun && !taskNode.getToscaNode().isResourceAllocate() && (!DryRunUtil.isDryrunByResTpl(taskNode))) {
            restfulParametes.putHttpContextHeader("Dry-Run", "dryRun");
        }
        RestfulOptions restfulOptions = reqHandler.buildRestfulOptions(reqIns);
        // Options built from the request are passed when present; otherwise the overload without
        // options is used.
        RestfulResponse rspIns = (restfulOptions == null) ? RestfulProxyUtil.invokeMethod(uri, method, restfulParametes)
                : RestfulProxyUtil.invokeMethod(uri, method, restfulParametes, restfulOptions);
        // A null reply yields a null status, which isSuccess treats as failure, so the warn branch
        // logs it.
        Integer status = Objects.isNull(rspIns) ? null : rspIns.getStatus();
        LOGGER.warn("<RESTFUL> Receive uri: {}, response status: {}.", uri, status);
        if (isSuccess(status)) {
            logInfoSuccess(taskNode, uri, method, rspIns, status);
            return rspIns;
        }
        if (LOGGER.isWarnEnabled()) {
            LOGGER.warn("<RESTFUL> Response uri: {}, Method: {}, status: {}, content: {}, {}", uri, method,
                    status, Objects.isNull(rspIns) ? null : rspIns.getResponseContent(), taskNode);
        }
        return rspIns;
    }

    private void logInfoSuccess(TaskNode taskNode, String uri, String method, RestfulResponse rspIns, Integer status) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<RESTFUL> Response uri: {}, Method: {}, status: {}, content: {}, {}", uri, method,
                    status, rspIns.getResponseContent(), taskNode);
        }
    }

    /**
     * Null counts as failure so a missing reply never reaches `HttpCode.isSucess`.
     */
    private boolean isSuccess(Integer status) {
        return status != null && HttpCode.isSucess(status);
    }

    private void makeSureStatusUri(RestfulActionRequest reqIns, TaskNode taskNode) throws ServiceException {
        if (StringUtils.isBlank(reqIns.getStatusUri())) {
            LOGGER.error("under service return HTTP Code 202, but statusUri is null, package {}, resource {}.{}",
                    taskNode.getResourcePackage(), taskNode.getResourceName(), taskNode.getCurActionName());
            throw TemplateCommonUtil.buildResTemplateException("fulfillment.res_file_invalid.error",
                    taskNode);
        }
    }

    /**
     * Polls the status URI with GET and the original request headers, sleeping 5000 ms after each
     * unresolved attempt. A DELETE answered with 404 becomes 200 with body "{}". Any other
     * non-success status is returned untouched. Each successful reply goes through
     * `dealResponseBody`, and responseResult is then evaluated. If count is 3 and responseResult
     * stays blank, three GETs and three sleeps happen (including after the last), then the reply
     * becomes 408.
     */
    private RestfulResponse pollSelect(Map<String, Object> paras, Map<String, String> headers,
            RestfulActionRequest reqIns, RestfulActionTemplateResponse rspTpl) throws ServiceException {
        RestfulParametes pollRestfulParametes = new RestfulParametes();
        pollRestfulParametes.setHeaderMap(headers);

        int count = ActionExecutorHelper.computePollCount(reqIns.getTimeout());
        final String statusUri = reqIns.getStatusUri();
        // A non-positive count means no attempt could be made, so the call fails before any
        // request.
        if (count <= 0) {
            LOGGER.error("<RESTFUL> statusUri: {}, count error. {}", statusUri, count);
            throw new InnerServiceException("fulfillment.inner_process.failed",
                    new String[] {"compute poll count error"});
        }
        // Placeholder only; with count at least 1 it is replaced by the first poll's reply.
        RestfulResponse rspIns = new RestfulResponse();
        final String method = reqIns.getMethod();
        for (int number = 1; number <= count; number++) {
            LOGGER.warn("<RESTFUL> statusUri: {}, number: {}", statusUri, number);
            rspIns = RestfulProxyUtil.invokeMethod(statusUri, "get", pollRestfulParametes);
            final int status = rspIns.getStatus();
            /*
             * For DELETE, a 404 from the status uri is treated as success
             */
            if (StringUtils.equalsIgnoreCase("delete", method)
                    && 404 == status) {
                LOGGER.warn("<RESTFUL> statusUri: {}, method: {}, status: {}", statusUri, method, status);
                // Status 200 makes modifyAsyncResponseContent return early, so the body is set to
                // an empty JSON object here instead.
                modifyAsyncResponseContent(rspIns, 200);
                rspIns.setResponseJson("{}");
                return rspIns;
            }
            // The failing reply keeps its original status and body, so the handler sees what the
            // status URI returned.
            if (!HttpCode.isSucess(status)) {
                LOGGER.warn("<RESTFUL> statusUri: {}, method: {}, status: {}", statusUri, method, status);
                return rspIns;
            }
            /** 根据异步操作返回信息中的内容，判断异步操作的处理是否结束 **/
            rspHandler.dealResponseBody(paras, rspIns, reqIns.getHeaders());
            // Evaluated against `paras` just filled from this reply, so the expression can read
            // fields of the status body.
            String responseResult = ParamUtil.parseTemplate(rspTpl.getResponseResult(), paras);
            if (StringUtils.isNotBlank(responseResult)) {
                // "true" in any case gives 200; any other non-blank value such as "false" or
                // "done" gives 400, which also replaces the body with an exception.
                int httpStatus = Boolean.TRUE.toString().equalsIgnoreCase(responseResult) ? 200
                        : 400;
                modifyAsyncResponseContent(rspIns, httpStatus);
                return rspIns;
            }
            // An interrupted sleep is logged, the interrupt flag is restored, and polling stops.
            try {
                TimeUnit.MILLISECONDS.sleep(5000L);
            } catch (InterruptedException e) {
                LOGGER.error("sleep exception: ", e);
                Thread.currentThread().interrupt();
                break;
            }
        }
        // After count attempts with no result, or an interrupted wait, the reply is marked as timed out.
        modifyAsyncResponseContent(rspIns, 408);
        return rspIns;
    }

    /**
     * Non-success statuses get an exception body built from the current content, so the status
     * must be set first; buildAsyncException reads it to pick timeout or failure.
     */
    private void modifyAsyncResponseContent(RestfulResponse rspIns, int httpStatus) {
        rspIns.setStatus(httpStatus);
        if (HttpCode.isSucess(httpStatus)) {
            return;
        }
        rspIns.setResponseJson(buildAsyncException(rspIns));
    }

    /**
     * Keeps the body unchanged if it already carries an exceptionId. Otherwise it builds an
     * exception whose id and texts depend on status. For example, status 400, body
     * {"targetId":"t1"} and trace 7 give the detail "Execute referenced target t1 failed.
     * Exception service: DSOEManagementService, TraceID: 7."
     */
    private String buildAsyncException(RestfulResponse rspIns) {
        Map<String, String> contentMap = parseSharedReferenceRsp(rspIns.getResponseContent());
        if (contentMap.containsKey("exceptionId")) {
            return rspIns.getResponseContent();
        }
        BaseExceptionMo exception = new BaseExceptionMo();
        exception.setExceptionTag("exception_framework2_0");
        exception.setExceptionType("SERVICE_EXCEPTION");
        exception.setDescArgs(new String[] {"Service execute failed."});
        exception.setAdviceArgs(new String[] {"Contact Acme engineers to rectify the fault."});
        exception.setTraceIDAndSvcNameTag(true);

        String targetId = contentMap.getOrDefault("targetId", "unknown");
        TalcThreadCtxExchange ctx = (TalcThreadCtxExchange) TalcMgr.getInstance().getThreadLocal().get();
        // Without a thread context the trace id is written as "0".
        String traceId = Objects.nonNull(ctx) ? String.valueOf(ctx.getTraceID()) : "0";
        String errDetail = "Execute referenced target {0} {1}. Exception service: DSOEManagementService, TraceID: {2}.";
        String errReason = "Execute referenced target {0}.";

        // 408 is only set by pollSelect after polling ends without a result, so it maps to the
        // timeout id.
        if (408 == rspIns.getStatus()) {
            exception.setExceptionId("fulfillment.service.timeout");
            exception.setDetailArgs(new String[] {MessageFormat.format(errDetail, targetId, "timeout", traceId)});
            exception.setReasonArgs(new String[] {MessageFormat.format(errReason, "timeout")});
        } else {
            exception.setExceptionId("fulfillment.low_layer_service_response.error");
            exception.setDetailArgs(new String[] {MessageFormat.format(errDetail, targetId, "failed", traceId)});
            exception.setReasonArgs(new String[] {MessageFormat.format(errReason, "failed")});
        }
        return JsonUtil.toJson(exception);
    }

    /**
     * Subclassing keeps the generic Map<String, String> type available at runtime for JSON
     * parsing, which a plain class literal cannot carry.
     */
    private static class ShareReferenceMapType extends TypeReference<Map<String, String>> {
    }

    private Map<String, String> parseSharedReferenceRsp(String content) {
        return JsonUtil.fromJson(content, new ShareReferenceMapType());
    }

    /**
     * Check flow: no dry-run early exit and no 202 polling. With no request in the template, an
     * empty request and a synthetic 200 reply go to the handler, so the check judges the response
     * template alone.
     */
    @Override
    public Pair<Integer, ServiceException> execCheckActionTemplate(MessageCtrlParam ctrlParam,
            ActionTemplate actionTemplate, Map<String, Object> paras, TaskNode taskNode) throws ServiceException {
        final RestfulActionTemplate restfulActionTemplate = checkActionTemplate(actionTemplate, taskNode);

        // step.2 make and send request data
        RestfulActionRequest request = new RestfulActionRequest();
        RestfulResponse response = new RestfulResponse();
        if (null == restfulActionTemplate.getRequest()) {
            // no request to check
            response.setStatus(200);
        } else {
            request = reqHandler.makeActionReq(restfulActionTemplate, paras, ctrlParam.getReqHeader());
            response = invokeMethod(request, taskNode, ctrlParam.isDryRunNormal());
        }
        return rspHandler.dealCheckRestfulResponse(paras, request, response, restfulActionTemplate);
    }

    /**
     * A null template fails the instanceof test too, so it ends in the "type error" exception
     * rather than a template error.
     */
    private RestfulActionTemplate checkActionTemplate(ActionTemplate actionTemplate, TaskNode taskNode)
            throws ServiceException {
        if (!(actionTemplate instanceof RestfulActionTemplate)) {
            LOGGER.error("actionTemplate not RestfulActionTemplate");
            throw new InnerServiceException("fulfillment.inner_process.failed", new String[] {"type error"});
        }
        final RestfulActionTemplate restfulActionTemplate = (RestfulActionTemplate) actionTemplate;
        validateRestfulActionTemplate(restfulActionTemplate, taskNode);
        return restfulActionTemplate;
    }

    /**
     * Requires a response template. If the request has a status URI, it also requires a
     * responseResult expression, because pollSelect evaluates that expression to end polling.
     */
    private void validateRestfulActionTemplate(RestfulActionTemplate restfulActionTemplate, TaskNode taskNode)
            throws ServiceException {
        if (null == restfulActionTemplate) {
            LOGGER.error("restfulActionTemplate is null. package:{}, resourceName:{}, actionName:{}",
                    taskNode.getResourcePackage(), taskNode.getResourceName(),
                    JsonUtil.toJson(taskNode.getActionNames()));
            throw TemplateCommonUtil.buildResTemplateException("fulfillment.res_file_invalid.error",
                    taskNode);
        }

        if (null == restfulActionTemplate.getResponse()) {
            LOGGER.error("check response is null. package:{}, resourceName:{}, actionName:{}.",
                    taskNode.getResourcePackage(), taskNode.getResourceName(),
                    JsonUtil.toJson(taskNode.getActionNames()));
            throw TemplateCommonUtil.buildResTemplateException("fulfillment.res_file_invalid.error",
                    taskNode);
        }

        RestfulActionTemplateRequest reqTpl = restfulActionTemplate.getRequest();
        RestfulActionTemplateResponse rspTpl = restfulActionTemplate.getResponse();
        // A missing request template is allowed here; the check flow handles that case by skipping
        // the call.
        if (reqTpl != null && !isBlank(reqTpl.getStatusUri()) && isBlank(rspTpl.getResponseResult())) {
            LOGGER.error("statusUri is not null, but responseResult is null. package {}, resource {}.{}",
                    taskNode.getResourcePackage(), taskNode.getResourceName(), taskNode.getCurActionName());
            throw TemplateCommonUtil.buildResTemplateException("fulfillment.res_file_invalid.error",
                    taskNode);
        }

    }

    /**
     * Only tests for null; an expression object with empty content counts as present.
     */
    private boolean isBlank(AbstractExpression paramTemplate) {
        return paramTemplate == null;
    }

    /**
     * Supplies this class's logger to the inherited executor code.
     */
    @Override
    protected Logger log() {
        return LOGGER;
    }

}
