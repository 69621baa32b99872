/*
 * Walks plain JSON-like data (maps and lists) along a path without evaluating any Function found
 * on the way, and tests whether a tree still contains functions. Each getIntoDictWithoutFunc
 * overload produces a sequence of path steps, whether compiled from a string, passed as a list or
 * read from a locator stack. It feeds them one at a time to getIntoDictOneStep. A null at any step
 * ends the walk and is returned, while a type mismatch or a Function raises ExceptionWithJsonPath.
 */
package com.huawei.dsoe.function;

import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.dsoe.util.ListUtil;
import com.huawei.dsoe.util.SimplePathCompiler;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * \ingroup compiler
 *
 */

public final class FuncExecutor extends FuncExecutorBase {
    /**
     * 静态方法类，构造函数设置为private
     */
    private FuncExecutor() {
    }

    @Override
    int getHashCode() {
        return 0;
    }

    /**
     * @param withoutFunc 搜索可能包含 function的list, map, json对象
     * @param jsonPath    路径
     * @return 打平后的json对象
     * @throws ExceptionWithJsonPath jsonpath异常
     */
    public static Object getIntoDictWithoutFunc(Object withoutFunc, String jsonPath)
            throws ExceptionWithJsonPath {
        // A null or empty path returns the input itself, so an empty path addresses the whole
        // document.
        if (withoutFunc == null || jsonPath == null || jsonPath.isEmpty()) {
            return withoutFunc;
        }
        Object result = withoutFunc;
        // The compiled steps are interpreted by getIntoDictOneStep: String steps index maps,
        // Integer and Map steps select list items.
        List<Object> paths = (new SimplePathCompiler()).compile(jsonPath);
        for (Object path : paths) {
            if (result == null) {
                break;
            }
            result = getIntoDictOneStep(result, path);
        }
        return result;
    }

    /**
     * @param withoutFunc 搜索可能包含 function的list, map, json对象
     * @param jsonPaths    路径List
     * @return 打平后的json对象
     * @throws ExceptionWithJsonPath jsonpath异常
     */
    public static Object getIntoDictWithoutFunc(Object withoutFunc, List<Object> jsonPaths)
            throws ExceptionWithJsonPath {
        Object result = withoutFunc;
        for (Object path : jsonPaths) {
            if (result == null) {
                break;
            }
            result = getIntoDictOneStep(result, path);
        }
        return result;
    }

    /**
     * @param withoutFunc 搜索可能包含 function的list, map, json对象
     * @param location    提供路径索引的定位栈
     * @param startIdx    开始索引
     * @return 搜索结果
     * @throws ExceptionWithJsonPath jsonpath异常
     */
    public static Object getIntoDictWithoutFunc(Object withoutFunc, JsonPathErrorCollector location, int startIdx)
            throws ExceptionWithJsonPath {
        Object result = withoutFunc;
        // Steps run from startIdx to getTopStack inclusive, so the walk replays the locators at
        // those stack depths; for example startIdx 1 with top 3 applies locators 1, 2 and 3.
        for (int idx = startIdx; idx <= location.getTopStack(); ++idx) {
            if (result == null) {
                break;
            }
            result = getIntoDictOneStep(result, location.getLocator(idx));
        }
        return result;
    }

    /**
     * @param jsonPlusFunc 从当前层级搜索下一层级
     * @param path         下层索引
     * @return 下层索引指向对象
     * @throws ExceptionWithJsonPath jsonpath异常
     */
    private static Object getIntoDictOneStep(Object jsonPlusFunc, Object path)
            throws ExceptionWithJsonPath {
        if (jsonPlusFunc instanceof Map) {
            if (path instanceof String) {
                return ((Map<String, Object>) jsonPlusFunc).get(path);
            } else {
                // Map data accepts only String steps; an Integer or Map step here is a path error.
                throw new ExceptionWithJsonPath(String.format(
                        Locale.ENGLISH, "data is map, path %s should be string", path));
            }
        } else if (jsonPlusFunc instanceof List) {
            if (path instanceof Integer) {
                return ListUtil.safeIndexArray((List<Object>) jsonPlusFunc, (Integer) path);
            } else if (path instanceof Map) {
                // A Map step selects a list item through ListUtil.findItemInList instead of by
                // position.
                return ListUtil.findItemInList((List<Object>) jsonPlusFunc, path);
            }
            throw new ExceptionWithJsonPath(String.format(
                    Locale.ENGLISH, "data is list, path %s should be integer", path));
        } else if (jsonPlusFunc instanceof Function) {
            // Reaching an unevaluated function means the data depends on a value not yet computed,
            // so the walk refuses to pass through it.
            throw new ExceptionWithJsonPath("can't coerce depends value during drafting stage");
        }
        throw new ExceptionWithJsonPath(String.format(
                Locale.ENGLISH, "data is not list or map, path %s is illegal", path));
    }

    /**
     * @param jsonPlusFunc 搜索可能包含 function的list, map, json对象
     * @return 是否包含function
     */
    static public boolean containFunction(Object jsonPlusFunc) {
        // Null counts as function-free; the search stops at the first function found among map
        // values or list items, and map keys are not inspected.
        if (jsonPlusFunc == null) {
            return false;
        }
        if (jsonPlusFunc instanceof Function) {
            return true;
        }
        if (jsonPlusFunc instanceof Map) {
            for (Object item : ((Map<?, ?>) jsonPlusFunc).values()) {
                if (containFunction(item)) {
                    return true;
                }
            }
            return false;
        }
        if (jsonPlusFunc instanceof List) {
            for (Object item : (List<?>) jsonPlusFunc) {
                if (containFunction(item)) {
                    return true;
                }
            }
        }
        return false;
    }
}
