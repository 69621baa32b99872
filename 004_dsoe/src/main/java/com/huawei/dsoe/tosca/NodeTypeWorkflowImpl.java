/*
 * Holds the workflow definitions parsed for one node type, keyed by workflow name, together with
 * the package and type name they belong to.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.NodeTypeWorkflow;
import com.huawei.dsoe.metamodel.WorkflowDefinition;

import java.util.HashMap;
import java.util.Map;

public class NodeTypeWorkflowImpl implements NodeTypeWorkflow {
    String packageName;
    String name;

    /**
     * Starts empty, so getWorkflow returns null for any name before setWorkflows runs.
     * setWorkflows replaces the map reference rather than merging into it.
     */
    Map<String, WorkflowDefinition> workflows = new HashMap<>();

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }


    @Override
    public WorkflowDefinition getWorkflow(String workflowName) {
        return this.workflows.get(workflowName);
    }



    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWorkflows(Map<String, WorkflowDefinition> workflows) {
        this.workflows = workflows;
    }

}
