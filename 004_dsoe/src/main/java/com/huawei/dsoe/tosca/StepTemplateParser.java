/*
 * Turns one raw workflow step, a map read from YAML, into a StepTemplateImpl, reporting problems
 * on the shared ToscaParseContext instead of throwing. Each section is parsed under its own
 * locator so error paths name the key, and a step with errors is still returned holding whatever
 * parts parsed.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.StepTemplate;
import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StepTemplateParser extends AbstractModelParser {

    private final JsonPlusFunctionTplParser jsonFunctionParser;

    /**
     * Keys a step map is expected to hold; parse hands this set with the raw map to the inherited
     * checkInvalidateSections as its last step.
     */
    static Set<String> validateSections = new HashSet<>();

    static {
        validateSections.add(ToscaKeywords.TARGET);
        validateSections.add(ToscaKeywords.FILTER);
        validateSections.add(ToscaKeywords.INPUTS);
        validateSections.add(ToscaKeywords.ACTIVITIES);
        validateSections.add(ToscaKeywords.ON_SUCCESS);
        validateSections.add(ToscaKeywords.ON_FAILURE);
    }

    public StepTemplateParser(ToscaParserBuilder context) {
        jsonFunctionParser = new JsonPlusFunctionTplParser(context.getFunctions());
    }

    @Override
    public StepTemplate parse(ToscaParseContext context, String name, Object raw) {
        if (raw == null) {
            context.reportError("parameter is required, can't be null");
            return null;
        } else if (raw instanceof Map<?, ?>) {
            Map<?, ?> rawMap = (Map<?, ?>) raw;
            StepTemplateImpl model = new StepTemplateImpl();
            model.setStepName(name);
            Object targetValue = rawMap.get(ToscaKeywords.TARGET);
            // A plain string target is stored as-is; anything else, including an absent target,
            // goes to the function parser under the "target" locator, so this branch fills only
            // one of target and targetFunction.
            if (targetValue instanceof String) {
                model.setTarget((String) targetValue);
            } else {
                context.pushLocator(ToscaKeywords.TARGET);
                model.setTargetFunction(jsonFunctionParser.parse(context, targetValue));
                context.popLocator();
            }
            context.pushLocator(ToscaKeywords.FILTER);
            model.setFilter(jsonFunctionParser.parse(context, rawMap.get(ToscaKeywords.FILTER)));
            context.popLocator();
            context.pushLocator(ToscaKeywords.INPUTS);
            model.setInputs(jsonFunctionParser.parse(context, rawMap.get(ToscaKeywords.INPUTS)));
            context.popLocator();
            context.pushLocator(ToscaKeywords.ACTIVITIES);
            model.setActivities(parseActivities(context, rawMap.get(ToscaKeywords.ACTIVITIES)));
            context.popLocator();
            // These may be absent (null), a single string wrapped into a one-element list, or a
            // list whose non-string entries are reported and dropped.
            model.setOnSuccess(StringParser.parseList(context, rawMap, ToscaKeywords.ON_SUCCESS));
            model.setOnFailure(StringParser.parseList(context, rawMap, ToscaKeywords.ON_FAILURE));
            checkInvalidateSections(context, validateSections, rawMap);
            return model;
        }
        context.reportError("require object");
        return null;
    }

    /**
     * Activities are required: null or a non-list reports an error and returns null. Each list
     * entry must be a map of strings or nulls, so {call: deploy, retry: 3} yields {call=deploy}
     * plus an error at retry.
     */
    private List<Map<String, String>> parseActivities(JsonPathErrorCollector context, Object raw) {
        if (raw == null) {
            context.reportError("parameter is required, can't be null");
            return null;
        } else if (raw instanceof List<?>) {
            List<?> rawList = (List<?>) raw;
            List<Map<String, String>> model = new ArrayList<>(rawList.size());
            int idx = 0;
            for (Object item : rawList) {
                // The index is pushed before the item is checked and advanced even for rejected
                // items, so the third item always reports under index 2.
                context.pushLocator(idx++);
                if (item instanceof Map<?, ?>) {
                    Map<?, ?> itemMap = (Map<?, ?>) item;
                    Map<String, String> itemModel = new HashMap<>();
                    for (Map.Entry<?, ?> entry : itemMap.entrySet()) {
                        String key = (String) entry.getKey();
                        if (entry.getValue() == null) {
                            itemModel.put(key, null);
                        } else if (entry.getValue() instanceof String) {
                            itemModel.put(key, (String) entry.getValue());
                        } else {
                            context.reportError(key, "require string or null");
                        }
                    }
                    model.add(itemModel);
                } else {
                    // A non-map item is reported and left out, so the returned list can be shorter
                    // than the raw one.
                    context.reportError("require map of string");
                }
                context.popLocator();
            }
            return model;
        }
        context.reportError("require list");
        return null;
    }
}
