/*
 * Runs one step of an action. If its condition holds, it evaluates the response body expression
 * and publishes it as responseBody. It then builds response node instances, sets the step result
 * and merges global variables, all through the shared ActionExecuteContext. Any error already in
 * the context stops the step before the nodes, result and globals are handled. execute is final so
 * this order stays fixed, and returnRspBody is the one hook subclasses can override. request,
 * operObj, iterator and type are only stored here.
 */
package com.huawei.dsoe.respkg.model;

import com.huawei.dsoe.respkg.executor.RspNodeInstanceBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 此类为action模板，用於存放action类型，template等内容
 */
public class ActionTemplate {
    public static final String RESPONSE_PROPERTIES = "responseProperties";

    public static final String RESPONSE_ATTRIBUTES = "responseAttributes";

    private int step;

    private String type;

    private AbstractExpression condition;

    private AbstractExpression operObj;

    private AbstractExpression iterator;

    private ActionTemplateRequest request;

    private ActionTemplateResponse response;

    public final void execute(ActionExecuteContext context) {
        // A false or failed condition returns before responseBody is touched. Callers then see
        // whatever was there before, which ActionImpl sets to null beforehand.
        if (testCondition(context) == false) {
            return;
        }
        Object rspBody = returnRspBody(context);
        // The body is published before the failure check, so a body evaluated alongside a reported
        // error is still visible in the parameters.
        context.addParameters(ActionExecuteContext.RESPONSE_BODY, rspBody);

        // This check covers any error already collected in the context, including ones reported
        // while evaluating the body.
        if (context.isFailed()) {
            return;
        }
        // Node instances are built before the result expression runs. response is passed on as is,
        // even when null.
        context.setRspNodeInstances(RspNodeInstanceBuilder.build(context, response));
        handleRspResult(context, rspBody);
        handleRspGlobal(context);
    }

    /**
     * 从context的parameters获取response数据
     *
     * @param context: 执行门面子资源上下文
     * @return 返回响应体
     */
    protected Object returnRspBody(ActionExecuteContext context) {
        // With no response or no body expression, the body is null and this step's responseBody is
        // null too.
        if (response != null && response.getBody() != null) {
            return response.getBody().coerceObject(context);
        }
        return null;
    }

    /**
     * Only Boolean.TRUE passes. Unlike coerceBoolean, the string "true" or any other non-Boolean
     * result counts as false, and a failed evaluation also returns false.
     */
    private boolean testCondition(ActionExecuteContext context) {
        if (condition != null) {
            Object cond = condition.coerceObject(context);
            if (context.isFailed()) {
                return false;
            }
            return Boolean.TRUE.equals(cond);
        }
        return true;
    }

    /**
     * When present, the result expression replaces the body as the step result. Otherwise the body
     * itself becomes the result: with no result expression, a body of {"id":1} gives the result
     * {"id":1}.
     */
    private void handleRspResult(ActionExecuteContext context, Object rspBody) {
        if (response != null && response.getResult() != null) {
            Object rspResult = response.getResult().coerceObject(context);
            context.setRspResult(rspResult);
        }
        else {
            context.setRspResult(rspBody);
        }
    }

    /**
     * A null global result does nothing. A map has each entry copied into the shared global space,
     * overwriting existing names, with keys cast to String. Any other value is reported as an
     * error at the expression's locator.
     */
    private void handleRspGlobal(ActionExecuteContext context) {
        if (response == null || response.getGlobal() == null) {
            return;
        }
        Object rspGlobal = response.getGlobal().coerceObject(context);
        if (rspGlobal instanceof Map) {
            ConcurrentHashMap<String, Object> globalSpace = context.getGlobalSpace();
            if (globalSpace != null) {
                for (Map.Entry<?, ?> eachVar : ((Map<?, ?>)rspGlobal).entrySet()) {
                    globalSpace.put((String)eachVar.getKey(), eachVar.getValue());
                }
            }
            else {
                // A missing global space is reported as an error at the expression's locator
                // instead of being skipped without notice.
                context.reportAbsoluteError(response.getGlobal().getAbsLocator(),
                    "the system does not implement global variables correctly.");
            }
        }
        else if (rspGlobal != null) {
            context.reportAbsoluteError(response.getGlobal().getAbsLocator(), "result must be map.");
        }
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCondition(AbstractExpression condition) {
        this.condition = condition;
    }

    public void setOperObj(AbstractExpression operObj) {
        this.operObj = operObj;
    }

    public void setIterator(AbstractExpression iterator) {
        this.iterator = iterator;
    }

    public void setRequest(ActionTemplateRequest request) {
        this.request = request;
    }

    public void setResponse(ActionTemplateResponse response) {
        this.response = response;
    }

    public int getStep() {
        return step;
    }

    public String getType() {
        return type;
    }

    public AbstractExpression getCondition() {
        return condition;
    }

    public AbstractExpression getOperObj() {
        return operObj;
    }

    public AbstractExpression getIterator() {
        return iterator;
    }

    public ActionTemplateRequest getRequest() {
        return request;
    }

    public ActionTemplateResponse getResponse() {
        return response;
    }
}
