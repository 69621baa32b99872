/*
 * Parses each entry of a raw map with the element parser, passing the entry name as well as its
 * value. It returns the models keyed by name, in the raw map's iteration order.
 */
package com.huawei.dsoe.tosca;

import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.LinkedHashMap;
import java.util.Map;

class MapParser<T> extends AbstractModelParser {
    private final AbstractModelParser parser;

    MapParser(AbstractModelParser parser) {
        this.parser = parser;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, T> parse(ToscaParseContext context, Object raw) {
        if (raw == null) {
            return null;
        }

        if (raw instanceof Map) {
            final Map<String, Object> rawMap = CastUtil.castMap(raw, String.class, Object.class);
            final Map<String, T> modelMap = new LinkedHashMap<>();

            for (final Map.Entry<String, Object> entry : rawMap.entrySet()) {
                context.pushLocator(entry.getKey());
                // The three-argument parse lets the element parser use the key, as
                // NodeTemplateParser does for the nick name.
                final T model = (T) CastUtil.castModel(this.parser.parse(context, entry.getKey(), entry.getValue()));
                context.popLocator();

                // Entries whose model is null are left out rather than stored as null.
                if (model != null) {
                    modelMap.put(entry.getKey(), model);
                }
            }

            return modelMap;
        } else {
            context.reportError("require map");
            return null;
        }
    }
}
