/*
 * Binds a DefaultExpressionParser to the config it should receive, so template parsers call
 * parseExpr or parseMap without carrying either one. The key-based variants look the key up,
 * return null when it is absent, and push the key as locator while parsing.
 */
package com.huawei.dsoe.respkg.loader;

import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.HashMap;
import java.util.Map;

import javax.validation.constraints.NotNull;

/**
 * 会绑定表达式解析器以及配置信息，方便后续的解析
 * 解析器会进一步调用最终的表达式解析器进行表达式解析
 */
public class ExpressionParserWithCfg {
    private final DefaultExpressionParser parser;
    private final Object config;

    public ExpressionParserWithCfg(@NotNull DefaultExpressionParser parser, Object config) {
        this.parser = parser;
        this.config = config;
    }

    /**
     * Parses the template as given with no locator change, so the caller must set the location.
     */
    public AbstractExpression parseExpr(JsonPathErrorCollector error, Object tpl) {
        return parser.parse(error, config, tpl);
    }

    /**
     * A null result stands both for a missing key and for an explicit null value.
     */
    public AbstractExpression parseExpr(JsonPathErrorCollector error, Map<?, ?> mapContent, String key) {
        Object value = mapContent.get(key);
        if (value == null) {
            return null;
        }

        error.pushLocator(key);
        AbstractExpression expr = parser.parse(error, config, value);
        error.popLocator();

        return expr;
    }

    /**
     * Returns null when the key is absent, and null plus an error when its value is not a map.
     * Otherwise every entry value is parsed. For example, {a: "x", b: 1} yields expressions for a
     * and b. Entry keys are not pushed, so all errors from entries are located at key.
     */
    public Map<String, AbstractExpression> parseMap(JsonPathErrorCollector error, Map<?, ?> mapContent, String key) {
        Object value = mapContent.get(key);
        if (value == null) {
            return null;
        }

        if (!(value instanceof Map<?, ?>)) {
            error.reportError(key, "require map");
            return null;
        }

        error.pushLocator(key);
        Map<String, ?> map = CastUtil.castMap(value);

        Map<String, AbstractExpression> expressMap = new HashMap<>();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            AbstractExpression expression = parser.parse(error, config, entry.getValue());
            expressMap.put(entry.getKey(), expression);
        }
        error.popLocator();
        return expressMap;
    }
}
