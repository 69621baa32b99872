/*
 * Turns one action-template map into an ActionTemplate. parse builds an empty model and lets
 * parseAction fill the top-level fields. It then parses the request and response sub-maps when
 * they are maps, and checks the keys at each level against the matching keyword set. Subclasses
 * customise the work through the protected hooks and by adding to the protected keyword sets in
 * their constructor. getTypeName gives the name under which ResourcePkgExtensionLoader registers
 * the parser. Problems are reported to the collector instead of thrown, so parse still returns the
 * partly filled template.
 */
package com.huawei.dsoe.respkg.loader;

import com.huawei.dsoe.respkg.model.ActionTemplate;
import com.huawei.dsoe.respkg.model.ActionTemplateRequest;
import com.huawei.dsoe.respkg.model.ActionTemplateResponse;
import com.huawei.dsoe.respkg.model.RspNodeInstanceTemplate;
import com.huawei.dsoe.tosca.StringParser;
import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ActionTemplateParser {
    private static final String OPEROBJ = "operObj";
    private static final String ITERATOR = "iterator";
    /**
     * Allowed keys inside response.node. The set is static and shared, filled once in the static
     * block and only read afterwards.
     */
    private static Set<String> responseNodeKeyword = new HashSet<>();

    /**
     * Allowed top-level keys. The set is per instance and protected so that a subclass constructor
     * can add keywords before parse uses them.
     */
    protected final Set<String> actionKeywords = new HashSet<>();
    protected final Set<String> reqKeywords = new HashSet<>();
    protected final Set<String> rspKeywords = new HashSet<>();

    static {
        responseNodeKeyword.add("properties");
        responseNodeKeyword.add("attributes");
        responseNodeKeyword.add("responseProperties");
        responseNodeKeyword.add("responseAttributes");
    }

    public ActionTemplateParser() {
        actionKeywords.add("type");
        actionKeywords.add("condition");
        actionKeywords.add("request");
        actionKeywords.add("response");
        actionKeywords.add(OPEROBJ);
        actionKeywords.add(ITERATOR);

        reqKeywords.add("body");

        rspKeywords.add("body");
        rspKeywords.add("node");
        rspKeywords.add("result");
        rspKeywords.add("global");
    }

    /**
     * ResourcePkgExtensionLoader puts a plain instance under "none" after loading providers. A
     * subclass that keeps this name is replaced by that default, so it must return its own
     * non-blank name.
     */
    public String getTypeName() {
        return "none";
    }

    /**
     * Declared final, so the order of steps is fixed and subclasses change only the hooks. The
     * unknown-key check on the top level runs after parseAction has read its fields.
     */
    public final ActionTemplate parse(JsonPathErrorCollector error, ExpressionParserWithCfg parser, Map<?, ?> mapStepTpl) {
        ActionTemplate act = newActionTemplate();
        parseAction(error, parser, act, mapStepTpl);
        ResPkgParserUtils.checkInvalidateSections(error, actionKeywords, mapStepTpl);

        // A missing request keeps the empty ActionTemplateRequest from newActionTemplate. Any
        // non-map value is reported under "request" and not parsed.
        Object rawReq = mapStepTpl.get("request");
        if (rawReq instanceof Map) {
            Map<?, ?> mapReq = (Map<?, ?>) rawReq;
            // The push and pop must stay paired so that later sections are not located under
            // "request".
            error.pushLocator("request");
            parseRequest(error, parser, act.getRequest(), mapReq);
            ResPkgParserUtils.checkInvalidateSections(error, reqKeywords, mapReq);
            error.popLocator();
        } else if (rawReq != null) {
            error.reportError("request", "request of action template must be object.");
        }

        Object rawRsp = mapStepTpl.get("response");
        if (rawRsp instanceof Map) {
            Map<?, ?> mapRsp = (Map<?, ?>) rawRsp;
            error.pushLocator("response");
            parseResponse(error, parser, act.getResponse(), mapRsp);
            ResPkgParserUtils.checkInvalidateSections(error, rspKeywords, mapRsp);
            error.popLocator();
        } else if (rawRsp != null) {
            error.reportError("response", "response of action template must be object.");
        }

        return act;
    }

    /**
     * Both sections are pre-created so parse can hand act.getRequest() and act.getResponse() to
     * the hooks without null checks. An override that leaves them null makes the hooks fail
     * whenever the section is present.
     */
    protected ActionTemplate newActionTemplate() {
        ActionTemplate act = new ActionTemplate();
        act.setRequest(new ActionTemplateRequest());
        act.setResponse(new ActionTemplateResponse());
        return act;
    }

    protected void parseAction(JsonPathErrorCollector error, ExpressionParserWithCfg parser, ActionTemplate act, Map<?, ?> actTpl) {
        // Only type goes through StringParser.parseRequired; the expression fields below stay null
        // when their key is absent.
        act.setType(StringParser.parseRequired(error, actTpl, "type"));
        act.setCondition(parser.parseExpr(error, actTpl, "condition"));
        act.setOperObj(parser.parseExpr(error, actTpl, OPEROBJ));
        act.setIterator(parser.parseExpr(error, actTpl, ITERATOR));
    }

    protected void parseRequest(JsonPathErrorCollector error, ExpressionParserWithCfg parser, ActionTemplateRequest req, Map<?, ?> reqTpl) {
        req.setBody(parser.parseExpr(error, reqTpl, "body"));
    }

    protected void parseResponse(JsonPathErrorCollector error, ExpressionParserWithCfg parser, ActionTemplateResponse rsp,
                                 Map<?, ?> rspTpl) {
        rsp.setBody(parser.parseExpr(error, rspTpl, "body"));
        // The locator is pushed here because parseResponseNode reports its errors without a key of
        // its own.
        error.pushLocator("node");
        rsp.setRspToNodes(parseResponseNode(error, parser, rspTpl.get("node")));
        error.popLocator();
        rsp.setResult(parser.parseExpr(error, rspTpl, "result"));
        rsp.setGlobal(parser.parseExpr(error, rspTpl, "global"));
    }

    /**
     * Returns null when node is absent, and also when it is not a map, which is reported. Only the
     * four keys in responseNodeKeyword are accepted.
     */
    private RspNodeInstanceTemplate parseResponseNode(JsonPathErrorCollector error, ExpressionParserWithCfg parser, Object raw) {
        if (raw instanceof Map) {
            Map<?, ?> mapRspData = (Map<?, ?>) raw;
            RspNodeInstanceTemplate model = new RspNodeInstanceTemplate();
            model.setResponseProperties(parser.parseExpr(error, mapRspData, "responseProperties"));
            model.setResponseAttributes(parser.parseExpr(error, mapRspData, "responseAttributes"));
            model.setProperties(parser.parseExpr(error, mapRspData, "properties"));
            model.setAttributes(parser.parseExpr(error, mapRspData, "attributes"));
            // Plain and response-prefixed fields may not be mixed. For example, {properties,
            // responseAttributes} is reported, while {properties, attributes} passes. The model is
            // still returned after the error.
            if ((model.getAttributes() != null || model.getProperties() != null)
                && (model.getResponseAttributes() != null || model.getResponseProperties() != null)) {
                error.reportError("can't set both attributes and responseAttributes.");
            }
            ResPkgParserUtils.checkInvalidateSections(error, responseNodeKeyword, mapRspData);
            return model;
        } else if (raw != null) {
            error.reportError("must be object.");
        }
        return null;
    }
}
