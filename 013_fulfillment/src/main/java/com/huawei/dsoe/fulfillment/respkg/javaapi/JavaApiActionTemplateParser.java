/*
 * Parses the request part of a javaapi action template: only the body expression is read directly,
 * and the remaining keys go to the shared extension-parameter parsing, which is given body as its
 * set of request keys.
 */
package com.huawei.dsoe.fulfillment.respkg.javaapi;

import com.huawei.dsoe.fulfillment.respkg.restful.CommonActionTemplateParser;
import com.huawei.dsoe.fulfillment.respkg.restful.RestfulActionTemplateRequest;
import com.huawei.dsoe.respkg.loader.ExpressionParserWithCfg;
import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * action template parser
 *
 */
public class JavaApiActionTemplateParser extends CommonActionTemplateParser {
	private static final String BODY = "body";

	private static final Set<String> REQUEST_KEYS = new HashSet<>();

	static {
		REQUEST_KEYS.add(BODY);
	}

	/**
	 * A map yields a request model; null yields null without an error; any other value reports an
	 * error and yields null.
	 */
	@Override
	public RestfulActionTemplateRequest parseRequest(JsonPathErrorCollector error, ExpressionParserWithCfg parser,
			Object rawReq) {
		if (rawReq instanceof Map) {
			Map<?, ?> mapReq = (Map<?, ?>)rawReq;
			RestfulActionTemplateRequest model = new RestfulActionTemplateRequest();
			// parse body
			model.setBody(parser.parseExpr(error, mapReq, BODY));

			// parse param
			parseExtensionParam(model, mapReq, REQUEST_KEYS, error);

			return model;
		}
		if (rawReq != null) {
			error.reportError("must be object.");
		}
		return null;
	}

	@Override
	public JavaApiActionTemplate getTemplate() {
		return new JavaApiActionTemplate();
	}
}
