/*
 * Implements message_format with java.text.MessageFormat: the first argument is the pattern, and
 * the rest fill its placeholders in order. The call returns false while any argument still
 * contains a Function, and gives an empty string when there are no arguments. Pattern errors are
 * turned into ExceptionWithJsonPath.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionWithListParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.text.MessageFormat;

public class FuncMessageFormat extends FunctionWithListParam {
    public static final String NAME = "message_format";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected Class<?> getItemType() {
        return Object.class;
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
        throws ExceptionWithJsonPath, ScriptExecuteException {
        FuncExecutor.deepExecute(globalContext, localContext, listArgs);
        if (FuncExecutor.containFunction(listArgs)) {
            return false;
        }
        if (listArgs.isEmpty()) {
            value = "";
        } else {
            Object fmt = listArgs.get(0);
            if (!(fmt instanceof String)) {
                throw new ExceptionWithJsonPath("first argument is used as format string, must be string");
            }
            // Trace: ["{0} of {1}", 3, 10] gives "3 of 10". A lone pattern gets an empty argument
            // array, so its placeholders are left as written.
            Object[] args = listArgs.subList(1, listArgs.size()).toArray();
            try {
                value = MessageFormat.format((String)fmt, args);

            } catch (IllegalArgumentException err) {
                throw new ExceptionWithJsonPath(err, err.getMessage());
            }
        }
        return true;

    }
}
