/*
 * Turns one raw node-type decomposition map into a NodeTypeDecomposeImpl. The constructor builds
 * one sub-parser per section from the builder. parse runs them over the attributes, data_provider,
 * node_templates, capability_mapping and policies keys in that order, each inside a pushed
 * locator, and then checks the map's keys against validateSections. A null or non-map input
 * reports an error on the context and yields null instead of a model.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.NodeTemplate;
import com.huawei.dsoe.metamodel.NodeTypeDecompose;
import com.huawei.dsoe.metamodel.PolicyTemplate;
import com.huawei.dsoe.metamodel.RequirementAssignment;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NodeTypeDecomposeParser extends AbstractModelParser {


    /**
     * Top-level keys passed as the accepted set to checkInvalidateSections. description,
     * data_provider_backup and workflows are accepted here but not read by this parser; workflows
     * is the key NodeTypeWorkflowParser reads.
     */
    static Set<String> validateSections = new HashSet<>();


    static {
        validateSections.add("description");
        validateSections.add("attributes");
        validateSections.add("data_provider");
        validateSections.add("data_provider_backup");
        validateSections.add("node_templates");
        validateSections.add("capability_mapping");
        validateSections.add("policies");
        validateSections.add("workflows");

    }


    private final MapParser<NodeTemplate> nodeTemplatesParser;
    private final ListOfMapParser<RequirementAssignment> capMapParser;
    private final ListOfMapParser<PolicyTemplate> policyParser;
    private final JsonPlusFunctionTplParser assignParser;

    public NodeTypeDecomposeParser(ToscaParserBuilder context) {
        this.nodeTemplatesParser = new MapParser<>(new NodeTemplateParser(context));
        this.capMapParser = new ListOfMapParser<>(new RequirementAssignmentParser(context));
        this.policyParser = new ListOfMapParser<>(new PolicyTemplateParser(context));
        // attributes and data_provider share this one parser, called through parseMap so each
        // yields a JsonPlusFunctionMap.
        this.assignParser = new JsonPlusFunctionTplParser(context.getFunctions(), true);

    }


    @Override
    public NodeTypeDecompose parse(ToscaParseContext context, String name, Object raw) {
        if (raw == null) {
            context.reportError("parameter is required, can't be null");
            return null;
        } else if (raw instanceof Map) {
            NodeTypeDecomposeImpl model = new NodeTypeDecomposeImpl();
            model.setPackageName(context.getPackageName());
            model.setName(name);
            Map<?, ?> rawMap = (Map<?, ?>) raw;

            // Each push is matched by a pop right after the nested call, so the locator is back at
            // its previous depth before the next section starts.
            context.pushLocator("attributes");
            model.setAttributes(this.assignParser.parseMap(context, rawMap.get("attributes")));
            context.popLocator();

            context.pushLocator("data_provider");
            model.setDataProvider(this.assignParser.parseMap(context, rawMap.get("data_provider")));
            context.popLocator();

            context.pushLocator("node_templates");
            model.setNodeTemplates(this.nodeTemplatesParser.parse(context, rawMap.get("node_templates")));
            context.popLocator();

            context.pushLocator("capability_mapping");
            model.setCapabilityMapping(this.capMapParser.parse(context, rawMap.get("capability_mapping")));
            context.popLocator();

            context.pushLocator("policies");
            model.setPolicies(this.policyParser.parse(context, rawMap.get("policies")));
            context.popLocator();

            // Runs after all sections are set, and the model is returned whatever this check
            // reports.
            checkInvalidateSections(context, validateSections, rawMap);
            return model;
        } else {
            context.reportError("require object");
            return null;
        }
    }


}
