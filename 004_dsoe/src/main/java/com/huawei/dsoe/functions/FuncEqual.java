/*
 * Tests that every list argument equals the first, once all are evaluated; it suspends while any
 * function remains and needs at least two arguments.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionWithListParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

/**
 * return true if all is equals each other
 */
public class FuncEqual extends FunctionWithListParam {
    /** 判断前后是否相等 */
    public static final String NAME = "equal";

    private static final int MIN_SIZE = 2;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
            throws ExceptionWithJsonPath, ScriptExecuteException {
        FuncExecutor.deepExecute(globalContext, localContext, listArgs);
        if (FuncExecutor.containFunction(listArgs)) {
            return false;
        }
        if (listArgs.size() < MIN_SIZE) {
            throw new ExceptionWithJsonPath("equal(items), need two arguments");
        }
        boolean flag = true; // 都相等
        Object first = listArgs.get(0);
        // A null first argument is handled separately because first.equals cannot be called on it;
        // the result is true only when every other argument is also null.
        if (first == null) {
            for (int i = 1; i < listArgs.size(); i++) {
                if (listArgs.get(i) != null) {
                    flag = false;
                    break;
                }
            }
        } else {
            // equals is type-sensitive for boxed numbers, so 1 as Integer and 1 as Long are
            // unequal; e.g. [1, 1, 2] stops at index 2 with false.
            for (int i = 1; i < listArgs.size(); i++) {
                if (!(first.equals(listArgs.get(i)))) {
                    flag = false;
                    break;
                }
            }
        }
        value = flag;
        return true;
    }
}
