/*
 * Applies a JSON path filter expression to a list or map and stores what it selects. Arguments are
 * evaluated first. A null items gives null, an items that is still a pending function suspends the
 * call, and other types are rejected. The filter text is wrapped into a path and read with
 * NOT_EXIST_AS_NULL, so a missing leaf gives null rather than an error.
 */
package com.huawei.dsoe.functions;

import com.huawei.baize.resource.jpath.JPathHelper;
import com.huawei.baize.resource.jpath.PathContext;
import com.huawei.baize.resource.jpath.exception.BaizeInvalidPathException;
import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.function.common.JsonPathUtil;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.List;
import java.util.Map;

/**
 * filter data
 */
public class FuncDataFilter extends FunctionWithNamedParam {
    /** 数据过滤 */
    public static final String NAME = "data_filter";

    static final FunctionParamSchema[] PARAM_SCHEMA = new FunctionParamSchema[] {
            new FunctionParamSchema("items", Object.class, true, true),
            new FunctionParamSchema("filter", String.class, true, true)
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
        Object items = mapArgs.get("items");
        String filter = (String) mapArgs.get("filter");

        if (items == null) {
            value = null;
            return true;
        }
        // Only a top-level Function is detected here; otherwise items is passed on as evaluated.
        if (items instanceof Function) {
            return false; // items尚未计算完成，先挂起
        }
        if (!(items instanceof List) && !(items instanceof Map)) {
            throw new ExceptionWithJsonPath("items", "must be map or list");
        }
        // Example: filter @.a > 1 builds $.[?(@.a > 1)], and a null filter leaves just $. as the
        // path.
        String strPath = "$.";
        if (null != filter) {
            strPath += "[?(" + filter + ")]";
        }
        try {
            PathContext jsonPath = JPathHelper.compile(strPath);
            value = jsonPath.read(items, JsonPathUtil.NOT_EXIST_AS_NULL);
            return true;
        } catch (BaizeInvalidPathException evaluate) {
            throw new ExceptionWithJsonPath("filter", evaluate);
        }
    }
}
