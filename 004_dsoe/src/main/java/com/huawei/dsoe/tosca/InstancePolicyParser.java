/*
 * Turns the raw instance_policy value of a node template into one of five policy models. A map is
 * checked against the allowed keys and then dispatched by the key it holds, in a fixed precedence:
 * route_pattern, then for_each, then quantity, then condition or primary_key. A plain string is
 * looked up as a special policy by name. Each nested value goes through a shared function-template
 * parser, between a push and a pop of its key on the context locator.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.InstancePolicy;
import com.huawei.dsoe.metamodel.InstancePolicySpecial;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class InstancePolicyParser extends AbstractModelParser {
    /**
     * Allowed keys of a policy map; checkInvalidateSections receives this set before the map is
     * dispatched.
     */
    static Set<String> validateSections;

    static {
        validateSections = new HashSet<>();
        validateSections.add("condition");
        validateSections.add("for_each");
        validateSections.add("primary_key");
        validateSections.add("quantity");
        validateSections.add("route_pattern");
        validateSections.add("route_result");
    }

    private final JsonPlusFunctionTplParser parser;
    /**
     * Uses the same functions, but a null input reports an error; it is used only for the
     * primary_key of a for_each policy.
     */
    private final JsonPlusFunctionTplParser requiredParser;

    InstancePolicyParser(final ToscaParserBuilder context) {
        this.parser = new JsonPlusFunctionTplParser(context.getFunctions());
        this.requiredParser = new JsonPlusFunctionTplParser(context.getFunctions(), true);
    }

    @Override
    public InstancePolicy parse(final ToscaParseContext context, final Object raw) {
        if (raw == null) {
            return null;
        }
        if (raw instanceof Map) {
            final Map<?, ?> rawMap = (Map<?, ?>) raw;
            checkInvalidateSections(context, validateSections, rawMap);

            // Precedence matters: a map holding both route_pattern and for_each becomes a route
            // pattern policy, and its for_each, quantity and primary_key values are not read.
            if (rawMap.containsKey("route_pattern")) {
                return buildInstancePolicyByRoutePattern(context, rawMap);
            }

            if (rawMap.containsKey("for_each")) {
                return buildInstancePolicyByForeach(context, rawMap);
            }

            if (rawMap.containsKey("quantity")) {
                final InstancePolicyQuantityImpl model = new InstancePolicyQuantityImpl();
                context.pushLocator("quantity");
                model.setQuantity(this.parser.parse(context, rawMap.get("quantity")));
                context.popLocator();
                return model;
            } else if (rawMap.containsKey("condition") || rawMap.containsKey("primary_key")) {
                final InstancePolicyIfImpl model = new InstancePolicyIfImpl();
                context.pushLocator("condition");
                model.setCondition(this.parser.parse(context, rawMap.get("condition")));
                context.popLocator();

                context.pushLocator("primary_key");
                model.setPrimaryKey(this.parser.parse(context, rawMap.get("primary_key")));
                context.popLocator();

                return model;
            } else {
                // Reached by a map with none of the dispatching keys, such as an empty map or one
                // holding only route_result.
                context.reportError("unrecognized create policy");
                return null;
            }
        } else if (raw instanceof String) {
            final InstancePolicySpecial model = InstancePolicySpecial.fromName((String) raw);
            // An unknown name reports an error, and the null lookup result is returned.
            if (model == null) {
                context.reportError("should be manual or python");
            }
            return model;
        } else {
            context.reportError("require object");
            return null;
        }
    }

    private InstancePolicyForeachImpl buildInstancePolicyByForeach(final ToscaParseContext context, final Map<?, ?> rawMap) {
        final InstancePolicyForeachImpl model = new InstancePolicyForeachImpl();
        context.pushLocator("for_each");
        model.setForeach(this.parser.parse(context, rawMap.get("for_each")));
        context.popLocator();

        context.pushLocator("primary_key");
        // A missing primary_key reports an error here, yet the model is still returned with a null
        // key.
        model.setPrimaryKey(this.requiredParser.parse(context, rawMap.get("primary_key")));
        context.popLocator();

        context.pushLocator("condition");
        model.setCondition(this.parser.parse(context, rawMap.get("condition")));
        context.popLocator();

        return model;
    }

    private InstancePolicyRoutePatternImpl buildInstancePolicyByRoutePattern(final ToscaParseContext context, final Map<?, ?> rawMap) {
        final InstancePolicyRoutePatternImpl model = new InstancePolicyRoutePatternImpl();
        // No locator is pushed for the pattern list, so the key is passed to reportError directly;
        // parsing continues after that error, so route_result and condition are still checked.
        model.setRoutePattern(StringParser.parseList(context, rawMap, "route_pattern"));
        if (model.getRoutePattern() == null) {
            context.reportError("route_pattern", "require one route pattern at least");
        }

        context.pushLocator("route_result");
        model.setRouteResult(this.parser.parse(context, rawMap.get("route_result")));
        context.popLocator();

        context.pushLocator("condition");
        model.setCondition(this.parser.parse(context, rawMap.get("condition")));
        context.popLocator();

        return model;
    }

}
