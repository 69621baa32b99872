/*
 * Implements product, the Cartesian product of the lists left and right, returned as a list of
 * two-element lists. After deepExecute on mapArgs, a null on either side gives null. A Function on
 * either side returns false when the other side is a list or a Function. Any other type raises
 * ExceptionWithJsonPath naming the side at fault.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.List;

/*
  给定两个 list，求其全组合
 */
public class FuncProduct extends FunctionWithNamedParam {
    static final FunctionParamSchema[] PARAM_SCHEMA = {
            new FunctionParamSchema("left", List.class, true, true),
            new FunctionParamSchema("right", List.class, true, true) };

    /**
     * Each result entry holds exactly one left element and one right element.
     */
    private static final int INITIAL_CAPACITY = 2;

    /**
     * function name
     */
    public static final String NAME = "product";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected FunctionParamSchema[] getParamSchema() {
        return PARAM_SCHEMA;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
            throws ExceptionWithJsonPath, ScriptExecuteException {
        FuncExecutor.deepExecute(globalContext, localContext, mapArgs);
        Object objLeft = mapArgs.get("left");
        Object objRight = mapArgs.get("right");
        if (objLeft == null || objRight == null) {
            value = null;
            return true;
        } else if (objLeft instanceof List) {
            if (objRight instanceof List) {
                List<Object> firstList = CastUtil.castList(objLeft);
                List<Object> secondList = CastUtil.castList(objRight);
                List<List<Object>> ret = new ArrayList<>(firstList.size() * secondList.size());
                // Results are in left-major order: [1, 2] and ["a", "b"] give [[1,"a"], [1,"b"],
                // [2,"a"], [2,"b"]]. An empty list on either side gives [].
                for (Object entryOne : firstList) {
                    for (Object entryTwo : secondList) {
                        List<Object> toAdd = new ArrayList<>(INITIAL_CAPACITY);
                        toAdd.add(entryOne);
                        toAdd.add(entryTwo);
                        ret.add(toAdd);
                    }
                }
                value = ret;
                return true;
            } else if (objRight instanceof Function) {
                return false;
            }
        } else if (objLeft instanceof Function) {
            if (objRight instanceof Function || objRight instanceof List) {
                return false;
            }
        } else {
            throw new ExceptionWithJsonPath("product(left, right), left should be list");
        }
        // This line is reached when right is neither null, a list nor a Function, whether left is
        // a list or still a Function.
        throw new ExceptionWithJsonPath("product(left, right), right should be list");

    }

}
