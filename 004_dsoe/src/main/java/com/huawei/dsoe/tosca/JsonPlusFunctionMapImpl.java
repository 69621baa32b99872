package com.huawei.dsoe.tosca;

import com.huawei.dsoe.function.FuncCopy;
import com.huawei.dsoe.metamodel.JsonPlusFunctionMap;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.Map;

/**
 * Holds one parsed map whose values may contain functions, as built by
 * JsonPlusFunctionTplParser.parseMap. copy hands out a deep copy, so callers may execute the
 * functions in it without changing the template.
 */
class JsonPlusFunctionMapImpl implements JsonPlusFunctionMap {

    private Map<String, Object> expression;

    @Override
    public Map<String, Object> copy() {
        return CastUtil.castMap(FuncCopy.deepCopy(this.expression));
    }

    public Map<String, Object> getExpression() {
        return expression;
    }

    public void setExpression(Map<String, Object> expression) {
        this.expression = expression;
    }
}
