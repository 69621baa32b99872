/*
 * Turns raw parsed JSON into a tree in which function calls are replaced by Function objects. A
 * map with exactly one entry whose key names a registered prototype becomes a clone of that
 * prototype. The clone is initialised from the entry's value, with this parser passed back so the
 * function can parse its own arguments. Every other map or list is rebuilt recursively, with each
 * key or index pushed onto the shared JsonPathErrorCollector while it is processed, so errors and
 * function locators name their position. Errors are reported to the collector and leave null in
 * the output rather than stopping the parse.
 */
package com.huawei.dsoe.function;

import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 函数解析类
 *
 */
public class FuncParser {
    /**
     * Function name to prototype; the caller's map is kept by reference, so later changes to it
     * are seen here.
     */
    private final Map<String, Function> funcPrototypes;
    private JsonPathErrorCollector context;
    /**
     * Model and file loaders are set after construction and only stored here for functions to
     * fetch through the getters.
     */
    private MetaModelLoader modelLoader;
    private PackageFileLoader fileLoader;

    /**
     * @param funcSet 存放所有function对象的map
     * @param context 存放异常信息的collector
     */
    public FuncParser(final Map<String, Function> funcSet, JsonPathErrorCollector context) {
        this.funcPrototypes = funcSet;
        this.context = context;
    }

    /**
     * @return 异常信息
     */
    public Map<String, String> getErrors() {
        return this.context.getErrors();
    }

    /**
     * @param rawFunc   初始未处理func
     * @param loc       位置
     * @return 带过滤的对象
     */
    public Object deepParse(Object rawFunc, String loc) {
        // The locator is pushed before and popped after, so the collector stack is the same on
        // return as on entry.
        this.context.pushLocator(loc);
        Object res = deepParse(rawFunc);
        this.context.popLocator();
        return res;
    }

    /**
     * @param rawFunc   initial func
     * @param loc       位置
     * @return 带过滤的对象
     */
    public Object deepParse(Object rawFunc, int loc) {
        this.context.pushLocator(loc);
        Object res = deepParse(rawFunc);
        this.context.popLocator();
        return res;
    }

    /**
     * @param rawFunc  initial func
     * @return 带过滤的对象
     */
    public Object deepParse(Object rawFunc) {
        if (rawFunc instanceof Map) {
            Map<?, ?> oldMap = (Map<?, ?>) rawFunc;
            // Only a single-key map can be a function call; a map such as {name: args, other: 1}
            // is treated as plain data even if name is registered.
            if (oldMap.size() == 1) {
                for (Map.Entry<?, ?> entry : oldMap.entrySet()) {
                    // A key that is not a registered function name falls through to the plain map
                    // copy below.
                    Function prototype = funcPrototypes.get(entry.getKey());
                    if (prototype != null) {
                        try {
                            this.context.pushLocator((String) entry.getKey());
                            // Each call site gets its own clone, so setAbsLocator and init act on
                            // the copy rather than on the registered prototype.
                            Function newFunc = prototype.clone();
                            // The function's key is already on the locator stack, so the stored
                            // locator ends with the function name itself.
                            newFunc.setAbsLocator(this.context.getCurrentLoc());
                            // init receives this parser, letting the function parse nested
                            // arguments through deepParse under the same locator stack.
                            newFunc.init(entry.getValue(), this);
                            this.context.popLocator();
                            return newFunc;
                        } catch (ExceptionWithJsonPath err1) {
                            // The error is recorded with the locator carried by the exception, and
                            // the function is replaced by null; sibling entries are still parsed.
                            this.context.reportError(err1.getLocator(), err1.getMessage());
                            this.context.popLocator();
                            return null;
                        } catch (CloneNotSupportedException err2) {
                            this.context.reportError(null, err2.getMessage());
                            this.context.popLocator();
                            return null;
                        }
                    }
                }
            }
            Map<String, Object> newMap = new HashMap<>(oldMap.size());
            for (Map.Entry<?, ?> entry : oldMap.entrySet()) {
                // Keys must be Strings; any other key type fails this cast with
                // ClassCastException.
                String key = (String) entry.getKey();
                this.context.pushLocator(entry.getKey().toString());
                newMap.put(key, deepParse(entry.getValue()));
                this.context.popLocator();
            }
            return newMap;
        }
        if (rawFunc instanceof List) {
            List<?> oldList = (List<?>) rawFunc;
            List<Object> newList = new ArrayList<>(oldList.size());
            int idx = 0;
            for (Object item : oldList) {
                // List items are located by their zero-based position.
                this.context.pushLocator(idx++);
                newList.add(deepParse(item));
                this.context.popLocator();
            }
            return newList;
        }
        // Scalars and null pass through unchanged.
        return rawFunc;
    }

    /**
     * @param rawFunc initial func
     * @return 异常处理后map
     */
    public Map<String, Object> mapDeepParse(Map<?, ?> rawFunc) {
        // Unlike deepParse, the top-level map itself is never turned into a function, even if it
        // has a single registered key; only its values are parsed.
        Map<String, Object> newMap = new HashMap<>(rawFunc.size());
        for (Map.Entry<?, ?> entry : rawFunc.entrySet()) {
            String key = (String) entry.getKey();
            this.context.pushLocator(key);
            newMap.put(key, deepParse(entry.getValue()));
            this.context.popLocator();
        }
        return newMap;
    }

    /**
     * @param rawFunc initial func
     * @return 异常处理后list
     */
    public List<Object> listDeepParse(List<?> rawFunc) {
        List<Object> newList = new ArrayList<>(rawFunc.size());
        int idx = 0;
        for (Object item : rawFunc) {
            this.context.pushLocator(idx++);
            newList.add(deepParse(item));
            this.context.popLocator();
        }
        return newList;
    }

    /**
     * @return 异常处理控制器
     */
    public JsonPathErrorCollector getContext() {
        return context;
    }

    /**
     * @return modelLoader查询器
     */
    public MetaModelLoader getModelLoader() {
        return modelLoader;
    }

    /**
     * @param modelLoader modelLoader查询器
     */
    public void setModelLoader(MetaModelLoader modelLoader) {
        this.modelLoader = modelLoader;
    }

    /**
     * @return fileLoader查询器
     */
    public PackageFileLoader getFileLoader() {
        return fileLoader;
    }

    /**
     * @param fileLoader fileLoader查询器
     */
    public void setFileLoader(PackageFileLoader fileLoader) {
        this.fileLoader = fileLoader;
    }
}
