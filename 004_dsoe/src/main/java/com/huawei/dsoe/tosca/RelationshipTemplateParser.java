/*
 * Parses one named relationship template map into a RelationshipTemplateImpl. type is required and
 * description is optional. properties and attributes both run through the same
 * JsonPlusFunctionTplParser, each inside its own pushed locator. The raw keys are then checked
 * against validateSections. A null or non-map input reports an error and returns null.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.RelationshipTemplate;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class RelationshipTemplateParser extends AbstractModelParser {
    static Set<String> validateSections = new HashSet<>();
    /**
     * Shared by properties and attributes, and built from the builder's functions with the
     * one-argument constructor.
     */
    private final JsonPlusFunctionTplParser parserPAR;


    static {
        validateSections.add("type");
        validateSections.add("description");
        validateSections.add("properties");
        validateSections.add("attributes");
    }

    RelationshipTemplateParser(ToscaParserBuilder context) {
        this.parserPAR = new JsonPlusFunctionTplParser(context.getFunctions());
    }


    @Override
    public RelationshipTemplate parse(ToscaParseContext context, String name, Object raw) {
        if (raw == null) {
            context.reportError("parameter is required, can't be null");
            return null;
        } else if (raw instanceof Map) {
            RelationshipTemplateImpl model = new RelationshipTemplateImpl();
            Map<?, ?> rawMap = (Map<?, ?>) raw;

            model.setName(name);

            model.setType(StringParser.parseRequired(context, rawMap, "type"));

            model.setDescription(StringParser.parseNullable(context, rawMap, "description"));

            context.pushLocator("properties");
            model.setProperties(parserPAR.parse(context, rawMap.get("properties")));
            context.popLocator();

            context.pushLocator("attributes");
            model.setAttributes(parserPAR.parse(context, rawMap.get("attributes")));
            context.popLocator();

            // The model is returned after this check whatever it reports.
            checkInvalidateSections(context, validateSections, rawMap);
            return model;
        } else {
            context.reportError("require object");
            return null;
        }
    }


}
