/*
 * Evaluates Function objects embedded in JSON-like trees of maps and lists, replacing each
 * function that produces a value with that value in place. deepExecute and execFromRoot recurse
 * through the tree and mutate the containers they visit. execFromRoot also pushes each key or
 * index onto the local JsonPathErrorCollector so errors carry their position. seekFromRoot follows
 * a path step by step, evaluates the first Function it meets, then continues the walk inside that
 * function's value. All three delegate evaluation to Function.coerceValue and substitute a value
 * only when hasValue reports one.
 */
package com.huawei.dsoe.function;

import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.dsoe.util.ListUtil;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * \ingroup compiler
 * 函数执行的基类
 *
 */

public abstract class FuncExecutorBase {
    /**
     * @param globalContext 全局变量
     * @param localContext  局部变量
     * @param jsonPlusFunc  涉及对象
     * @return 打平后的对象
     * @throws ExceptionTermExecute     异常类型
     * @throws ScriptExecuteException   script异常
     */
    public static Object deepExecute(FuncExecuteContext globalContext, Object localContext, Object jsonPlusFunc)
            throws ExceptionTermExecute, ScriptExecuteException {
        if (jsonPlusFunc instanceof Function) {
            Function oldFunc = (Function) jsonPlusFunc;
            oldFunc.coerceValue(globalContext, localContext);
            // A function that could not produce a value yet is returned itself, so the caller
            // keeps the unevaluated node in place for a later pass.
            return oldFunc.hasValue() ? oldFunc.getValue() : oldFunc;
        } else if (jsonPlusFunc instanceof List) {
            List<Object> oldList = CastUtil.castList(jsonPlusFunc);
            int idx = 0;
            for (Object item : oldList) {
                Object ret = deepExecute(globalContext, localContext, item);
                // Only changed items are written back; nested containers come back as the same
                // reference because they were already updated in place.
                if (ret != item) {
                    oldList.set(idx, ret);
                }
                idx += 1;
            }
        } else if (jsonPlusFunc instanceof Map) {
            Map<Object, Object> oldMap = CastUtil.castMap(jsonPlusFunc);
            for (Map.Entry<Object, Object> entry : oldMap.entrySet()) {
                Object ret = deepExecute(globalContext, localContext, entry.getValue());
                if (ret != entry.getValue()) {
                    // Only the value of an existing key is replaced, which is not a structural
                    // change, so a map such as HashMap keeps iterating.
                    oldMap.put(entry.getKey(), ret);
                }
            }
        }
        return jsonPlusFunc;
    }

    /**
     * @param globalContext 全局变量
     * @param localContext  局部变量
     * @param jsonPlusFunc  涉及对象
     * @return 打平后的对象
     * @throws ExceptionTermExecute   异常类型
     * @throws ScriptExecuteException script异常
     */
    public static Object execFromRoot(FuncExecuteContext globalContext, JsonPathErrorCollector localContext,
                                      Object jsonPlusFunc)
            throws ExceptionTermExecute, ScriptExecuteException {
        if (jsonPlusFunc instanceof Function) {
            Function oldFunc = (Function) jsonPlusFunc;
            try {
                oldFunc.coerceValue(globalContext, localContext);
                return oldFunc.hasValue() ? oldFunc.getValue() : oldFunc;
            } catch (ExceptionTermExecute err) {
                // The error is recorded at the current locator position before being rethrown, so
                // the collector holds the message even if a caller catches the exception.
                localContext.reportError(fullMessage(err));
                throw err;
            }
        } else if (jsonPlusFunc instanceof List) {
            List<Object> oldList = CastUtil.castList(jsonPlusFunc);
            for (int idx = 0; idx < oldList.size(); ++idx) {
                // Push and pop bracket each child so the locator stack mirrors the path to the
                // item being evaluated; when a child throws, the pop is not reached and the stack
                // still ends at the failing item.
                localContext.pushLocator(idx);
                Object item = oldList.get(idx);
                Object ret = execFromRoot(globalContext, localContext, item);
                if (ret != item) {
                    oldList.set(idx, ret);
                }
                localContext.popLocator();
            }
        } else if (jsonPlusFunc instanceof Map) {
            Map<String, Object> oldMap = CastUtil.castMap(jsonPlusFunc, String.class, Object.class);
            for (Map.Entry<String, Object> entry : oldMap.entrySet()) {
                localContext.pushLocator(entry.getKey());
                Object ret = execFromRoot(globalContext, localContext, entry.getValue());
                if (ret != entry.getValue()) {
                    // entry.setValue replaces the value without a structural change to the map.
                    entry.setValue(ret);
                }
                localContext.popLocator();
            }
        }
        return jsonPlusFunc;
    }

