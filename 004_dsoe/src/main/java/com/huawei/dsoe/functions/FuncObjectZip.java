/*
 * Implements object_zip, which turns a map of equal-length lists into a list of maps, one per
 * index. implCoerceValue checks every value after deepExecute and fixes the shared length.
 * buildValueByMapArgs then builds the rows from the same mapArgs. Null and empty lists are
 * skipped, so their keys appear in no row.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FuncObjectZip extends FunctionWithNamedParam {
    /**
     * 函数名
     */
    public static final String NAME = "object_zip";

    @Override
    public String getName() {
        return NAME;
    }

    /*
       List<Map> object_zip();
       object_zip({"merchantId":[1, 2], "spu": ["a", "b"]})  ===  [{"merchantId":1, "spu":"a"},
       {"merchantId":2, "spu":"b"}]
     */

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
        throws ExceptionWithJsonPath, ScriptExecuteException {
        FuncExecutor.deepExecute(globalContext, localContext, mapArgs);
        // -1 means no non-empty list has been seen yet. The first non-empty list sets the length
        // that every later non-empty list must match.
        int length = -1;
        for (Map.Entry<String, Object> entry : mapArgs.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            } else if (entry.getValue() instanceof Function) {
                // The first Function found ends the check, but a non-list value met earlier in
                // iteration order throws before that point.
                return false;
            } else if (!(entry.getValue() instanceof List)) {
                throw new ExceptionWithJsonPath(entry.getKey(), "argument must be List");
            }
            List<Object> temp = CastUtil.castList(entry.getValue());
            if (temp.isEmpty()) {
                continue;
            } else if (length < 0) {
                length = temp.size();
                continue;
            } else if (length != temp.size()) {
                throw new ExceptionWithJsonPath("all elements of itemMap should with same size");
            }
        }
        if (length >= 0) {
            value = buildValueByMapArgs(length);
        } else {
            // When there is no non-empty list, as in {"a": [], "b": null}, the result is an empty
            // list.
            value = new ArrayList<Object>();
        }
        return true;

    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> buildValueByMapArgs(int length) {
        List<Map<String, Object>> ret = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            Map<String, Object> toAdd = new HashMap<>();
            for (Map.Entry<String, Object> entry : mapArgs.entrySet()) {
                List<Object> list = CastUtil.castList(entry.getValue());
                // Trace: {"a":[1,2], "b":[], "c":null} gives [{"a":1},{"a":2}], because empty and
                // null values are left out of each row.
                if (list != null && !list.isEmpty()) {
                    toAdd.put(entry.getKey(), list.get(i));
                }
            }
            ret.add(toAdd);
        }
        return ret;
    }
}
