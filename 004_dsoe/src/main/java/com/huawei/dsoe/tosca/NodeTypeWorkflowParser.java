/*
 * Extracts only the workflows section of a raw node-type map into a NodeTypeWorkflowImpl, parsing
 * each entry with WorkflowDefinitionParser through a MapParser.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.NodeTypeWorkflow;
import com.huawei.dsoe.metamodel.WorkflowDefinition;

import java.util.Map;

public class NodeTypeWorkflowParser extends AbstractModelParser {


    private final MapParser<WorkflowDefinition> workflowParser;


    public NodeTypeWorkflowParser(ToscaParserBuilder context) {
        this.workflowParser = new MapParser<>(new WorkflowDefinitionParser(context));
    }


    @Override
    public NodeTypeWorkflow parse(ToscaParseContext context, String name, Object raw) {
        // Every rejection here is silent. A null input, a non-map input or a map without workflows
        // all return null and report nothing, so a type without workflows simply gets no workflow
        // model.
        if (raw == null) {
            return null;
        }
        if (raw instanceof Map) {
            Map<?, ?> rawMap = (Map<?, ?>) raw;
            Object rawWorkflow = rawMap.get("workflows");
            if (rawWorkflow == null) {
                return null;
            }
            NodeTypeWorkflowImpl model = new NodeTypeWorkflowImpl();
            model.setPackageName(context.getPackageName());
            model.setName(name);

            context.pushLocator("workflows");
            model.setWorkflows(this.workflowParser.parse(context, rawWorkflow));
            context.popLocator();
            return model;
        } else {
            return null;
        }
    }


}
