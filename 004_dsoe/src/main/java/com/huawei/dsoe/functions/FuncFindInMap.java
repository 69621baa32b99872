/*
 * Looks up a value in the global mappings from the metamodel loader by walking the list arguments
 * as a key path, one map level per item. The loader is taken from the parser at init and shared,
 * not copied, by deepCopy. At each level an exact key wins; otherwise that level's DEFAULT-VALUE
 * entry is used.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FuncParser;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionWithListParam;
import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 全局映射关系获取，暂只提供map中相关功能
 */
public class FuncFindInMap extends FunctionWithListParam {
    /** 全局映射关系中获取，输入应为路径，某级路径项不存在时，取该级 DEFAULT-VALUE 对应的值 */
    public static final String NAME = "find_in_map";

    private static final String DEFAULT = "DEFAULT-VALUE";

    private MetaModelLoader modelLoader;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Function deepCopy() throws InstantiationException, IllegalAccessException {
        FuncFindInMap res = (FuncFindInMap) super.deepCopy();
        res.modelLoader = this.modelLoader; // 共享运行时配置的引用
        return res;
    }

    @Override
    public void init(Object args, FuncParser parser) throws ExceptionWithJsonPath {
        super.init(args, parser);
        modelLoader = parser.getModelLoader();
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
            throws ExceptionWithJsonPath, ScriptExecuteException {
        FuncExecutor.deepExecute(globalContext, localContext, listArgs);
        // find in map的参数中，不能再递归嵌套调用
        if (FuncExecutor.containFunction(listArgs)) {
            throw new ExceptionWithJsonPath("can't call get_attribute directly or indirectly");
        }
        Map<String, Object> globalMappings = modelLoader.getMappings();
        value = findInMap(globalMappings, listArgs);
        return true;
    }

    Object findInMap(Map<String, Object> map, List<Object> path) throws ExceptionWithJsonPath {
        // An empty path returns the whole mappings map.
        Map<String, Object> mappings = map;
        Object result = mappings;
        int idx = 0;
        for (Object pathItem : path) {
            ++idx;
            // Checked before the null-result exit, so a null item raises an error even after the
            // walk has already reached null.
            if (pathItem == null) {
                throw new ExceptionWithJsonPath(
                        String.format(Locale.ENGLISH, "path item %s is null", idx));
            }
            // Reached when a level had neither the key nor DEFAULT-VALUE, or mapped to null; the
            // rest of the path is skipped.
            if (result == null) {
                return null;
            }
            if (result instanceof Map) {
                mappings = CastUtil.castMap(result, String.class, Object.class);
                // Example: {a: {x: 1, DEFAULT-VALUE: 3}} with path [a, y] gives 3, and with [a, x]
                // gives 1.
                if (mappings.containsKey(pathItem)) {
                    result = mappings.get(pathItem);
                } else {
                    result = mappings.get(DEFAULT);
                }
            } else {
                // Only levels that still have path items after them must be maps; the final value
                // may be of any type.
                throw new ExceptionWithJsonPath(
                        String.format(Locale.ENGLISH, "level %d mappings is not map", idx));
            }
        }
        return result;
    }
}
