/*
 * Read-only view of a named capability with property and attribute templates.
 */
package com.huawei.dsoe.metamodel;

public interface CapabilityAssignment {

    String getName();

    JsonPlusFunctionTpl getProperties();

    JsonPlusFunctionTpl getAttributes();
    
}
