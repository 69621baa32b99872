/*
 * Implements map_merge, which combines every map argument into one HashMap. Each item is evaluated
 * on its own: through FuncExecutor.execFromRoot when localContext is a JsonPathErrorCollector, and
 * through deepExecute otherwise. Null items are skipped and maps are merged in argument order. A
 * Function item marks the call unfinished but does not stop the loop.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionWithListParam;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.HashMap;
import java.util.Map;

public class FuncMapMerge extends FunctionWithListParam {
    /**
     * 函数名
     */
    public static final String NAME = "map_merge";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected Class<?> getItemType() {
        return Map.class;
    }

    /**
     * 将参数中的所有 map 依次合并为一个 map，后面的同名键覆盖前面的。
     * 存在未完成计算的参数时返回 false。
     *
     * @throws ScriptExecuteException 脚本执行失败
     * @throws ExceptionWithJsonPath 参数不是 map
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
        throws ExceptionWithJsonPath, ScriptExecuteException {

        Map<String, Object> resMap = new HashMap<String, Object>();

        boolean ret = true;

        // idx starts at -1 so that the increment at the top of each pass makes it the zero-based
        // position of the current item, which the thrown ExceptionWithJsonPath reports.
        int idx = -1;
        for (Object item : listArgs) {
            //对于每一个map，单独处理
            idx++;

            if (localContext instanceof JsonPathErrorCollector) {
                item =
                    FuncExecutor.execFromRoot(globalContext, (JsonPathErrorCollector)localContext, item);
            } else {
                item = FuncExecutor.deepExecute(globalContext, localContext, item);
            }

            if (item == null) {
                // 这里表示 json-path 不存在，直接认为是合理的
                continue;
            } else if (item instanceof Map) {
                // Trace: [{"a":1}, null, {"a":2,"b":3}] gives {"a":2,"b":3}. The key order of the
                // result is not kept.
                resMap.putAll(CastUtil.castMap(item, String.class, Object.class));
                continue;
            } else if (item instanceof Function) {
                ret = false;
                continue;
            }
            throw new ExceptionWithJsonPath(idx, "map_merge(items), argument must be map");
        }
        // value is set even when ret is false, so a pending call leaves a partial merge of the
        // maps already resolved.
        value = resMap;
        return ret;

    }
}
