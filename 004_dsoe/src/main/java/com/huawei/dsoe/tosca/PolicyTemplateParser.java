/*
 * Parses one named policy entry into a PolicyTemplateImpl. type is required, while description,
 * targets and metadata go through StringParser. properties are parsed by a
 * JsonPlusFunctionTplParser inside a pushed locator. After the fields are read, the raw keys are
 * checked against validateSections. A null or non-map input reports an error and returns null.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.PolicyTemplate;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class PolicyTemplateParser extends AbstractModelParser {
    /**
     * triggers is accepted by the key check but not read into the model.
     */
    static Set<String> validateSections = new HashSet<>();
    private final JsonPlusFunctionTplParser jsonFunctionParser;


    static {
        validateSections.add("type");
        validateSections.add("description");
        validateSections.add("targets");
        validateSections.add("properties");
        validateSections.add("triggers");
        validateSections.add("metadata");
    }

    PolicyTemplateParser(ToscaParserBuilder context) {
        // Built with the one-argument constructor, unlike the parser in NodeTypeDecomposeParser,
        // which passes an extra true flag.
        this.jsonFunctionParser = new JsonPlusFunctionTplParser(context.getFunctions());
    }


    @Override
    public PolicyTemplate parse(ToscaParseContext context, String name, Object raw) {
        if (raw == null) {
            context.reportError("parameter is required, can't be null");
            return null;
        } else if (raw instanceof Map) {
            Map<?, ?> rawMap = (Map<?, ?>) raw;
            PolicyTemplateImpl model = new PolicyTemplateImpl();
            model.setName(name);

            model.setType(StringParser.parseRequired(context, rawMap, "type"));

            model.setDescription(StringParser.parseNullable(context, rawMap, "description"));

            model.setTargets(StringParser.parseList(context, rawMap, "targets"));

            context.pushLocator("properties");
            // A missing properties key is passed on as null, leaving the result to the nested
            // parser.
            model.setProperties(jsonFunctionParser.parse(context, rawMap.get("properties")));
            context.popLocator();

            model.setMetadata(StringParser.parseMap(context, rawMap, "metadata"));

            checkInvalidateSections(context, validateSections, rawMap);
            return model;
        } else {
            context.reportError("require object");
            return null;
        }
    }


}
