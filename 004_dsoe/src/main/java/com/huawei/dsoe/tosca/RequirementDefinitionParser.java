/*
 * Reads a requirement definition from a raw map. Node, relationship and capability are read as
 * optional strings, and occurrences is read as an integer range whose bounds are copied into min
 * and max, followed by the section-name check. Null or non-map input reports an error and yields
 * null. The occurrences parse runs under its own locator, so range errors point at that section.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.RequirementDefinition;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * parser of requirement definition
 */
class RequirementDefinitionParser extends AbstractModelParser {
    /**
     * Section names allowed in a definition map, shared across instances and passed to
     * checkInvalidateSections.
     */
    static Set<String> validateSections = new HashSet<>();
    static {
        validateSections.add("node");
        validateSections.add("relationship");
        validateSections.add("capability");
        validateSections.add("occurrences");
    }

    private final RangeOfIntegerParser rangeParser = new RangeOfIntegerParser();
    @Override
    public RequirementDefinition parse(ToscaParseContext context,String name, Object raw) {
        if (raw == null) {
            context.reportError("require object, can't be null");
            return null;
        } else if (!(raw instanceof Map)) {
            context.reportError("require object");
            return null;
        }
        Map<?, ?> rawMap = (Map<?, ?>)raw;
        RequirementDefinitionImpl model = new RequirementDefinitionImpl();
        model.setName(name);
        model.setNode(StringParser.parseNullable(context, rawMap, "node"));
        model.setRelationship(StringParser.parseNullable(context, rawMap, "relationship"));
        model.setCapability(StringParser.parseNullable(context, rawMap, "capability"));

        context.pushLocator("occurrences");
        RangeOfIntegerImpl range = rangeParser.parse(context, rawMap.get("occurrences"));
        context.popLocator();

        // When the range parser returns null, the model keeps its 1..1 defaults; a range [0, 3]
        // sets min 0 and max 3.
        if (range != null) {
            model.setMinOccurrence(range.getMinThreshold());
            model.setMaxOccurrence(range.getMaxThreshold());
        }

        checkInvalidateSections(context, validateSections, rawMap);
        return model;
    }
}
