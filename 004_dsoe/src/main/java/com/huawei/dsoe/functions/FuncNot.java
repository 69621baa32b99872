/*
 * Implements not, which negates the truth of its one argument as judged by
 * FuncIfElse.testCondition. The argument is run through FuncExecutor.deepExecute first, and a
 * result that is still a Function returns false with value unset. Any other value, null included,
 * is passed to testCondition, and the negation is stored as a Boolean.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithOneParam;
import com.huawei.dsoe.util.ScriptExecuteException;

public class FuncNot extends FunctionWithOneParam {
    /**
     * 函数名
     */
    public static final String NAME = "not";

    static final FunctionParamSchema NOT_PARAM =
        new FunctionParamSchema("condition", Object.class, true, true);

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected FunctionParamSchema getParamSchema() {
        return NOT_PARAM;
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
        throws ScriptExecuteException {
        oneArg = FuncExecutor.deepExecute(globalContext, localContext, oneArg);
        if (oneArg instanceof Function) {
            return false;
        }
        value = !FuncIfElse.testCondition(oneArg);
        return true;
    }
}
