/*
 * Read-only relationship template: name, type, description, plus property and attribute templates.
 */
package com.huawei.dsoe.metamodel;

public interface RelationshipTemplate {

    String getName();

    String getType();

    String getDescription();

    JsonPlusFunctionTpl getProperties();

    JsonPlusFunctionTpl getAttributes();
}
