/*
 * Turns one attribute definition map into an AttributeDefinitionImpl, reading description and type
 * as optional strings and value through a function-aware parser, then reporting any key outside
 * the allowed set.
 */
package com.huawei.dsoe.tosca;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class AttributeDefinitionParser extends AbstractModelParser {

	static Set<String> validateSections = new HashSet<String>();
	
	static {
		validateSections.add("description");
		validateSections.add("type");
		validateSections.add("value");
	}
	
	private final JsonPlusFunctionTplParser parserPAR;
	
	AttributeDefinitionParser(ToscaParserBuilder context) {
		// The value parser is built once from the builder's functions and reused for every parse
		// call on this instance.
		parserPAR = new JsonPlusFunctionTplParser(context.getFunctions());
	}
	
	@Override
	public Object parse(ToscaParseContext context, Object raw) {
		if (raw == null) {
			context.reportError("parameter is required, can't be null");
			return null;
		}
		if (raw instanceof Map) {
			Map<?,?> rawMap = (Map<?,?>) raw;
			AttributeDefinitionImpl model = new AttributeDefinitionImpl();
			model.setDescription(StringParser.parseNullable(context, rawMap, "description"));
			model.setType(StringParser.parseNullable(context, rawMap, "type"));
			// The locator is pushed only around the value parse and popped before the key check,
			// so just that nested parse runs under it.
			context.pushLocator("value");
			model.setValue(parserPAR.parse(context, rawMap.get("value")));
			context.popLocator();
			checkInvalidateSections(context, validateSections, rawMap);
			return model;
		}
		context.reportError("require object");
		return null;
	}
}
