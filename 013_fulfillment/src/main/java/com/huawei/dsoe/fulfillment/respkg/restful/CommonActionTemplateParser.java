/*
 * Turns the raw map for one action step into a RestfulActionTemplate. parse first lets the base
 * class fill shared fields, then reads endpoint and cached as nullable strings, hands the request
 * map to the subclass's parseRequest and the response map to parseResponse, and finally stores
 * every unrecognised top-level key as an extension. Problems are reported to the
 * JsonPathErrorCollector instead of thrown. Each nested section is wrapped in
 * pushLocator/popLocator so its errors carry that section's path. Subclasses supply getTemplate,
 * whose result parse casts to RestfulActionTemplate, and parseRequest.
 */
package com.huawei.dsoe.fulfillment.respkg.restful;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.parser.StringParser;
import com.huawei.dsoe.fulfillment.respkg.loader.DryRunResultParser;
import com.huawei.dsoe.fulfillment.respkg.model.ActionTemplate;
import com.huawei.dsoe.fulfillment.respkg.model.ActionTemplateParser;
import com.huawei.dsoe.plugincbb.ExtensionParam;
import com.huawei.dsoe.respkg.loader.ExpressionParserWithCfg;
import com.huawei.dsoe.respkg.model.RspNodeInstanceTemplate;
import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class CommonActionTemplateParser extends ActionTemplateParser {
    private static final String ENDPOINT = "endpoint";

    private static final String CACHED = "cached";

    private static final String REQUEST = "request";

    private static final String RESPONSE = "response";

    /**
     * Step-level keys this parser reads itself, filled once by the static block from addKeys plus
     * the four keys below; parseExtensionParam skips them, so any other key in the step map
     * becomes an extension.
     */
    private static final Set<String> ACTION_KEYS = new HashSet<>();

    /**
     * Keys parseResponse reads itself; any other key in the response map becomes an extension of
     * the response model, so a new response field needs both a parse line and an entry here.
     */
    private static final Set<String> RESPONSE_KEYS;

    static {
        addKeys(ACTION_KEYS);
        ACTION_KEYS.add(ENDPOINT);
        ACTION_KEYS.add(CACHED);
        ACTION_KEYS.add(REQUEST);
        ACTION_KEYS.add(RESPONSE);

        RESPONSE_KEYS = new HashSet<>();
        RESPONSE_KEYS.add("responseCode");
        RESPONSE_KEYS.add("responseData");
        RESPONSE_KEYS.add("responseResult");
        RESPONSE_KEYS.add("responseExist");
        RESPONSE_KEYS.add("responseException");
        RESPONSE_KEYS.add("exceptionIgnore");
        RESPONSE_KEYS.add("onResponseFinish");
        RESPONSE_KEYS.add("dryrunResult");
    }

    @Override
    public ActionTemplate parse(JsonPathErrorCollector error, ExpressionParserWithCfg parser, Map<?, ?> mapStepTpl) {
        // getTemplate must return a RestfulActionTemplate or a subtype, otherwise this cast throws
        // ClassCastException.
        RestfulActionTemplate model =  (RestfulActionTemplate)getTemplate();

        parseActionTemplate(model, error, parser, mapStepTpl);

        model.setEndpoint(StringParser.parseNullable(error, mapStepTpl, ENDPOINT));
        model.setCached(StringParser.parseNullable(error, mapStepTpl, CACHED));

        // Each push is paired with a pop right after the section is parsed, so errors from the
        // response section are not reported under the request path.
        error.pushLocator(REQUEST);
        model.setRequest(parseRequest(error, parser, mapStepTpl.get(REQUEST)));
        error.popLocator();

        error.pushLocator(RESPONSE);
        model.setResponse(parseResponse(error, parser, mapStepTpl.get(RESPONSE)));
        error.popLocator();

        // Runs last over the whole step map, for example a key "retry" that is not in ACTION_KEYS
        // is stored on the model through addExtension.
        parseExtensionParam(model, mapStepTpl, ACTION_KEYS, error);
        return model;
    }

    /**
     * parse request
     *
     * @param error error
     * @param parser parser
     * @param rawReq rawReq
     * @return RestfulActionTemplateRequest
     */
    public abstract RestfulActionTemplateRequest parseRequest(JsonPathErrorCollector error,
        ExpressionParserWithCfg parser, Object rawReq);

    /**
     * 
     * get Template Instance
     * 
     * @return RestfulActionTemplate
     * 
     */
    public abstract Object getTemplate();

    /**
     * parse ExtensionParam
     *
     * @param model ExtensionParam
     * @param data tplStep
     * @param keys tplKeySets
     * @param error error
     */
    protected void parseExtensionParam(ExtensionParam model, Map<?, ?> data, Set<String> keys,
        JsonPathErrorCollector error) {
        // Each key is cast to String, so a map with a non-String key throws ClassCastException
        // here; a ServiceException from addExtension is reported under that key and the loop goes
        // on with the next entry.
        for (Map.Entry<?, ?> item : data.entrySet()) {
            String itemKey = (String)item.getKey();
            if (keys.contains(itemKey)) {
                continue;
            }
            try {
                model.addExtension(itemKey, item.getValue());
            } catch (ServiceException err) {
                // report error
                error.reportError(itemKey, err.getMessage());
            }
        }
    }

    /**
     * parse response
     *
     * @param error error
     * @param parser parser
     * @param rawRsp rawRsp
     * @return RestfulActionTemplateResponse
     */
    protected RestfulActionTemplateResponse parseResponse(JsonPathErrorCollector error, ExpressionParserWithCfg parser,
        Object rawRsp) {
        // Always returns a model: an absent response yields an empty one silently, and a non-map
        // value yields an empty one plus a "must be object." error.
        RestfulActionTemplateResponse model = new RestfulActionTemplateResponse();

        if (rawRsp instanceof Map) {
            Map<?, ?> mapRsp = (Map)rawRsp;
            model.setResponseCode(parser.parseExpr(error, mapRsp, "responseCode"));
            model.setResponseResult(parser.parseExpr(error, mapRsp, "responseResult"));
            model.setResponseExist(parser.parseExpr(error, mapRsp, "responseExist"));
            model.setExceptionIgnore(parser.parseExpr(error, mapRsp, "exceptionIgnore"));
            model.setResponseException(parser.parseExpr(error, mapRsp, "responseException"));
            model.setOnResponseFinish(parser.parseExpr(error, mapRsp, "onResponseFinish"));

            error.pushLocator("dryrunResult");
            model.setDryrunResult(DryRunResultParser.parseDryRunResult(error, parser, mapRsp.get("dryrunResult")));
            error.popLocator();

            error.pushLocator("responseData");
            model.setResponseData(parseRspData(error, parser, mapRsp.get("responseData")));
            error.popLocator();
            parseExtensionParam(model, mapRsp, RESPONSE_KEYS, error);

        } else if (null != rawRsp) {
            error.reportError("must be object.");
        }
        return model;
    }

    /**
     * Unlike parseResponse, returns null both when responseData is absent and when it is not a
     * map, the latter with an error.
     */
    private RspNodeInstanceTemplate parseRspData(JsonPathErrorCollector error, ExpressionParserWithCfg parser,
        Object rawRspData) {
        if (rawRspData instanceof Map) {
            Map<?, ?> mapRspData = (Map)rawRspData;
            RspNodeInstanceTemplate model = new RspNodeInstanceTemplate();
            model.setResponseProperties(parser.parseExpr(error, mapRspData, "responseProperties"));
            model.setResponseAttributes(parser.parseExpr(error, mapRspData, "responseAttributes"));
            return model;
        } else if (null != rawRspData) {
            error.reportError("must be object.");
        }
        return null;
    }
}
