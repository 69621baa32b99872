/*
 * Filter on nodes that exposes only a primary key template.
 */
package com.huawei.dsoe.metamodel;

public interface NodeFilter {

    JsonPlusFunctionTpl getPrimaryKey();
}
