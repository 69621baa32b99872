/*
 * Base for the TOSCA section parsers: the default parse returns raw input unchanged, the named
 * variant ignores the name, and subclasses reuse the check that reports map keys outside their
 * allowed set.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.Collection;
import java.util.Map;

class AbstractModelParser {
	
	public Object parse(ToscaParseContext context, Object raw) {
		return raw;
	}
	
	public Object parse(ToscaParseContext context, String name, Object raw) {
		return parse(context, raw);
	}
	
	protected void checkInvalidateSections(JsonPathErrorCollector context, Collection<String> validateSections, Map<?,?> rawMap) {
		for (Object key : rawMap.keySet()) {
			if (!validateSections.contains(key)) {
				context.reportError((String) key, "not allowed in TOSCA template");
			}
		}
	}
}
