/*
 * Parses one entry of an imports list. A bare string becomes a file import. A map is read for
 * file, repository and csar, and keys outside that set are reported. Errors go to the context and
 * do not stop parsing, so a map entry always yields a model, even when the entry breaks the rule
 * that exactly one of file and csar must be set.
 */
package com.huawei.dsoe.tosca;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Parse ImportDefinition from YAML map to ImportDefinitionImpl.
 * 
 */
class ImportDefinitionParser extends AbstractModelParser {

    /**
     * Keys allowed in a map-form import; the set is static and shared by all instances.
     */
    static Set<String> validateSections = new HashSet<>();

    static {
        validateSections.add("file");
        validateSections.add("repository");
        validateSections.add("csar");
    }

    private final ImportExternalCsarParser csarParser = new ImportExternalCsarParser();

    @Override
    @SuppressWarnings({ "unchecked" })
    public ImportDefinitionImpl parse(ToscaParseContext context, Object raw) {
        if (raw == null) {
            context.reportError("can't be null");
            return null;
        }

        if (raw instanceof String) {
            ImportDefinitionImpl model = new ImportDefinitionImpl();
            model.setFile((String) raw);
            return model;
        } else if (raw instanceof Map<?, ?>) {
            ImportDefinitionImpl model = new ImportDefinitionImpl();
            Map<?, ?> rawMap = (Map<?, ?>) raw;

            model.setFile(StringParser.parseNullable(context, rawMap, "file"));
            model.setRepository(StringParser.parseNullable(context, rawMap, "repository"));

            // Scopes errors from the nested csar parser under "csar"; the popLocator after it
            // keeps the stack balanced.
            context.pushLocator("csar");
            model.setCsar(csarParser.parse(context, rawMap.get("csar")));
            context.popLocator();

            // Exactly one of file and csar must be set: both is one error, neither is reported
            // against "file".
            if (model.getFile() != null && model.getCsar() != null) {
                context.reportError("can't import from both file and csar");
            } else {
                if (model.getFile() == null && model.getCsar() == null) {
                    context.reportError("file", "can't be null");
                }
            }

            checkInvalidateSections(context, validateSections, rawMap);
            return model;
        } else {
            context.reportError("require string or object");
            return null;
        }
    }
}
