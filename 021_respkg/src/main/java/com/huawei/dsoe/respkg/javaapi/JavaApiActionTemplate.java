/*
 * Runs one Java API action step. The request body is evaluated and bundled with a fresh context
 * and an empty node-data slot under the JAVA_ACT_PARAMS prefix. Then the call expression built by
 * JavaApiActionTemplateParser is evaluated with those parameters in scope. A map or
 * JavaApiResponse result becomes the response body; any other result is reported as an error.
 */
package com.huawei.dsoe.respkg.javaapi;

import com.huawei.dsoe.plugincbb.fulfillmentprovider.javaapi.DSOEContext;
import com.huawei.dsoe.plugincbb.fulfillmentprovider.javaapi.JavaApiResponse;
import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.dsoe.respkg.model.ActionExecuteContext;
import com.huawei.dsoe.respkg.model.ActionTemplate;
import com.huawei.dsoe.respkg.model.ActionTemplateRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class JavaApiActionTemplate extends ActionTemplate {
    /**
     * The raw endpoint text is kept for error messages, while funcExecJava holds the call
     * expression the parser builds from it.
     */
    private String endpoint;
    private AbstractExpression funcExecJava;

    @Override
    protected Object returnRspBody(ActionExecuteContext context) {
        // Without a call expression nothing can be invoked, so an error is reported and no body is
        // produced.
        if (funcExecJava == null) {
            context.reportError(String.format(Locale.ENGLISH, "JAVA class %s doesn't exist.",
                    this.endpoint));
            return null;
        }

        Object reqBody = null;
        ActionTemplateRequest req = this.getRequest();
        if (req != null && req.getBody() != null) {
            reqBody = req.getBody().coerceObject(context);
        }
        // The parameters are registered before the call expression is evaluated, because its
        // arguments are the ${JAVA_ACT_PARAMS...} placeholders that read them.
        context.addParameters(JavaApiActionConstant.HOLDER_PREFIX, buildJavaApiParams(reqBody));

        Object uncheckedRet = funcExecJava.coerceObject(context);
        // A Map result is returned unchanged; a null result falls through to the error below,
        // since instanceof is false for null.
        if (uncheckedRet instanceof Map) {
            return uncheckedRet;
        }

        // 兼容JavaApiResponse对象
        if (uncheckedRet instanceof JavaApiResponse) {
            JavaApiResponse apiRsp = (JavaApiResponse) uncheckedRet;
            return apiRsp.getResponseBody();
        }

        // 返回值类型不是符合要求的
        context.reportError(
                String.format(Locale.ENGLISH, "the result of %s has unsupported type.", this.endpoint));
        return null;
    }

    /**
     * nodeData is always null here and context is a new DSOEContext on every call; body is null
     * when the request or its body is absent.
     */
    private Object buildJavaApiParams(Object reqBody) {
        Map<String, Object> javaApiParams = new HashMap<>();
        javaApiParams.put(JavaApiActionConstant.PARAM_BODY, reqBody);
        javaApiParams.put(JavaApiActionConstant.PARAM_CONTEXT, new DSOEContext());
        javaApiParams.put(JavaApiActionConstant.PARAM_NODE_DATA, null);
        return javaApiParams;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public AbstractExpression getFuncExecJava() {
        return funcExecJava;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setFuncExecJava(AbstractExpression funcExecJava) {
        this.funcExecJava = funcExecJava;
    }
}
