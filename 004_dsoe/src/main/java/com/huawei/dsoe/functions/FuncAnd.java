/*
 * Logical AND over the list arguments, with short-circuiting and partial retry: each item is
 * evaluated in order, and the first resolved item that fails FuncIfElse.testCondition makes the
 * result false at once.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionWithListParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.List;

/**
 * bool list, true if all are true
 */
public class FuncAnd extends FunctionWithListParam {
    /** bool list, true if all are true */
    public static final String NAME = "and";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
            throws ExceptionWithJsonPath, ScriptExecuteException {
        List<Object> waitFulfill = new ArrayList<>();
        for (Object item : listArgs) {
            item = FuncExecutor.deepExecute(globalContext, localContext, item);
            // Unresolved items are set aside so that a later false item can still decide the
            // result, e.g. [f(), false] is false without waiting for f.
            if (FuncExecutor.containFunction(item)) {
                waitFulfill.add(item);
                continue;
            }
            if (!FuncIfElse.testCondition(item)) {
                value = Boolean.FALSE;
                return true;
            }
        }
        if (waitFulfill.isEmpty()) {
            value = Boolean.TRUE;
            return true;
        }
        // Only the pending items are kept, so the next attempt skips items already known to be
        // true; an empty list gives true.
        listArgs = waitFulfill;
        return false;
    }
}
