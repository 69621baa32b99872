/*
 * Builds a CapabilityAssignmentImpl from a named map, passing its properties and attributes
 * entries through the same function-aware parser, each under its own locator, and then reporting
 * keys other than those two. Null and non-map input are reported and give null.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.CapabilityAssignment;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class CapabilityAssignmentParser extends AbstractModelParser {

	static Set<String> validateSections = new HashSet<String>();
	
	static {
		validateSections.add("properties");
		validateSections.add("attributes");
	}
	
	private final JsonPlusFunctionTplParser nodeFunctionParser;
	
	CapabilityAssignmentParser(ToscaParserBuilder context) {
		nodeFunctionParser = new JsonPlusFunctionTplParser(context.getFunctions());
	}

	@Override
	public CapabilityAssignment parse(ToscaParseContext context, String name, Object raw) {
		if (raw == null) {
			context.reportError("require object, can't be null");
			return null;
		}
		if (raw instanceof Map) {
			Map<?,?> rawMap = (Map<?,?>) raw;
			CapabilityAssignmentImpl model = new CapabilityAssignmentImpl();
			model.setName(name);
			context.pushLocator("properties");
			model.setProperties(nodeFunctionParser.parse(context, rawMap.get("properties")));
			context.popLocator();
			context.pushLocator("attributes");
			model.setAttributes(nodeFunctionParser.parse(context, rawMap.get("attributes")));
			context.popLocator();
			checkInvalidateSections(context, validateSections, rawMap);
			return model;
		}
		context.reportError("require object");
		return null;
	}
}
