/*
 * Parses one entry of a node_templates map into a NodeTemplateImpl. It is called with the entry
 * name, which becomes the nick name, and with the raw body map. Nested sections go to parsers that
 * are created once in the constructor and reused for every template. Errors from sections are
 * reported on the context and do not stop parsing, so a partly invalid template is still returned.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.CapabilityAssignment;
import com.huawei.dsoe.metamodel.NodeTemplate;
import com.huawei.dsoe.metamodel.RequirementAssignment;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class NodeTemplateParser extends AbstractModelParser {
    static Set<String> validateSections;

    static {
        validateSections = new HashSet<>();
        validateSections.add("type");
        validateSections.add("description");
        validateSections.add("instance_policy");
        validateSections.add("properties");
        validateSections.add("requirements");
        validateSections.add("capabilities");
        validateSections.add("metadata");
    }

    private final InstancePolicyParser instancePolicyParser;
    private final JsonPlusFunctionTplParser parser;
    /**
     * Requirements may be written as a list of single-entry maps or as a single map; both come
     * back as one flat list.
     */
    private final ListOfMapParser<RequirementAssignment> reqAssParser;
    private final MapParser<CapabilityAssignment> capAssParser;

    NodeTemplateParser(final ToscaParserBuilder context) {
        this.instancePolicyParser = new InstancePolicyParser(context);
        this.parser = new JsonPlusFunctionTplParser(context.getFunctions());
        this.reqAssParser = new ListOfMapParser<RequirementAssignment>(new RequirementAssignmentParser(context));
        this.capAssParser = new MapParser<CapabilityAssignment>(new CapabilityAssignmentParser(context));
    }

    @Override
    public NodeTemplate parse(ToscaParseContext context, String name, final Object raw) {
        // Unlike the nested section parsers, this one treats a null body as an error rather than
        // an absent value.
        if (raw == null) {
            context.reportError("detail of node template is required, can't be null");
            return null;
        } else if (raw instanceof Map) {
            NodeTemplateImpl model = new NodeTemplateImpl();

            Map<?, ?> rawMap = (Map<?, ?>) raw;
            model.setNickName(name);
            // type and description are read without a locator push; StringParser receives the key
            // itself.
            model.setType(StringParser.parseRequired(context, rawMap, "type"));
            model.setDescription(StringParser.parseNullable(context, rawMap, "description"));

            context.pushLocator("instance_policy");
            model.setInstancePolicy(this.instancePolicyParser.parse(context, rawMap.get("instance_policy")));
            context.popLocator();

            context.pushLocator("properties");
            model.setProperties(this.parser.parse(context, rawMap.get("properties")));
            context.popLocator();

            context.pushLocator("requirements");
            model.setRequirements(this.reqAssParser.parse(context, rawMap.get("requirements")));
            context.popLocator();

            context.pushLocator("capabilities");
            model.setCapabilities(this.capAssParser.parse(context, rawMap.get("capabilities")));
            context.popLocator();

            model.setMetadata(StringParser.parseMap(context, rawMap, "metadata"));

            // The section check runs last, after every section has been parsed.
            checkInvalidateSections(context, validateSections, rawMap);
            return model;
        } else {
            context.reportError("require object");
            return null;
        }
    }
}
