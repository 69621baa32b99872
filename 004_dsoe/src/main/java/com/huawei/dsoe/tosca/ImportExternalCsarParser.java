/*
 * Parses the csar section of an import into an ImportExternalCsarImpl: a required name plus four
 * lists of type names, with keys outside the allowed set reported as errors.
 */
package com.huawei.dsoe.tosca;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class ImportExternalCsarParser extends AbstractModelParser {
    static Set<String> validateSections = new HashSet<>();

    static {
        validateSections.add("name");
        validateSections.add("node_types");
        validateSections.add("data_types");
        validateSections.add("relationship_types");
        validateSections.add("capability_types");
    }

    @Override
    @SuppressWarnings({ "unchecked" })
    public ImportExternalCsarImpl parse(ToscaParseContext context, Object raw) {
        // A missing csar section yields null with no error, which is how an import can be a file
        // import instead.
        if (raw == null) {
            return null;
        } else if (raw instanceof Map<?, ?>) {
            Map<?, ?> rawMap = (Map<?, ?>) raw;
            ImportExternalCsarImpl model = new ImportExternalCsarImpl();

            // Only name is required; each type list is read on its own, and problems are reported
            // to the context while the model is still returned.
            model.setName(StringParser.parseRequired(context, rawMap, "name"));
            model.setNodeTypes(StringParser.parseList(context, rawMap, "node_types"));
            model.setDataTypes(StringParser.parseList(context, rawMap, "data_types"));
            model.setRelationshipTypes(StringParser.parseList(context, rawMap, "relationship_types"));
            model.setCapabilityTypes(StringParser.parseList(context, rawMap, "capability_types"));

            checkInvalidateSections(context, validateSections, rawMap);
            return model;
        } else {
            // A present but non-map value is an error and yields null.
            context.reportError("require object");
            return null;
        }
    }
}
