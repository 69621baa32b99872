/*
 * Parses a raw list by running the given element parser on each item and collecting the results in
 * the same order. parseList is a standalone helper that only checks and casts the list stored
 * under one key of a map.
 */
package com.huawei.dsoe.tosca;

import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ListParser<T> extends AbstractModelParser {
    private final AbstractModelParser parser;

    ListParser(final AbstractModelParser parser) {
        this.parser = parser;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<T> parse(final ToscaParseContext context, final Object raw) {
        if (raw == null) {
            return null;
        }

        if (raw instanceof List) {
            final List<?> rawList = (List<?>) raw;
            final List<T> modelList = new ArrayList<>(rawList.size());
            int idx = 0;
            for (final Object item : rawList) {
                context.pushLocator(idx++);
                // There is no null check, so each item adds exactly one element and the output
                // size equals the input size.
                final T model = (T) CastUtil.castModel(this.parser.parse(context, item));
                modelList.add(model);
                context.popLocator();
            }

            return modelList;
        } else {
            context.reportError("require list");
            return null;
        }
    }

    /**
     * helper that parses the list stored under the given key of a map
     */
    public static List<Object> parseList(final ToscaParseContext context, final Map<String, Object> parentData, final String key) {
        final Object raw = parentData.get(key);
        if (raw == null) {
            return null;
        }
        if (raw instanceof List) {
            return CastUtil.castList(raw);
        } else {
            // Unlike parse, no locator is pushed here, so the key is given to reportError
            // directly.
            context.reportError(key, "require list");
            return null;
        }
    }
}
