/*
 * Accepts a section written either as a list of single-entry maps or as one map, and parses every
 * entry with a MapParser built around the given element parser. parse flattens the results into
 * one list of models and drops the entry names; parseMap keeps the names and merges all items into
 * one map. An item whose MapParser result is null is skipped and does not stop the loop.
 */
package com.huawei.dsoe.tosca;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ListOfMapParser<T> extends AbstractModelParser {
    private final MapParser<T> mapParser;

    ListOfMapParser(final AbstractModelParser parser) {
        this.mapParser = new MapParser<>(parser);
    }

    @Override
    public List<T> parse(final ToscaParseContext context, final Object raw) {
        if (raw == null) {
            return null;
        }

        if (raw instanceof List) {
            final List<?> rawList = (List<?>) raw;
            final List<T> modelList = new ArrayList<>();
            int idx = 0;
            for (final Object item : rawList) {
                // The list index is pushed so that errors inside an item point at its position.
                context.pushLocator(idx++);
                final Map<String, T> modelMap = this.mapParser.parse(context, item);
                if (modelMap != null) {
                    // Example: [{a: X}, {b: Y, c: Z}] yields the models of X, Y and Z in that
                    // order, because MapParser keeps each item's key order.
                    modelList.addAll(modelMap.values());
                }
                context.popLocator();
            }

            return modelList;
        } else if (raw instanceof Map) {
            final List<T> modelList = new ArrayList<>();
            final Map<String, T> modelMap = this.mapParser.parse(context, raw);
            if (modelMap != null) {
                modelList.addAll(modelMap.values());
            }
            return modelList;
        } else {
            context.reportError("require list or map");
            return null;
        }
    }

    public Map<String, T> parseMap(final ToscaParseContext context, final Object raw) {
        if (raw == null) {
            return null;
        }

        if (raw instanceof List) {
            final List<?> rawList = (List<?>) raw;
            final Map<String, T> models = new HashMap<>();
            int idx = 0;
            for (final Object item : rawList) {
                context.pushLocator(idx++);
                final Map<String, T> modelMap = this.mapParser.parse(context, item);
                if (modelMap != null) {
                    // Duplicate names across items overwrite: for [{a: X}, {a: Y}] the result maps
                    // a to Y. The HashMap does not keep item order.
                    models.putAll(modelMap);
                }
                context.popLocator();
            }

            return models;
        } else if (raw instanceof Map) {
            final Map<String, T> models = new HashMap<>();
            final Map<String, T> modelMap = this.mapParser.parse(context, raw);
            if (modelMap != null) {
                models.putAll(modelMap);
            }
            return models;
        } else {
            context.reportError("require list or map");
            return null;
        }
    }

}
