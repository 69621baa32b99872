/*
 * Exposes a single copy method that returns a string-keyed map.
 */
package com.huawei.dsoe.metamodel;

import java.util.Map;

public interface JsonPlusFunctionMap {

    Map<String, Object> copy();
}
