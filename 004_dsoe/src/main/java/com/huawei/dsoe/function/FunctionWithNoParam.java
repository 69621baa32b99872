/*
 * Base for functions that take no arguments: init accepts only null, a copy is a fresh instance,
 * toJson yields null and there are no nested calls to visit.
 */
package com.huawei.dsoe.function;

import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

public abstract class FunctionWithNoParam extends Function {

    @Override
    public void init(Object args, FuncParser parser) throws ExceptionWithJsonPath {
        // Any non-null value is rejected, including an empty list or map.
        if (args != null) {
            throw new ExceptionWithJsonPath("this function need no argument");
        }
    }

    @Override
    public Function deepCopy() throws InstantiationException, IllegalAccessException {
        return getClass().newInstance();
    }

    @Override
    public Object toJson() {
        return null;
    }

    @Override
    final boolean visitParams(FunctionVisitor functionVisitor) {
        return false;
    }
}
