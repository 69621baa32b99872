/*
 * Parses raw values into function templates, using a shared map of named functions. parse first
 * replaces placeholders in the raw value and then deep-parses function calls in the result,
 * wrapping it in a JsonPlusFunctionTplImpl. parseMap deep-parses a map's entries without the
 * placeholder step. A new FuncParser is built for each call and given the context's model and file
 * loaders, so no parser state carries over between calls.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.function.FuncParser;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.functions.PlaceHolderToGetVariable;
import com.huawei.dsoe.metamodel.JsonPlusFunctionMap;
import com.huawei.dsoe.metamodel.JsonPlusFunctionTpl;

import java.util.Map;

class JsonPlusFunctionTplParser extends AbstractModelParser {

    /**
     * When true, a null input is reported as an error instead of being parsed.
     */
    private final boolean required;
    private final Map<String, Function> funcSet;

    JsonPlusFunctionTplParser(final Map<String, Function> funcSet) {
        this.funcSet = funcSet;
        this.required = false;
    }

    JsonPlusFunctionTplParser(final Map<String, Function> funcSet, final boolean required) {
        this.funcSet = funcSet;
        this.required = required;
    }

    @Override
    public JsonPlusFunctionTpl parse(final ToscaParseContext context, final Object raw) {
        // Only the required variant rejects null; otherwise null goes through placeholder
        // replacement and deep parsing like any other value, and a template object is returned.
        if (this.required && raw == null) {
            context.reportError("parameter is required, can't be null");
            return null;
        }

        final FuncParser funcParser = new FuncParser(this.funcSet, context);
        funcParser.setModelLoader(context.getModelLoader());
        funcParser.setFileLoader(context.getFileLoader());

        final PlaceHolderToGetVariable convertor = new PlaceHolderToGetVariable();

        final JsonPlusFunctionTplImpl tpl = new JsonPlusFunctionTplImpl();
        tpl.setExpression(funcParser.deepParse(convertor.replacePlaceHolder(raw, context)));

        return tpl;
    }

    JsonPlusFunctionMap parseMap(ToscaParseContext context, Object raw) {
        if (raw == null) {
            return null;
        }
        if (raw instanceof Map) {
            FuncParser funcParser = new FuncParser(this.funcSet, context);
            funcParser.setModelLoader(context.getModelLoader());
            funcParser.setFileLoader(context.getFileLoader());

            JsonPlusFunctionMapImpl model = new JsonPlusFunctionMapImpl();

            Map<?, ?> rawMap = (Map<?, ?>) raw;
            model.setExpression(funcParser.mapDeepParse(rawMap));

            return model;
        } else {
            context.reportError("require map");
            return null;
        }
    }
}
