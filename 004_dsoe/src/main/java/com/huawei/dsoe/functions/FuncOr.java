/*
 * Implements or over listArgs: it stops at the first true value and keeps only unfinished items
 * for the next call.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionWithListParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.List;

/*
  依次执行 listArgs 的每个元素，遇到真值时返回 true，都不是真时返回 false。
  存在还未完成计算的元素时，保留这些元素作为新的参数列表，
  下次执行再依次判断
 */
public class FuncOr extends FunctionWithListParam {
    /**
     * 函数名
     */
    public static final String NAME = "or";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
        throws ExceptionWithJsonPath, ScriptExecuteException {
        List<Object> waitFulfill = new ArrayList<Object>();
        for (Object item : listArgs) {
            item = FuncExecutor.deepExecute(globalContext, localContext, item);
            if (FuncExecutor.containFunction(item)) {
                waitFulfill.add(item);
            } else if (FuncIfElse.testCondition(item)) {
                value = Boolean.TRUE;
                return true;
            }
        }
        if (waitFulfill.isEmpty()) {
            value = Boolean.FALSE;
            return true;
        } else {
            // Falsy items are dropped, and the executed form of the pending items replaces
            // listArgs, so a later call re-checks only those. Trace: [false, pending] leaves
            // listArgs as [pending].
            listArgs = waitFulfill;
            return false;
        }

    }
}
