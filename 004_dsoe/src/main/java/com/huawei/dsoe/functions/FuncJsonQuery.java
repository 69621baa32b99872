/*
 * Implements json_query, which reads a JSON path expression against a data argument and shapes the
 * result by an optional flag. A path given as a literal string is compiled once in init and shared
 * with copies. A path produced by another function is compiled on each evaluation once it is
 * resolved. implCoerceValue resolves all arguments and defers while any remain unresolved. It then
 * reads with missing paths giving null and passes the result to processByTag.
 */
package com.huawei.dsoe.functions;

import com.huawei.baize.resource.jpath.JPathHelper;
import com.huawei.baize.resource.jpath.PathContext;
import com.huawei.baize.resource.jpath.exception.BaizeInvalidPathException;
import com.huawei.dsoe.function.FuncCopy;
import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FuncParser;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.function.common.JsonPathUtil;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FuncJsonQuery extends FunctionWithNamedParam {
    public static final String NAME = "json_query";

    static final FunctionParamSchema[] PARAM_SCHEMA = {
            new FunctionParamSchema("data", Object.class, true, true),
            new FunctionParamSchema("path", String.class, true, true),
            new FunctionParamSchema("flag", String.class, false, false)};
    /**
     * Null when the path was not a literal string at init, which makes implCoerceValue compile the
     * resolved path itself.
     */
    private PathContext compiledJsonPath;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected FunctionParamSchema[] getParamSchema() {
        return PARAM_SCHEMA;
    }

    @Override
    public void init(Object args, FuncParser parser) throws ExceptionWithJsonPath {
        super.init(args, parser);
        Object path = mapArgs.get("path");
        if (path instanceof String) {
            try {
                compiledJsonPath = JPathHelper.compile((String) path);
            } catch (BaizeInvalidPathException e) {
                throw new ExceptionWithJsonPath(e, "json path wrong " + e.getMessage());
            }
        }
    }

    @Override
    public Function deepCopy() throws InstantiationException, IllegalAccessException {
        FuncJsonQuery res = (FuncJsonQuery) this.getClass().newInstance();
        // Arguments are deep copied, while the compiled path, which is only assigned in init, is
        // shared.
        res.mapArgs = FuncCopy.mapDeepCopy(this.mapArgs);
        res.compiledJsonPath = this.compiledJsonPath;
        return res;
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
            throws ExceptionWithJsonPath, ScriptExecuteException {
        FuncExecutor.deepExecute(globalContext, localContext, mapArgs);
        if (FuncExecutor.containFunction(mapArgs)) {
            return false;
        }
        Object objData = mapArgs.get("data");
        final PathContext jsonPath;
        // Null data gives a null result without evaluating the path.
        if (objData == null) {
            value = null;
            return true;
        }
        if (compiledJsonPath != null) {
            jsonPath = compiledJsonPath;
        } else {
            Object objPath = mapArgs.get("path");
            if (!(objPath instanceof String)) {
                throw new ExceptionWithJsonPath("json_query(data, path, flag), path must be string");
            }
            try {
                jsonPath = JPathHelper.compile((String) objPath);
            } catch (BaizeInvalidPathException e) {
                throw new ExceptionWithJsonPath(e, "json path wrong " + e.getMessage());
            }
        }
        final Object result;
        try {
            // NOT_EXIST_AS_NULL makes a path that finds nothing give null instead of failing; an
            // invalid-path exception here is reported as a mismatch between the path and the shape
            // of the data.
            result = jsonPath.read(objData, JsonPathUtil.NOT_EXIST_AS_NULL);
        } catch (BaizeInvalidPathException errorPath) {
            throw new ExceptionWithJsonPath("json path not match to data, "
                    + "expected to find an object but found array, or expected to find an array but found object.");
        }
        processByTag(result);
        return true;
    }

    /**
     * Only a List result is shaped by the flag; any other result is returned as is. single returns
     * the one element, or null when the list is empty, and rejects more than one; unique drops
     * repeats; any other flag, or none, returns the whole list.
     */
    private void processByTag(Object result) throws ExceptionWithJsonPath {
        Object flag = mapArgs.get("flag");
        if (!(result instanceof List)) {
            value = result;
        } else if ("single".equals(flag)) {
            List<Object> lstResult = CastUtil.castList(result);
            if (lstResult.size() > 1) {
                throw new ExceptionWithJsonPath("the single flag is set, but there are more then one result");
            }
            if (lstResult.isEmpty()) {
                value = null;
            } else {
                value = lstResult.get(0);
            }
        } else if ("unique".equals(flag)) {
            List<Object> lstResult = CastUtil.castList(result);
            List<Object> after = new ArrayList<Object>(lstResult.size());
            // The set only records which elements were seen, while after keeps first occurrences
            // in order, so [1, 2, 1, 3] becomes [1, 2, 3]. Equality follows equals and hashCode.
            Set<Object> set = new HashSet<Object>();
            for (Object obj : lstResult) {
                if (!set.contains(obj)) {
                    after.add(obj);
                }
                set.add(obj);
            }
            value = after;
        } else { // all
            value = result;
        }
    }
}
