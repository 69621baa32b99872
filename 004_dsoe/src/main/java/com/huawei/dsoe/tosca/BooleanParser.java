/*
 * Reads an optional boolean under a key of a parent map; a value of the wrong type is reported
 * against that key and, like a missing value, yields FALSE.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.Map;

public final class BooleanParser {

	private BooleanParser() {}

	public static Boolean parseNullable(JsonPathErrorCollector context, Map<?, ?> parentData, String key) {
		Object raw = parentData.get(key);
		if (raw == null) return Boolean.FALSE; // if field is null return the default value
		if (raw instanceof Boolean) {
			return (Boolean) raw;
		} else {
			context.reportError(key, "require boolean");
			return Boolean.FALSE;
		}
	}
}
