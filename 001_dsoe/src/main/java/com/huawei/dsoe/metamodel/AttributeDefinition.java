/*
 * Read-only view of an attribute: its type, description and value template.
 */
package com.huawei.dsoe.metamodel;

public interface AttributeDefinition {

    String getType();

    String getDescription();

    JsonPlusFunctionTpl getValue();

}
