/*
 * Turns a list of adjacency records into a flat list of two-element edges. implCoerceValue
 * evaluates all arguments and suspends while any function remains. It then compiles targetPath
 * once and applies it to each record. Each edge's source is the record itself, or the value at
 * nodePath inside it when nodePath is given, and every target found adds one edge [source,
 * target]. A null graph gives null, while an empty graph gives an empty list.
 */
package com.huawei.dsoe.functions;

import com.huawei.baize.resource.jpath.JPathConfig;
import com.huawei.baize.resource.jpath.JPathHelper;
import com.huawei.baize.resource.jpath.JPathOption;
import com.huawei.baize.resource.jpath.PathContext;
import com.huawei.baize.resource.jpath.exception.BaizeInvalidPathException;
import com.huawei.baize.resource.jpath.exception.BaizePathNotFoundException;
import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * the adjacent information of nodes, convert to edges
 * such as convert
 * [
 *   {"node": 5, "children": [6,7,8]},
 *   {"node": 6, "children": [9, 10]},
 *   {"node": 7, "children": []},
 *    ...
 * ]
 * to [[5,6], [5,7], [5,8], [6,9], [6,10], ...]
 */
public class FuncAdj2Edge extends FunctionWithNamedParam {
    /** adjacent 2 edge */
    public static final String NAME = "graph_adj2edge";

    private static final FunctionParamSchema[] PARAM_SCHEMA = new FunctionParamSchema[] {
            new FunctionParamSchema("graph", Object.class, true, true),
            new FunctionParamSchema("nodePath", String.class, false, false),
            new FunctionParamSchema("targetPath", String.class, true, false)
    };

    /**
     * Used only for reading targets; nodePath lookups go through FuncExecutor instead.
     */
    private static final JPathConfig JSON_PATH_CFG = JPathConfig.builder()
            // 不存在的target路径， 返回null
            .jPathOptions(JPathOption.DEFAULT_PATH_LEAF_TO_NULL)
            // 跳过路径匹配中不可预期的异常
            .jPathOptions(JPathOption.SUPPRESS_EXCEPTIONS)
            .build();

    private static final int TOADD_INITIAL_CAPACITY = 2;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected FunctionParamSchema[] getParamSchema() {
        return PARAM_SCHEMA;
    }

    /**
     * convert the adjacent list to edges
     *
     * @param globalContext global context
     * @param localContext local context
     * @return status
     * @throws ExceptionWithJsonPath script exception
     * @throws ScriptExecuteException executor exception
     */
    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext) throws ExceptionWithJsonPath,
            ScriptExecuteException {
        FuncExecutor.deepExecute(globalContext, localContext, mapArgs);
        // Returning false leaves value unset, so the call can be evaluated again once nested
        // functions resolve.
        if (FuncExecutor.containFunction(mapArgs)) {
            return false;
        }
        Object graphData = mapArgs.get("graph");
        if (graphData == null) {
            value = null;
            return true;
        }
        // Anything but a List, such as a single map record, is rejected rather than wrapped.
        if (!(graphData instanceof List)) {
            throw new ExceptionWithJsonPath("parameter graph should evaluated to List");
        }
        String targetPath = (String) mapArgs.get("targetPath");
        PathContext targetJsonPath = null;
        try {
            // Compiled once, outside the loop, so a bad path fails before any record is read.
            targetJsonPath = JPathHelper.compile(targetPath);
        } catch (BaizeInvalidPathException eval) {
            throw new ExceptionWithJsonPath(eval, "parameter targetPath invalid, " + eval.getMessage());
        }
        List<Object> ret = new ArrayList<>();
        List<Object> list = CastUtil.castList(graphData);
        try {
            String nodePath = (String) mapArgs.get("nodePath");
            // Example: with nodePath selecting node and targetPath selecting children, {node: 5,
            // children: [6, 7]} adds [5, 6] and [5, 7], and a record with an empty children list
            // adds nothing.
            for (Object item : list) {
                Object source = nodePath == null ? item :
                    FuncExecutor.getIntoDictWithoutFunc(item, nodePath); // 图的出入度中不应该包含函数
                // Under JSON_PATH_CFG a missing target reads as null, and a null target adds no
                // edge, so records without targets are skipped without error.
                Object targets = targetJsonPath.read(item, JSON_PATH_CFG);
                if (targets instanceof List) {
                    for (Object target : (List<Object>) targets) {
                        // A fresh list for each edge, so edges never share storage.
                        List<Object> toAdd = new ArrayList<Object>(TOADD_INITIAL_CAPACITY);
                        toAdd.add(source);
                        toAdd.add(target);
                        ret.add(toAdd);
                    }
                } else if (targets != null) {
                    List<Object> toAdd = new ArrayList<Object>(TOADD_INITIAL_CAPACITY);
                    toAdd.add(source);
                    toAdd.add(targets);
                    ret.add(toAdd);
                }
            }
        } catch (BaizePathNotFoundException eval) {
            throw new ExceptionWithJsonPath(eval, "targetPath not match to data, " + eval.getMessage());
        }
        value = ret;
        return true;
    }
}
