/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * a filter that a compiled path applies at each "[?]" placeholder, in the order given to
 * JPathHelper.compile. It is the json-path library's filter contract.
 */
package com.huawei.baize.resource.jpath;

public interface Predicate extends com.jayway.jsonpath.Predicate {
}
