/*
 * Workflows of one node type in a package, looked up by workflow name.
 */
package com.huawei.dsoe.metamodel;

public interface NodeTypeWorkflow {

    String getPackageName();

    String getName();

    WorkflowDefinition getWorkflow(String workflowName);
}
