package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionWithListParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

/**
 * get first item that tests true
 */
public class FuncCoalesce extends FunctionWithListParam {
    /** get first item that tests true */
    public static final String NAME = "coalesce";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
            throws ExceptionWithJsonPath, ScriptExecuteException {
        // Items are executed in order and evaluation stops at the first one that tests true. Later
        // items never run, unless an earlier item still holds an unresolved function: then all items
        // are evaluated and the call is retried later. If none passes, including an empty list, the
        // result is null.
        for (Object item : listArgs) {
            item = FuncExecutor.deepExecute(globalContext, localContext, item);
            if (FuncExecutor.containFunction(item)) {
                FuncExecutor.deepExecute(globalContext, localContext, listArgs);
                return false;
            }
            if (FuncIfElse.testCondition(item)) {
                value = item;
                return true;
            }
        }
        value = null;
        return true;
    }
}
