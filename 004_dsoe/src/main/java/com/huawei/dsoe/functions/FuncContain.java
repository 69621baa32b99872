/*
 * Pure membership test: after evaluating both named arguments, and suspending while any function
 * remains, it reports whether item is an element of container.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.List;

/*
    纯函数，container 为列表，返回true/false，表示item 是否包含在container中
    入参说明。
    container：列表
    item：需要查找的值
    返回结果
    true/false
*/
public class FuncContain extends FunctionWithNamedParam {
    /** 纯函数，container 为列表，返回true/false，表示item 是否包含在container中 */
    public static final String NAME = "contain";

    static final FunctionParamSchema[] PARAM_SCHEMA = new FunctionParamSchema[] {
            new FunctionParamSchema("container", List.class, true, true),
            new FunctionParamSchema("item", Object.class, true, true)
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
        // Returning false leaves value unset until nested calls resolve.
        if (FuncExecutor.containFunction(mapArgs)) {
            return false;
        }
        Object container = mapArgs.get("container");
        Object item = mapArgs.get("item");
        // A null or non-list container throws; a null item is allowed and matches a null element.
        if (container instanceof List) {
            // List.contains uses equals, so boxed numbers of different types do not match: an
            // Integer 1 is not found in a list holding a Long 1.
            value = ((List) container).contains(item);
            return true;
        } else {
            throw new ExceptionWithJsonPath("contain(container, item), container must be list");
        }
    }
}
