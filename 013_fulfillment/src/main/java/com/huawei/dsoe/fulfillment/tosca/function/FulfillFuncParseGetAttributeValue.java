/*
 * Implements get_attribute: fetches the task attributes of the TARGET node from the fulfillment
 * context, then returns either the whole object or the value found at an optional path. The result
 * goes into the inherited value field, and the method returns true.
 */
package com.huawei.dsoe.fulfillment.tosca.function;

import com.huawei.dsoe.fulfillment.tosca.context.FulfillDeepProcessContext;
import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithFlatParam;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

public class FulfillFuncParseGetAttributeValue extends FunctionWithFlatParam
{
    static final FunctionParamSchema[] PARAM_SCHEMA =
        {new FunctionParamSchema("TARGET", String.class, true, false),
            new FunctionParamSchema("path", String.class, false, false)};

    @Override
    public String getName()
    {
        return "get_attribute";
    }

    @Override
    protected FunctionParamSchema[] getParamSchema()
    {
        return PARAM_SCHEMA.clone();
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
        throws ExceptionWithJsonPath
    {
        // Only this context type can look up task attributes by node id.
        if (!(globalContext instanceof FulfillDeepProcessContext))
        {
            throw new ExceptionWithJsonPath("global context should be FulfillDeepProcessContext");
        }

        FulfillDeepProcessContext fulfillDeepProcessContext = (FulfillDeepProcessContext) globalContext;
        String nodeId = (String) mapArgs.get("TARGET");
        String path = (String) mapArgs.get("path");

        Object targetAttributes = fulfillDeepProcessContext.getTaskAttributesById(nodeId);

        // A missing path or the literal "ALL" returns the whole attributes object. Any other path
        // is resolved by FuncExecutor.getIntoDictWithoutFunc. For example, "ALL" here yields all
        // attributes, while get_property treats "ALL" as an ordinary path.
        if (path == null || "ALL".equals(path))
        {
            value = targetAttributes;
        }
        else
        {
            value = FuncExecutor.getIntoDictWithoutFunc(targetAttributes, path);
        }

        return true;
    }
}
