/*
 * Implements get_uuid, which yields a UUID string for a value under properties. When the old
 * properties already hold a string at the same path, it reuses that UUID across runs.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionWithNoParam;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.UUID;

public class FuncGetUuid extends FunctionWithNoParam {
    private static final String NAME = "get_uuid";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext) throws ExceptionWithJsonPath {
        JsonPathErrorCollector detectWhere = (JsonPathErrorCollector) localContext;
        // The local context must be a JsonPathErrorCollector giving the current location; any
        // location outside properties is rejected.
        if (!detectWhere.startWith("properties")) {
            throw new ExceptionWithJsonPath("can not use get_uuid here");
        }

        Object oldProp = globalContext.getOldProperty();
        if (oldProp != null) {
            value = FuncExecutor.getIntoDictWithoutFunc(oldProp, detectWhere, 1);
            if (value == null) {
                value = UUID.randomUUID().toString();
            } else if (!(value instanceof String)) {
                throw new ExceptionWithJsonPath("get uuid from old properties, but it is not string.");
            }
        } else {
            value = UUID.randomUUID().toString();
        }
        return true;
    }
}
