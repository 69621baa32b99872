/*
 * Implements if_else, which evaluates the condition first and then evaluates and returns only the
 * chosen branch. testCondition maps a value to true or false. implCoerceValue defers by returning
 * false while the condition still contains an unresolved function.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.List;
import java.util.Map;

public class FuncIfElse extends FunctionWithNamedParam {
    public static final String NAME = "if_else";

    static final FunctionParamSchema[] PARAM_SCHEMA = {
            new FunctionParamSchema("condition", Object.class, true, true),
            new FunctionParamSchema("success", Object.class, false, true),
            new FunctionParamSchema("otherwise", Object.class, false, true),
    };

    /**
     * Null, false, numeric zero, and empty lists or maps are false; any other value, including any
     * string, is true. A Number is compared as a double, so 0.0 is false and NaN is true.
     */
    public static boolean testCondition(Object condition) {
        if (condition == null) {
            return false;
        }

        if (condition instanceof Boolean) {
            return condition.equals(true);
        } else if (condition instanceof Number) {
            // 数字0视作false
            return ((Number) condition).doubleValue() != 0;
        } else if (condition instanceof List) {
            return !((List) condition).isEmpty(); // 空列表为False
        } else if (condition instanceof Map) {
            return !((Map) condition).isEmpty(); // 空Map为False
        } else {
            return true;
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected FunctionParamSchema[] getParamSchema() {
        return PARAM_SCHEMA;
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
            throws ExceptionWithJsonPath, ScriptExecuteException {
        Object condition = mapArgs.get("condition");
        condition = FuncExecutor.deepExecute(globalContext, localContext, condition);
        if (FuncExecutor.containFunction(condition)) {
            // When deferring, all arguments are still deep executed, not only the condition.
            FuncExecutor.deepExecute(globalContext, localContext, mapArgs);
            return false;
        }

        final boolean res;
        if (condition instanceof Function) {
            // A condition that is itself a Function is tested by its computed value, not by the
            // object.
            res = testCondition(((Function) condition).getValue());
        } else { // 非表达式
            res = testCondition(condition);
        }

        this.value = res ? mapArgs.get("success") : mapArgs.get("otherwise");
        // With a JsonPathErrorCollector location, the chosen branch runs through execFromRoot with
        // that location; otherwise it is deep executed with the given local context. The branch
        // not taken is never executed.
        if (localContext instanceof JsonPathErrorCollector) {
            value = FuncExecutor.execFromRoot(globalContext, (JsonPathErrorCollector) localContext, this.value);
        } else {
            value = FuncExecutor.deepExecute(globalContext, localContext, this.value);
        }
        return true;
    }
}
