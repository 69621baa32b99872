/*
 * Builds a NodeTypeImpl from one raw node-type map. The scalar fields description, metadata and
 * derived_from are read directly with StringParser. Properties, inputs and attributes then all go
 * through the same PropertiesDefinitionParser, requirements through a ListOfMapParser collected as
 * a map, and capabilities through a MapParser, each inside a pushed locator. Keys are checked
 * against validateSections last. A null or non-map input reports an error and returns null.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.CapabilityDefinition;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.RequirementDefinition;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NodeTypeParser extends AbstractModelParser {
    /**
     * Accepted top-level keys for checkInvalidateSections. privacy_protection and resource_mapping
     * are accepted but not read by this parser, so they pass the check without reaching the model.
     */
    static Set<String> validateSections = new HashSet<>();

    static {
        validateSections.add("description");
        validateSections.add("derived_from");
        validateSections.add("metadata");
        validateSections.add("properties");
        validateSections.add("inputs");
        validateSections.add("attributes");
        validateSections.add("privacy_protection");
        validateSections.add("requirements");
        validateSections.add("capabilities");
        validateSections.add("resource_mapping");
    }


    private final PropertiesDefinitionParser propertiesParser;
    private final ListOfMapParser<RequirementDefinition> reqDefParser;
    private final MapParser<CapabilityDefinition> capDefParser;


    public NodeTypeParser(ToscaParserBuilder context) {
        this.propertiesParser = new PropertiesDefinitionParser(context);
        // RequirementDefinitionParser is built without the builder, unlike the other two
        // sub-parsers, which receive it.
        this.reqDefParser = new ListOfMapParser<>(new RequirementDefinitionParser());
        this.capDefParser = new MapParser<>(new CapabilityDefinitionParser(context));
    }


    @Override
    public NodeType parse(ToscaParseContext context, String name, Object raw) {
        if (raw == null) {
            context.reportError("parameter is required, can't be null");
            return null;
        }
        if (raw instanceof Map) {
            Map<?, ?> rawMap = (Map<?, ?>) raw;
            NodeTypeImpl model = new NodeTypeImpl();
            model.setPackageName(context.getPackageName());
            model.setName(name);
            // A missing description or derived_from stays null through parseNullable. derived_from
            // is kept only as a name here and is not resolved to a type.
            model.setDescription(StringParser.parseNullable(context, rawMap, "description"));
            model.setMetadata(StringParser.parseMap(context, rawMap, "metadata"));

            model.setDerivedFrom(StringParser.parseNullable(context, rawMap, "derived_from"));

            context.pushLocator("properties");
            model.setProperties(propertiesParser.parse(context, rawMap.get("properties")));
            context.popLocator();

            context.pushLocator("inputs");
            model.setInputs(propertiesParser.parse(context, rawMap.get("inputs")));
            context.popLocator();

            context.pushLocator("attributes");
            model.setAttributes(propertiesParser.parse(context, rawMap.get("attributes")));
            context.popLocator();

            context.pushLocator("requirements");
            // parseMap rather than parse, so requirements end up keyed in a Map instead of the
            // list that ListOfMapParser.parse returns in the other parsers.
            model.setRequirements(reqDefParser.parseMap(context, rawMap.get("requirements")));
            context.popLocator();

            context.pushLocator("capabilities");
            model.setCapabilities(capDefParser.parse(context, rawMap.get("capabilities")));
            context.popLocator();

            checkInvalidateSections(context, validateSections, rawMap);
            return model;
        } else {
            context.reportError("require object");
            return null;
        }
    }


}
