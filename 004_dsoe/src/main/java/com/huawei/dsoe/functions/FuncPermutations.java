/*
 * Implements permutations, which returns every ordered selection of size elements from items.
 * implCoerceValue checks size before items and returns false while either is still a Function. It
 * then hands the list to the recursive getPermutation, starting at step 0 and index 0.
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
   给定一个 list，计算 这个 list 中 r 个元素的 全排列。如 list = [1, 2, 3], r = 2，
   则全排列为 [[1, 2], [2, 1], [1, 3], [3, 1], [2, 3], [3, 2]]
   这里没有排除相同的 list，比如 [1, 1, 1]，r = 2, 则返回6个[1, 1]

   这里相当于是求从 items 中选择 size 个的所有排列
 */
public class FuncPermutations extends FunctionWithNamedParam {
    static final FunctionParamSchema[] PARAM_SCHEMA = {
        new FunctionParamSchema("items", List.class, true, true),
        new FunctionParamSchema("size", Integer.class, true, true)};

    @Override
    protected FunctionParamSchema[] getParamSchema() {
        return PARAM_SCHEMA;
    }

    /**
     * function name
     */
    public static final String NAME = "permutations";

    @Override
    public String getName() {
        return NAME;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
        throws ExceptionWithJsonPath, ScriptExecuteException {
        FuncExecutor.deepExecute(globalContext, localContext, mapArgs);
        Object objSize = mapArgs.get("size");
        if (objSize instanceof Function) {
            return false;
        }
        if (!(objSize instanceof Integer)) {
            throw new ExceptionWithJsonPath("permutations(items, size), size must be number");
        }
        Integer iSize = (Integer)objSize;
        // A size of zero or below gives an empty list, not a list holding one empty selection.
        // Because this check runs before items is read, a null items with size 0 still yields [].
        if (iSize <= 0) {
            value = new ArrayList<Object>();
            return true;
        }
        Object objItems = mapArgs.get("items");
        if (objItems == null) {
            value = null;
            return true;
        } else if (objItems instanceof Function) {
            return false;
        } else if (objItems instanceof List) {
            List<Object> lstItems = CastUtil.castList(objItems);
            value = getPermutation(lstItems, iSize, 0, 0);
            return true;
        }
        throw new ExceptionWithJsonPath("permutations(items, size), items must be list");

    }

    /**
     * Each level fixes one element. It picks an index start at or after low and gets the
     * permutations of the remaining elements, chosen only from after start. It then inserts
     * origin.get(start) at every position of each of them.
     */
    protected List<List<Object>> getPermutation(List<Object> origin, int maxStep, int step, int low) {
        //这个函数先不考虑 maxStep < 0 的情况
        List<List<Object>> ret = new ArrayList<>(origin.size());
        if (step >= maxStep) {
            ret.add(new ArrayList<Object>());
            return ret;
        }
        // 选出当前元素，再插入到后续子排列的每个位置
        for (int start = low; start <= origin.size() - maxStep + step; start++) {
            List<List<Object>> next = getPermutation(origin, maxStep, step + 1, start + 1);
            for (List<Object> ele : next) {
                // Trace for [1, 2, 3] with size 2: start 0 gets [[2], [3]] and yields [1,2],
                // [2,1], [1,3], [3,1]. Start 1 gets [[3]] and yields [2,3], [3,2], for six in all.
                for (int i = 0; i <= ele.size(); i++) {
                    List<Object> add = new ArrayList<>(ele);
                    add.add(i, origin.get(start));
                    ret.add(add);
                }
            }
        }
        return ret;
    }
}
