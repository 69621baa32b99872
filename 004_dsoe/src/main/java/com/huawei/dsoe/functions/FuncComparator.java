/*
 * Base class for ordering checks over numeric list arguments. implCoerceValue evaluates every
 * argument, suspends while any function remains, requires at least two non-null numbers, and then
 * walks adjacent pairs. A subclass supplies comparator, which returns true when a pair breaks the
 * ordering; the first such pair makes the result false, and otherwise the result is true.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionWithListParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

/**
 *   all after is less/ more than previous one
 */
public abstract class FuncComparator extends FunctionWithListParam {
    private static final int MIN_SIZE = 2;

    @Override
    protected Class<?> getItemType() {
        // for better error message
        return Number.class;
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
            throws ExceptionWithJsonPath, ScriptExecuteException {
        FuncExecutor.deepExecute(globalContext, localContext, listArgs);
        if (FuncExecutor.containFunction(listArgs)) {
            return false;
        }
        if (listArgs.size() < MIN_SIZE) {
            throw new ExceptionWithJsonPath("require two or more arguments");
        }
        // idx counts positions so that the thrown error points at the offending argument.
        int idx = 0;
        for (Object item : listArgs) {
            if (item == null) {
                throw new ExceptionWithJsonPath(idx, "argument can't be null");
            }
            if (!(item instanceof Number)) {
                throw new ExceptionWithJsonPath(idx, "argument must be number");
            }
            ++idx;
        }
        Object curr = listArgs.get(0);
        Object next;
        // Only neighbours are compared, e.g. for [a, b, c] the pairs are (a, b) then (b, c).
        for (idx = 1; idx < listArgs.size(); ++idx) {
            next = listArgs.get(idx);
            if (comparator(curr, next)) {
                value = Boolean.FALSE;
                return true;
            }
            curr = next;
        }
        value = Boolean.TRUE;
        return true;
    }

    /**
     * orderings
     *
     * @param left left
     * @param right right
     * @return true if orderings is not meet
     */
    protected abstract boolean comparator(Object left, Object right);
}
