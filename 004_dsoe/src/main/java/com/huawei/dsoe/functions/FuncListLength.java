/*
 * Implements list_length, which returns the size of its one list argument after
 * FuncExecutor.deepExecute has run on it. A null argument counts as an empty list, a Function
 * result returns false with value unset, and any other type raises ExceptionWithJsonPath.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithOneParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.List;

public class FuncListLength extends FunctionWithOneParam {
    /**
     * 函数名
     */
    public static final String NAME = "list_length";

    /**
     * 参数schema
     */
    static final FunctionParamSchema LIST_LENGTH_PARAM =
        new FunctionParamSchema("items", List.class, true, true);

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected FunctionParamSchema getParamSchema() {
        return LIST_LENGTH_PARAM;
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
        throws ExceptionWithJsonPath, ScriptExecuteException {
        oneArg = FuncExecutor.deepExecute(globalContext, localContext, oneArg);
        if (oneArg == null) {
            // Treating null as length 0 lets a missing input count as empty instead of failing.
            // For example, null gives 0, while [1, null] gives 2 because null elements still
            // count.
            value = 0;
            return true;
        } else if (oneArg instanceof List) {
            value = ((List)oneArg).size();
            return true;
        }

        //这里包括还未完成计算的情况
        if (oneArg instanceof Function) {
            return false;
        }
        throw new ExceptionWithJsonPath("list_length(items), argument must be list");

    }
}
