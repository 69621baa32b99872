/*
 * Implements get_property: fetches the task properties of the TARGET node from the fulfillment
 * context, then returns either the whole object or the value at an optional path. The result goes
 * into the inherited value field.
 */
package com.huawei.dsoe.fulfillment.tosca.function;

import com.huawei.dsoe.fulfillment.tosca.context.FulfillDeepProcessContext;
import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithFlatParam;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

public class FulfillFuncParseGetPropertyValue extends FunctionWithFlatParam
{
    static final FunctionParamSchema[] PARAM_SCHEMA =
        {new FunctionParamSchema("TARGET", String.class, true, false),
            new FunctionParamSchema("path", String.class, false, false)};

    @Override
    public String getName()
    {
        return "get_property";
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
        // Only this context type can look up task properties by node id.
        if (!(globalContext instanceof FulfillDeepProcessContext))
        {
            throw new ExceptionWithJsonPath("global context should be FulfillDeepProcessContext");
        }

        FulfillDeepProcessContext fulfillDeepProcessContext = (FulfillDeepProcessContext) globalContext;
        String nodeId = (String) mapArgs.get("TARGET");
        String path = (String) mapArgs.get("path");

        Object targetProperties = fulfillDeepProcessContext.getTaskPropertiesById(nodeId);

        // Only a null path returns the whole properties object. Unlike get_attribute, a path of
        // "ALL" is passed on to getIntoDictWithoutFunc as an ordinary key path.
        if (path == null)
        {
            value = targetProperties;
        }
        else
        {
            // Descends into the properties object along path.
            value = FuncExecutor.getIntoDictWithoutFunc(targetProperties, path);
        }

        return true;
    }
}
