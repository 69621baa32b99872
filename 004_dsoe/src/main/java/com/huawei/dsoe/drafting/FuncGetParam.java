/*
 * get_param(name) returns the named parameter of the DrafterNode that evaluates it, using
 * DrafterNode.getParameter.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithOneParam;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

public class FuncGetParam extends FunctionWithOneParam {
    public static final String NAME = "get_param";

    private static final FunctionParamSchema GET_PARAM_PARAM = new FunctionParamSchema("items", String.class, true, false);

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected FunctionParamSchema getParamSchema() {
        return GET_PARAM_PARAM;
    }

    /** get_param() 执行时只能来自于 DrafterNode */
    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext) throws ExceptionWithJsonPath {
        // In any other context it reports true and leaves value untouched.
        if (!(globalContext instanceof DrafterNode)) {
            return true;
        }

        // The cast matches the String type declared for "items" in the schema.
        String paraName = (String) this.oneArg;
        DrafterNode drafter = (DrafterNode) globalContext;
        this.value = drafter.getParameter(paraName);
        return true;
    }
}
