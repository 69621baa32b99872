/*
 * Reads a restful action template from its map form into a RestfulActionTemplate with restful
 * request and response parts. The constructor adds the extra keys each section accepts, and
 * newActionTemplate supplies the restful subclasses. Each parse override runs the base parsing
 * first and then, when the object is the restful subtype, reads its own keys as expressions. Parse
 * problems go to the JsonPathErrorCollector passed to every parse call.
 */
package com.huawei.dsoe.respkg.restful;

import com.huawei.dsoe.respkg.loader.ActionTemplateParser;
import com.huawei.dsoe.respkg.loader.ExpressionParserWithCfg;
import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.dsoe.respkg.model.ActionTemplate;
import com.huawei.dsoe.respkg.model.ActionTemplateRequest;
import com.huawei.dsoe.respkg.model.ActionTemplateResponse;
import com.huawei.dsoe.respkg.model.DefaultExpression;
import com.huawei.dsoe.tosca.StringParser;
import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.HashMap;
import java.util.Map;

public class RestfulActionTemplateParser extends ActionTemplateParser {
    private static final String CACHED = "cached";
    
    private static final String ENDPOINT = "endpoint";
    
    private static final String TIMEOUT = "timeout";
    
    private static final String STATUSURI = "statusUri";
    
    private static final String RESPONSE_CODE = "responseCode";
    
    private static final String RESPONSE_EXIST = "responseExist";
    
    private static final String ON_RESPONSE_FINISH = "onResponseFinish";
    
    private static final String EXCEPTION_IGNORE = "exceptionIgnore";
    
    private static final String RESPONSE_EXCEPTION = "responseException";
    
    /**
     * Headers used when a request template yields no header map, with Content-Type and Accept both
     * set to an expression for application/json. A single map instance is referenced by every such
     * request.
     */
    private static final Map<String, AbstractExpression> DEFAULT_HEADERS = new HashMap<String, AbstractExpression>();
    
    static {
        DEFAULT_HEADERS.put(RestfulConstant.CONTENT_TYPE, new DefaultExpression(RestfulConstant.ACCEPT_JSON, ""));
        DEFAULT_HEADERS.put(RestfulConstant.ACCPET, new DefaultExpression(RestfulConstant.ACCEPT_JSON,
                ""));
    }
    
    /**
     * Extends the inherited keyword sets for the action, request and response sections with the
     * restful keys that the parse overrides below read.
     */
    public RestfulActionTemplateParser() {
        actionKeywords.add(CACHED);
        actionKeywords.add(ENDPOINT);
        
        reqKeywords.add(RestfulConstant.URI);
        reqKeywords.add(RestfulConstant.METHOD);
        reqKeywords.add(TIMEOUT);
        reqKeywords.add(RestfulConstant.HEADERS);
        reqKeywords.add(STATUSURI);
        
        rspKeywords.add(RESPONSE_CODE);
        rspKeywords.add(RESPONSE_EXIST);
        rspKeywords.add(ON_RESPONSE_FINISH);
        rspKeywords.add(EXCEPTION_IGNORE);
        rspKeywords.add(RESPONSE_EXCEPTION);
    }
    
    @Override
    public String getTypeName() {
        return RestfulActionTemplate.NAME;
    }
    
    @Override
    protected RestfulActionTemplate newActionTemplate() {
        RestfulActionTemplate act = new RestfulActionTemplate();
        act.setRequest(new RestfulActionTemplateRequest());
        act.setResponse(new RestfulActionTemplateResponse());
        return act;
    }
    
    @Override
    protected void parseAction(JsonPathErrorCollector error, ExpressionParserWithCfg parser,
                    ActionTemplate act, Map<?, ?> actTpl) {
        
        // Base fields are parsed first, and the restful fields are added only for the restful
        // subtype; for any other action this behaves like the base parser.
        super.parseAction(error, parser, act, actTpl);
        
        if (act instanceof RestfulActionTemplate) {
            RestfulActionTemplate restfulAct = (RestfulActionTemplate) act;
            // parse endpoint
            restfulAct.setEndpoint(parser.parseExpr(error, actTpl, ENDPOINT));
            // parse cache
            restfulAct.setCached(StringParser.parseNullable(error, actTpl, CACHED));
        }
    }
    
    @Override
    protected void parseRequest(JsonPathErrorCollector error, ExpressionParserWithCfg parser,
                    ActionTemplateRequest req, Map<?, ?> reqTpl) {
        
        // Uri, method, timeout and statusUri are kept as unevaluated expressions, which
        // RestfulRequestHandler evaluates against the context on each execution.
        super.parseRequest(error, parser, req, reqTpl);
        
        if (req instanceof RestfulActionTemplateRequest) {
            RestfulActionTemplateRequest restfulReq = (RestfulActionTemplateRequest) req;
            
            // parse uri
            restfulReq.setUri(parser.parseExpr(error, reqTpl, RestfulConstant.URI));
            
            // parse method
            restfulReq.setMethod(parser.parseExpr(error, reqTpl, RestfulConstant.METHOD));
            
            // parse timeout
            restfulReq.setTimeout(parser.parseExpr(error, reqTpl, TIMEOUT));
            
            // parse headers
            restfulReq.setHeaders(parser.parseMap(error, reqTpl, RestfulConstant.HEADERS));
            
            // When parseMap returns null, the JSON defaults apply. A template that lists any
            // headers, even without Content-Type or Accept, replaces the defaults entirely, and
            // nothing is merged in.
            if (restfulReq.getHeaders() == null) {
                restfulReq.setHeaders(DEFAULT_HEADERS);
            }
            
            // parse statusUri
            restfulReq.setStatusUri(parser.parseExpr(error, reqTpl, STATUSURI));
            
        }
    }
    
    @Override
    protected void parseResponse(JsonPathErrorCollector error, ExpressionParserWithCfg parser,
                    ActionTemplateResponse rsp, Map<?, ?> rspTpl) {
        
        // Same order as parseRequest: base response fields first, then the five restful response
        // expressions, only for the restful subtype.
        super.parseResponse(error, parser, rsp, rspTpl);
        
        if (rsp instanceof RestfulActionTemplateResponse) {
            RestfulActionTemplateResponse restfulRsp = (RestfulActionTemplateResponse) rsp;
            
            // parse responseCode
            restfulRsp.setResponseCode(parser.parseExpr(error, rspTpl, RESPONSE_CODE));
            
            // parse responseExist
            restfulRsp.setResponseExist(parser.parseExpr(error, rspTpl, RESPONSE_EXIST));
            
            // parse onResponseFinish
            restfulRsp.setOnResponseFinish(parser.parseExpr(error, rspTpl, ON_RESPONSE_FINISH));
            
            // parse exceptionIgnore
            restfulRsp.setExceptionIgnore(parser.parseExpr(error, rspTpl, EXCEPTION_IGNORE));
            
            // parse responseException
            restfulRsp.setResponseException(parser.parseExpr(error, rspTpl, RESPONSE_EXCEPTION));
            
        }
    }
    
}
