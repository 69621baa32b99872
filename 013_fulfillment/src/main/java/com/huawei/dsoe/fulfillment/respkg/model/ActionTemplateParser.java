/*
 * Base for parsers that turn one step map from a template into an ActionTemplate. Subclasses
 * implement parse. They can call parseActionTemplate to fill the fields shared by every step type,
 * and addKeys to register the key names those fields use.
 */
package com.huawei.dsoe.fulfillment.respkg.model;

import com.huawei.dsoe.fulfillment.common.parser.StringParser;
import com.huawei.dsoe.respkg.loader.ExpressionParserWithCfg;
import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.Map;
import java.util.Set;

public abstract class ActionTemplateParser
{
    private static final String STEP = "step";

    private static final String TYPE = "type";

    private static final String CONDITION = "condition";

    private static final String OPEROBJ = "operObj";

    private static final String ITERATOR = "iterator";

    protected static void addKeys(Set<String> keys)
    {
        // "step" is added to the key set although parseActionTemplate does not read it.
        keys.add(STEP);
        keys.add(TYPE);
        keys.add(CONDITION);
        keys.add(OPEROBJ);
        keys.add(ITERATOR);
    }

    public abstract ActionTemplate parse(JsonPathErrorCollector error, ExpressionParserWithCfg parser,
            Map<?, ?> mapStepTpl);

    protected void parseActionTemplate(ActionTemplate model, JsonPathErrorCollector error,
            ExpressionParserWithCfg parser, Map<?, ?> mapStepTpl)
    {
        // type is read with StringParser, while condition, operObj and iterator go through the
        // expression parser; all four report problems into error.
        model.setType(StringParser.parseNullable(error, mapStepTpl, TYPE));

        model.setCondition(parser.parseExpr(error, mapStepTpl, CONDITION));

        model.setOperObj(parser.parseExpr(error, mapStepTpl, OPEROBJ));

        model.setIterator(parser.parseExpr(error, mapStepTpl, ITERATOR));

    }

}
