/*
 * Implements json_query_simple, which follows a list of keys through nested maps and lists in the
 * data argument and returns the value at the end. When it meets an unresolved Function partway, it
 * saves its progress in the arguments and defers.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.util.ListUtil;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.List;
import java.util.Map;

public class FuncJsonQuerySimple extends FunctionWithNamedParam {
    private static final String NAME = "json_query_simple";

    private static final FunctionParamSchema[] PARAM_SCHEMA = {
            new FunctionParamSchema("data", Object.class, true, true),
            new FunctionParamSchema("path", List.class, true, false),
    };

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
        FuncExecutor.deepExecute(globalContext, localContext, mapArgs);
        List<?> path = (List<?>) mapArgs.get("path");
        // The path must be fully resolved after deep execution; a path containing a function is an
        // error, not a deferral.
        if (FuncExecutor.containFunction(path)) {
            throw new ExceptionWithJsonPath(1, "path can't call get_attribute directly or indirectly");
        }

        Object data = mapArgs.get("data");
        int idx = 0;
        for (Object p : path) {
            if (data == null) {
                // Reaching null stops the walk and reports success without assigning value.
                return true;
            }
            if (data instanceof Function) {
                // Keeps the data reached so far and the remaining keys, so the next pass resumes
                // there; for path [a, b, c] with a Function at a, the stored path becomes [b, c].
                mapArgs.put("data", data);
                mapArgs.put("path", path.subList(idx, path.size()));
                return false;
            }
            if (data instanceof Map) {
                data = ((Map<?, ?>) data).get(p);
            } else if (data instanceof List) {
                data = ListUtil.findItemInList((List) data, p);
            } else {
                // Stepping into a scalar gives null.
                data = null;
            }
            idx++;
        }
        this.value = data;
        return true;
    }
}
