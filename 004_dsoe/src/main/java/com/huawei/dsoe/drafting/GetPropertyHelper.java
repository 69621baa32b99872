/*
 * Resolves a path against a drafting node's own data, with this precedence: the primary key, then
 * all input properties for "ALL", then the data provider, then the input properties.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.dsoe.util.SimplePathCompiler;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.List;

/**
 * Helper for reading properties of a father node.
 */
public final class GetPropertyHelper {
    private GetPropertyHelper() {}

    static Object getFatherProperty(final DrafterNode target, String path)
        throws ExceptionWithJsonPath, ScriptExecuteException {
        // A null or empty path yields null rather than an error.
        if (path == null || path.isEmpty())
            return null;
        // A null primary key falls through, so "primary_key" is then looked up like any other
        // path.
        if ("primary_key".equals(path) && target.getPrimaryKey() != null)
            return target.getPrimaryKey();
        JsonPathErrorCollector collector = new JsonPathErrorCollector();
        List<Object> paths = new SimplePathCompiler().compile(path);
        if ("ALL".equals(path)) return target.getInputProperties();
        // Only the first compiled segment is checked, so a data-provider key shadows an input
        // property of the same name.
        if (target.getDataProvider() != null && target.getDataProvider()
            .containsKey(paths.get(0))) {
            collector.pushLocator("data_provider");
            return FuncExecutor.seekFromRoot(target, collector, target.getDataProvider(), paths);
        }
        collector.pushLocator("properties");
        return FuncExecutor.getIntoDictWithoutFunc(target.getInputProperties(), paths);
    }

}