    /**
     * @param globalContext 全局变量
     * @param localContext  局部变量
     * @param jsonPlusFunc  涉及对象
     * @param paths         查找路径
     * @return 打平后的对象
     * @throws ExceptionWithJsonPath  jsonpath异常
     * @throws ScriptExecuteException script异常
     */
    public static Object seekFromRoot(FuncExecuteContext globalContext, JsonPathErrorCollector localContext,
                                      Object jsonPlusFunc, List<Object> paths)
            throws ExceptionWithJsonPath, ScriptExecuteException {
        // The first loop walks plain containers until it meets a Function or runs out of steps,
        // leaving idx at the first step not yet applied; for paths [a, 0, b] where data.a is a
        // Function, it stops with idx 1 and result holding the function.
        Object result = jsonPlusFunc;
        int idx = 0;
        for (; idx < paths.size(); ++idx) {
            if (result == null) {
                return null;
            }
            if (result instanceof Function) {
                break;
            }
            result = seekOneStep(localContext, result, paths.get(idx));
        }
        try {
            if (!(result instanceof Function)) {
                // With no Function on the path, the reached subtree is fully evaluated by
                // execFromRoot and returned, so every function below it is replaced.
                return execFromRoot(globalContext, localContext, result);
            }
            Function oldFunc = (Function) result;
            // If the function stays pending, result remains the Function, and a following step
            // makes seekOneStep throw; with no steps left the Function itself is returned.
            oldFunc.coerceValue(globalContext, localContext);
            if (oldFunc.hasValue()) {
                result = oldFunc.getValue();
            }
        } catch (ExceptionTermExecute err) {
            // The failure is reported at the current locator, which seekOneStep has advanced to
            // the function's position, and is rethrown as a path exception.
            globalContext.reportAbsoluteError(localContext.getCurrentLoc(), fullMessage(err));
            throw new ExceptionWithJsonPath(err, "coerce depends value failed");
        }
        // Remaining steps continue inside the function's value, and the values reached there are
        // not evaluated further.
        for (; idx < paths.size(); ++idx) {
            if (result == null) {
                return null;
            }
            result = seekOneStep(localContext, result, paths.get(idx));
        }
        return result;
    }

    /**
     * @param localContext 局部变量
     * @param jsonPlusFunc 层级对象
     * @param path         路径
     * @return 下层对象
     * @throws ExceptionWithJsonPath jsonpath异常信息
     */
    private static Object seekOneStep(JsonPathErrorCollector localContext, Object jsonPlusFunc, Object path)
            throws ExceptionWithJsonPath {
        // Each step pushes its key or index onto the collector and nothing here pops it, so after
        // a seek the locator stack ends at the last step reached.
        if (path instanceof String) {
            localContext.pushLocator(path);
            if (jsonPlusFunc instanceof Map) {
                return ((Map<String, Object>) jsonPlusFunc).get(path);
            } else if (jsonPlusFunc instanceof Function) {
                throw new ExceptionWithJsonPath("can't coerce depends value during drafting stage, path is "
                        + localContext.getCurrentLoc());
            } else {
                throw new ExceptionWithJsonPath("data is not map, path is illegal, path is "
                        + localContext.getCurrentLoc());
            }
        } else if (path instanceof Integer) {
            localContext.pushLocator(path);
            if (jsonPlusFunc instanceof List) {
                return ListUtil.safeIndexArray((List<Object>) jsonPlusFunc, (Integer) path);
            } else if (jsonPlusFunc instanceof Function) {
                throw new ExceptionWithJsonPath("can't coerce depends value during drafting stage, path is "
                        + localContext.getCurrentLoc());
            } else {
                throw new ExceptionWithJsonPath("data is not list, path is illegal, path is "
                        + localContext.getCurrentLoc());
            }
        }
        // A step that is neither String nor Integer yields null, which ends seekFromRoot with a
        // null result.
        return null;
    }

    /**
     * @param termErr termErr 异常
     * @return 将异常定位信息加在前面的异常
     */
    static String fullMessage(ExceptionTermExecute termErr) {
        // Example: locator a.b and message circle calling give "function a.b has error : circle
        // calling".
        return String.format(Locale.ENGLISH, "function %s has error : %s", termErr.getLocator(), termErr.getMessage());
    }

    abstract int getHashCode();
}
