/*
 * Builds a RelationshipTypeImpl from one raw relationship-type map. Description, derived_from and
 * metadata are read with StringParser. Properties become an object-type SchemaNode through
 * PropertiesDefinitionParser, attributes are parsed entry by entry with AttributeDefinitionParser,
 * and valid_target_types is read as a string list. Keys are checked last. A null or non-map input
 * reports an error and returns null.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.AttributeDefinition;
import com.huawei.dsoe.metamodel.RelationshipType;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class RelationshipTypeParser extends AbstractModelParser {

    /**
     * Accepted top-level keys for checkInvalidateSections; they match the six sections this parser
     * reads.
     */
    static Set<String> validateSections = new HashSet<>();
    private final PropertiesDefinitionParser propertiesParser;
    private final MapParser<AttributeDefinition> attributesParser;

    static {
        validateSections.add("description");
        validateSections.add("derived_from");
        validateSections.add("metadata");
        validateSections.add("properties");
        validateSections.add("attributes");
        validateSections.add("valid_target_types");
    }

    RelationshipTypeParser(ToscaParserBuilder context) {
        this.propertiesParser = new PropertiesDefinitionParser(context);
        this.attributesParser = new MapParser<>(new AttributeDefinitionParser(context));
    }


    @Override
    public RelationshipType parse(ToscaParseContext context, String name, Object raw) {
        if (raw == null) {
            context.reportError("parameter is required, can't be null");
            return null;
        } else if (raw instanceof Map) {
            Map<?, ?> rawMap = (Map<?, ?>) raw;
            RelationshipTypeImpl model = new RelationshipTypeImpl();
            model.setName(name);

            model.setDescription(StringParser.parseNullable(context, rawMap, "description"));
            // derived_from is stored as a name only and is not resolved to a type object here.
            model.setDerivedFrom(StringParser.parseNullable(context, rawMap, "derived_from"));
            model.setMetadata(StringParser.parseMap(context, rawMap, "metadata"));

            context.pushLocator("properties");
            // Properties and attributes use different parsers, so a properties entry becomes a
            // SchemaNode child while an attributes entry becomes an AttributeDefinition.
            model.setProperties(propertiesParser.parse(context, rawMap.get("properties")));
            context.popLocator();

            context.pushLocator("attributes");
            model.setAttributes(attributesParser.parse(context, rawMap.get("attributes")));
            context.popLocator();

            model.setValidTargetTypes(StringParser.parseList(context, rawMap, "valid_target_types"));

            checkInvalidateSections(context, validateSections, rawMap);
            return model;
        } else {
            context.reportError("require object");
            return null;
        }
    }


}
