/*
 * Turns one raw requirement assignment into a RequirementAssignmentImpl and accepts three shapes:
 * a bare string naming the target node, a map with node, capability, relationship and node_filter
 * entries, or a two-element list of node and capability. parse picks the shape by the runtime type
 * of the raw value and hands maps and lists to their builders. The map builder uses sub-parsers
 * that are created once per instance from the builder context. Each nested parse runs between
 * pushLocator and popLocator, so errors carry the section path.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.RequirementAssignment;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * parser of requirement assignment
 */
class RequirementAssignmentParser extends AbstractModelParser  {
    /**
     * Keys a map-form assignment may carry, shared by every instance and passed with the raw map
     * to checkInvalidateSections.
     */
    static Set<String> validateSections = new HashSet<>();
    /**
     * List form must hold exactly two items, e.g. [db_node, database_endpoint].
     */
    private static final int RAWSIZE = 2;
    static {
        validateSections.add("capability");
        validateSections.add("node");
        validateSections.add("relationship");
        validateSections.add("node_filter");
    }
    private final NodeFilterParser nodeFilterParser;
    private final JsonPlusFunctionTplParser nodeFunctionParser;

    RequirementAssignmentParser(ToscaParserBuilder context) {
        nodeFilterParser = new NodeFilterParser(context);
        nodeFunctionParser = new JsonPlusFunctionTplParser(context.getFunctions());
    }

    @Override
    public RequirementAssignment parse(ToscaParseContext context, String name, Object raw) {
        if (raw == null) {
            context.reportError("require object, can't be null");
            return null;
        } else if (raw instanceof String) {
            // Short form: requirement: my_db yields an assignment whose node is my_db and whose
            // other fields stay null.
            RequirementAssignmentImpl model = new RequirementAssignmentImpl();
            model.setName(name);
            model.setNode((String) raw);
            return model;
        } else if (raw instanceof Map) {
            return buildMapAssignment(context, name, (Map<?, ?>)raw);
        } else if (raw instanceof List) {
            return buildListAssignment(context, name, (List<?>)raw);
        } else {
            context.reportError("require object");
            return null;
        }
    }

    private RequirementAssignmentImpl buildMapAssignment(ToscaParseContext context,
            String name, Map<?, ?> raw) {
        RequirementAssignmentImpl model = new RequirementAssignmentImpl();
        model.setName(name);

        Object nodeValue = raw.get("node");
        // A string node is stored as is; any other value, including an absent node key (null),
        // goes to the function parser under the node locator.
        if (nodeValue instanceof String) {
            model.setNode((String) nodeValue);
        } else {
            // function case.
            context.pushLocator("node");
            model.setNodeFunction(nodeFunctionParser.parse(context, raw.get("node")));
            context.popLocator();
        }
        model.setRelationship(StringParser.parseNullable(context, raw, "relationship"));
        model.setCapability(StringParser.parseNullable(context, raw, "capability"));
        context.pushLocator("node_filter");
        model.setNodeFilter(nodeFilterParser.parse(context, raw.get("node_filter")));
        context.popLocator();

        checkInvalidateSections(context, validateSections, raw);
        return model;
    }

    private RequirementAssignment buildListAssignment(ToscaParseContext context,
            String name, List<?> raw) {
        RequirementAssignmentImpl model = new RequirementAssignmentImpl();
        model.setName(name);

        // A list of one or three items is rejected with null before its contents are looked at.
        if (raw.size() != RAWSIZE) {
            context.reportError("correct format is [nick_name, capability_name]");
            return null;
        }
        Object nickname = raw.get(0);
        Object capName = raw.get(1);
        if (!(nickname instanceof String && capName instanceof String)) {
            context.reportError("correct format is [nick_name, capability_name]");
            return null;
        }
        model.setNode((String) nickname);
        model.setCapability((String) capName);
        return model;
    }

}
