/*
 * Implements a formula function that stores, as a boolean value, whether a route pattern matches
 * anything from the current drafting node's route node; its single argument is the pattern string.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithOneParam;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

/**
 * Function route_is_exist: judges whether a route node matching the given pattern exists.
 */
public class FuncRouteIsExist extends FunctionWithOneParam {
    public static final String NAME = "route_is_exist";
    private static final FunctionParamSchema ROUTE_IS_EXIST_PARAM =
        new FunctionParamSchema("path", String.class, false, false);
    
    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected FunctionParamSchema getParamSchema() {
        return ROUTE_IS_EXIST_PARAM;
    }
    
    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
        throws ExceptionWithJsonPath {
        // Outside a DrafterNode context, value is not set and evaluation still counts as done.
        if (!(globalContext instanceof DrafterNode)) return true;
        DrafterNode self = (DrafterNode) globalContext;
        PatternRouteSeekResult seekResult = SeekRouteByPattern.seekRouteNode(
            self.getRouteNode(), (String) oneArg);
        // Any non-null seek result counts as existing, whatever its size.
        this.value = seekResult != null;
        return true;
    }



}
