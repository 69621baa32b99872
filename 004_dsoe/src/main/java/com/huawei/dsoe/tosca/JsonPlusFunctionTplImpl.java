/*
 * Wraps one parsed expression tree. copy() returns FuncCopy.deepCopy of the expression rather than
 * the stored object, and isEmpty() is true only for a null expression.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.function.FuncCopy;
import com.huawei.dsoe.metamodel.JsonPlusFunctionTpl;

public class JsonPlusFunctionTplImpl implements JsonPlusFunctionTpl {

    private Object expression;

    @Override
    public Object copy() {
        return FuncCopy.deepCopy(this.expression);
    }

    @Override
    public boolean isEmpty() {
        return this.expression == null;
    }

    public Object getExpression() {
        return expression;
    }

    public void setExpression(Object expression) {
        this.expression = expression;
    }
}
