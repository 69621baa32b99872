/*
 * Builds a ToscaParserBuilder for workflows. It loads the registered functions into the builder
 * first, then registers the five workflow functions by name afterwards.
 */
package com.huawei.dsoe.workflowdrafting;

import com.huawei.dsoe.function.FunctionLoader;
import com.huawei.dsoe.tosca.ToscaParserBuilder;

/**
 * builder of ToscaParser of workflow.
 */
public final class WorkflowToscaParserBuilder {

    /**
     * The constructor is private, so the static create method is the only entry point.
     */
    private WorkflowToscaParserBuilder() {
    }

    public static ToscaParserBuilder create() {
        ToscaParserBuilder builder = new ToscaParserBuilder();
        FunctionLoader.loadRegisteredFunctions(builder.getFunctions());
        builder.registerFunction("get_input", new WorkflowGetInput());
        builder.registerFunction(WorkflowGetOutput.NAME, new WorkflowGetOutput());
        builder.registerFunction("get_nodes_of_type", new WorkflowGetNodesOfType());
        builder.registerFunction(WorkflowGetReference.NAME, new WorkflowGetReference());
        builder.registerFunction(WorkflowGetReferences.NAME, new WorkflowGetReferences());

        return builder;
    }
}
