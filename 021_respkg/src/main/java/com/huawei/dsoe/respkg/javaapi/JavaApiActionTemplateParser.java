/*
 * Parses a yaml action template of type javaapi into a JavaApiActionTemplate. Beyond the base
 * template fields it requires an endpoint and turns it into a groovy_execute expression whose
 * arguments are the node-data, body and context placeholders. It also reads three response
 * expressions into a JavaApiActionTemplateResponse.
 */
package com.huawei.dsoe.respkg.javaapi;

import com.huawei.dsoe.respkg.loader.ActionTemplateParser;
import com.huawei.dsoe.respkg.loader.ExpressionParserWithCfg;
import com.huawei.dsoe.respkg.model.ActionTemplate;
import com.huawei.dsoe.respkg.model.ActionTemplateRequest;
import com.huawei.dsoe.respkg.model.ActionTemplateResponse;
import com.huawei.dsoe.tosca.StringParser;
import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaApiActionTemplateParser extends ActionTemplateParser {

    private static final String ENDPOINT        = "endpoint";
    private static final String RESPONSE_CODE   = "responseCode";
    private static final String RESPONSE_EXIST  = "responseExist";
    private static final String EXCEPTION_IGNORE = "exceptionIgnore";

    /**
     * Adds the endpoint key and the three response keys to the keyword sets inherited from
     * ActionTemplateParser.
     */
    public JavaApiActionTemplateParser() {
        actionKeywords.add(ENDPOINT);
        rspKeywords.add(RESPONSE_CODE);
        rspKeywords.add(RESPONSE_EXIST);
        rspKeywords.add(EXCEPTION_IGNORE);
    }

    @Override
    public String getTypeName() {
        return "javaapi";
    }

    @Override
    protected JavaApiActionTemplate newActionTemplate() {
        // The response must be a JavaApiActionTemplateResponse, otherwise parseResponse skips its
        // three extra fields.
        JavaApiActionTemplate act = new JavaApiActionTemplate();
        act.setRequest(new ActionTemplateRequest());
        act.setResponse(new JavaApiActionTemplateResponse());
        return act;
    }

    @Override
    protected void parseAction(JsonPathErrorCollector error, ExpressionParserWithCfg parser,
                               ActionTemplate act, Map<?, ?> actTpl) {
        super.parseAction(error, parser, act, actTpl);

        // Only a JavaApiActionTemplate carries endpoint fields; other template types keep just the
        // base parsing.
        if (!(act instanceof JavaApiActionTemplate)) {
            return;
        }
        JavaApiActionTemplate javaAct = (JavaApiActionTemplate) act;
        javaAct.setEndpoint(StringParser.parseRequired(error, actTpl, ENDPOINT));

        // The endpoint is wrapped into a call description and parsed like any yaml expression;
        // when the endpoint is missing, parseRequired reports it and wrap passes null on.
        javaAct.setFuncExecJava(parser.parseExpr(error, wrap(javaAct.getEndpoint())));
    }

    /**
     * Builds {groovy_execute: {endpoint: [nodeData, body, context placeholders]}} with the
     * argument order fixed as node data, body, then context. For an endpoint X, groovy_execute
     * maps X to the three ${JAVA_ACT_PARAMS...} strings.
     */
    private Object wrap(String classMethodName) {
        if (classMethodName == null) {
            return null;
        }

        List<Object> funcParams = new ArrayList<>();
        funcParams.add(JavaApiActionConstant.HOLDER_NODE_DATA);
        funcParams.add(JavaApiActionConstant.HOLDER_BODY);
        funcParams.add(JavaApiActionConstant.HOLDER_CONTEXT);

        Map<String, Object> func = new HashMap<>();
        func.put("groovy_execute", Collections.singletonMap(classMethodName, funcParams));
        return func;
    }

    @Override
    protected void parseResponse(JsonPathErrorCollector error, ExpressionParserWithCfg parser,
                                 ActionTemplateResponse rsp, Map<?, ?> rspTpl) {
        super.parseResponse(error, parser, rsp, rspTpl);

        // As in parseAction, a response of another class keeps only the base fields.
        if (!(rsp instanceof JavaApiActionTemplateResponse)) {
            return;
        }
        JavaApiActionTemplateResponse javaRsp = (JavaApiActionTemplateResponse) rsp;
        javaRsp.setResponseCode(parser.parseExpr(error, rspTpl, RESPONSE_CODE));
        javaRsp.setResponseExist(parser.parseExpr(error, rspTpl, RESPONSE_EXIST));
        javaRsp.setExceptionIgnore(parser.parseExpr(error, rspTpl, EXCEPTION_IGNORE));
    }
}
