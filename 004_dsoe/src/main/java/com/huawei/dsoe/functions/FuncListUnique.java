/*
 * Implements list_unique, which merges its arguments into one sorted list without duplicates.
 * After deepExecute, any Function left in listArgs makes the call return false. Each argument is
 * either a list, whose elements are read one level deep, or a single string or number; nulls are
 * skipped and other types raise ExceptionWithJsonPath. Numbers and strings are collected in
 * separate TreeSets.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionWithListParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FuncListUnique extends FunctionWithListParam {

    /**
     * 函数名
     */
    public static final String NAME = "list_unique";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
        throws ExceptionWithJsonPath, ScriptExecuteException {
        FuncExecutor.deepExecute(globalContext, localContext, listArgs);
        if (FuncExecutor.containFunction(listArgs)) {
            return false;
        }
        // TreeSet both removes duplicates and sorts; numbers of one type keep their natural order,
        // and numbers of different types are compared by their double values.
        Set<Number> setNumber = new TreeSet<>(FuncListUnique::compareNumbers);
        Set<String> setString = new TreeSet<>();
        // Trace: the arguments [3, "b", 1.5], "a" and 3 give [1.5, 3, "a", "b"]. The second 3 is a
        // duplicate and is dropped.
        for (Object eachList : listArgs) {
            if (eachList == null) {
                continue;
            }
            if (eachList instanceof List) {
                for (Object ele : (List<?>)eachList) {
                    if (ele == null) {
                        continue;
                    } else if (ele instanceof String) {
                        setString.add((String)ele);
                        continue;
                    } else if (ele instanceof Number) {
                        setNumber.add((Number)ele);
                        continue;
                    }
                    throw new ExceptionWithJsonPath(
                        "list_unique only support number or string, not support " + ele.toString());
                }
            } else {
                if (eachList instanceof String) {
                    setString.add((String)eachList);
                    continue;
                } else if (eachList instanceof Number) {
                    setNumber.add((Number)eachList);
                    continue;
                }
                throw new ExceptionWithJsonPath(
                    "list_unique only support number or string, not support " + eachList.toString());
            }
        }
        // Numbers always come before strings, whatever the input order, because the two sets are
        // appended in that order.
        List<Object> result = new ArrayList<Object>();
        result.addAll(setNumber);
        result.addAll(setString);
        value = result;
        return true;

    }

    /**
     * Numbers of the same class use their own compareTo. Mixed classes compare by doubleValue, so
     * Integer 1 and Long 1 count as equal and the set keeps only the one added first.
     */
    private static int compareNumbers(Number a, Number b) {
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            @SuppressWarnings("unchecked")
            Comparable<Object> ca = (Comparable<Object>) a;
            return ca.compareTo(b);
        }
        return Double.compare(a.doubleValue(), b.doubleValue());
    }
}
