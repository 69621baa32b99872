/*
 * Implements remove_null, which copies a list or map without its null entries. After deepExecute
 * on oneArg, a null argument gives null and a Function argument returns false. A list keeps its
 * non-null elements in order, and a map keeps only the entries whose values are non-null. Any
 * other type raises ExceptionWithJsonPath.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithOneParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FuncRemoveNull extends FunctionWithOneParam {
    /**
     * 函数名
     */
    public static final String NAME = "remove_null";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected FunctionParamSchema getParamSchema() {
        return null;
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
        throws ExceptionWithJsonPath, ScriptExecuteException {
        oneArg = FuncExecutor.deepExecute(globalContext, localContext, oneArg);
        if (oneArg == null) {
            value = null;
            return true;
        } else if (oneArg instanceof Function) {
            return false;
        } else if (oneArg instanceof List) {
            List<Object> items = CastUtil.castList(oneArg);
            List<Object> result = new ArrayList<>();
            for (Object item : items) {
                // Only top-level elements are checked. A Function element returns false with no
                // partial result, while nested lists keep their own nulls, so [1, null, [null]]
                // gives [1, [null]].
                if (item instanceof Function) {
                    return false;
                } else if (item != null) {
                    result.add(item);
                }
            }
            value = result;
            return true;
        } else if (oneArg instanceof Map) {
            Map<Object, Object> items = CastUtil.castMap(oneArg);
            Map<Object, Object> result = new HashMap<>();
            // Nulls are judged by value, not by key: {"a": null, "b": 2} gives {"b": 2}. The copy
            // is a new HashMap, so key order is not kept.
            for (Map.Entry<Object, Object> entry : items.entrySet()) {
                if (entry.getValue() instanceof Function) {
                    return false;
                } else if (entry.getValue() != null) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
            value = result;
            return true;
        }
        throw new ExceptionWithJsonPath("remove_null(items), argument must be list or map");
    }
}
