/*
 * Parses a node filter map, whose only allowed key is primary_key, into a NodeFilterImpl.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.NodeFilter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class NodeFilterParser extends AbstractModelParser {
    static Set<String> validateSections;

    static {
        validateSections = new HashSet<>();
        validateSections.add("primary_key");
    }

    private final JsonPlusFunctionTplParser parser;

    NodeFilterParser(final ToscaParserBuilder context) {
        this.parser = new JsonPlusFunctionTplParser(context.getFunctions());
    }

    @Override
    public NodeFilter parse(final ToscaParseContext context, final Object raw) {
        if (raw == null) {
            return null;
        }

        if (raw instanceof Map) {
            final Map<?, ?> rawMap = (Map<?, ?>) raw;
            // An empty map means no filter: null is returned with no error and no section check.
            if (rawMap.isEmpty()) {
                return null;
            }

            final NodeFilterImpl model = new NodeFilterImpl();
            context.pushLocator("primary_key");
            // primary_key is optional here; a missing key is passed to the non-required parser as
            // null.
            model.setPrimaryKey(this.parser.parse(context, rawMap.get("primary_key")));
            context.popLocator();
            // The section check runs after primary_key is parsed, whereas InstancePolicyParser
            // checks before dispatching.
            checkInvalidateSections(context, validateSections, rawMap);

            return model;
        } else {
            context.reportError("require object");
            return null;
        }
    }
}
