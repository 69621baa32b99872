/*
 * Concrete parser for HTTP actions: getTemplate supplies a fresh RestfulActionTemplate for
 * CommonActionTemplateParser.parse, and parseRequest turns the request map into a
 * RestfulActionTemplateRequest. Known request keys are parsed into expressions, and all other keys
 * of the request map are stored as extensions.
 */
package com.huawei.dsoe.fulfillment.respkg.restful;

import com.huawei.dsoe.fulfillment.respkg.util.ParamUtil;
import com.huawei.dsoe.respkg.loader.ExpressionParserWithCfg;
import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.dsoe.respkg.model.DefaultExpression;
import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;

public class RestfulActionTemplateParser extends CommonActionTemplateParser {
    private static final String URI = "uri";

    private static final String METHOD = "method";

    private static final String TIMEOUT = "timeout";

    private static final String HEADERS = "headers";

    private static final String BODY = "body";

    private static final String STATUSURI = "statusUri";

    /**
     * Request keys read explicitly by parseRequest; parseExtensionParam skips them when collecting
     * extensions.
     */
    private static final Set<String> REQUEST_KEYS = new HashSet<>();

    /**
     * JSON Content-Type and Accept headers, built once; the same map instance is handed to every
     * request that falls back to it.
     */
    private static final Map<String, AbstractExpression> DEFAULT_HEADERS;

    static {
        REQUEST_KEYS.add(URI);
        REQUEST_KEYS.add(METHOD);
        REQUEST_KEYS.add(TIMEOUT);
        REQUEST_KEYS.add(HEADERS);
        REQUEST_KEYS.add(BODY);
        REQUEST_KEYS.add(STATUSURI);

        DEFAULT_HEADERS = new HashMap<>(); // NOPMD
        DEFAULT_HEADERS.put("Content-Type", new DefaultExpression("application/json", ""));
        DEFAULT_HEADERS.put("Accept", new DefaultExpression("application/json", ""));
    }

    @Override
    public RestfulActionTemplateRequest parseRequest(JsonPathErrorCollector error, ExpressionParserWithCfg parser,
        Object rawReq) {

        if (rawReq instanceof Map) {
            Map<?, ?> mapReq = (Map)rawReq;
            RestfulActionTemplateRequest model = new RestfulActionTemplateRequest();

            // uri and statusUri go through ParamUtil.parseURLParam instead of the plain parseExpr
            // used for the other fields.
            model.setUri(ParamUtil.parseURLParam(error, mapReq, URI, parser));
            model.setMethod(parser.parseExpr(error, mapReq, METHOD));
            model.setBody(parser.parseExpr(error, mapReq, BODY));
            model.setStatusUri(ParamUtil.parseURLParam(error, mapReq, STATUSURI, parser));
            model.setTimeout(parser.parseExpr(error, mapReq, TIMEOUT));

            model.setHeaders(parser.parseMap(error, mapReq, HEADERS));
            // MapUtils.isEmpty covers both a missing headers key and an explicit empty map, so in
            // either case the request gets the JSON defaults.
            if (MapUtils.isEmpty(model.getHeaders())) {
                model.setHeaders(DEFAULT_HEADERS);
            }
            parseExtensionParam(model, mapReq, REQUEST_KEYS, error);
            return model;
        } else if (null != rawReq) {
            // A non-map request is reported and yields null; an absent request yields null with no
            // error.
            error.reportError("must be object.");
        }
        return null;
    }

    @Override
    public RestfulActionTemplate getTemplate() {
        return new RestfulActionTemplate();
    }

}
