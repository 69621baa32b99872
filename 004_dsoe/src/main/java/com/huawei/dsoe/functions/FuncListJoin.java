/*
 * Implements the list_join script function, which flattens one level of its single list argument
 * into a new list. implCoerceValue first runs FuncExecutor.deepExecute on oneArg. It then either
 * stores the result in value and returns true, or returns false with value untouched when the
 * argument or any element is still a Function. A null argument yields null, and any argument that
 * is neither a list nor a Function raises ExceptionWithJsonPath.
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
import java.util.List;

public class FuncListJoin extends FunctionWithOneParam {
    /**
     * 函数名
     */
    public static final String NAME = "list_join";

    /**
     * 参数schema
     */
    static final FunctionParamSchema LIST_JOIN_PARAM =
        new FunctionParamSchema("items", List.class, true, true);

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected FunctionParamSchema getParamSchema() {
        return LIST_JOIN_PARAM;
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
        throws ExceptionWithJsonPath, ScriptExecuteException {
        oneArg = FuncExecutor.deepExecute(globalContext, localContext, oneArg);
        if (oneArg == null) {
            value = null;
            return true;
        } else if (oneArg instanceof List) {
            List<Object> items = CastUtil.castList(oneArg);
            // Any Function element stops the call before a result is built, so a partial join is
            // never stored in value.
            for (Object item : items) {
                if (item instanceof Function) {
                    return false;
                }
            }
            List<Object> resultList = new ArrayList<>();
            // Trace: [[1, 2], 3, null, [null, 4]] gives [1, 2, 3, null, 4]. Null items are
            // dropped, but nulls inside a nested list are kept, and only one level is flattened.
            for (Object item : items) {
                if (item == null) {
                    continue;
                }
                else if (item instanceof List) {
                    resultList.addAll(CastUtil.castList(item));
                    continue;
                }
                else {
                    resultList.add(item);
                    continue;
                }

            }
            value = resultList;
            return true;
        }

        //这里包括 jsonpath 还未完成的情况
        if (oneArg instanceof Function) {
            return false;
        }
        throw new ExceptionWithJsonPath("list_join(items), argument must be list");

    }
}
