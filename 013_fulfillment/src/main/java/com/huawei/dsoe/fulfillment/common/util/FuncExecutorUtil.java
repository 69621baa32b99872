/*
 * Runs a JSON-plus-function expression through FuncExecutor.deepExecute, passing the one given
 * context in both context positions.
 */
package com.huawei.dsoe.fulfillment.common.util;

import com.huawei.dsoe.function.ExceptionTermExecute;
import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.util.ScriptExecuteException;

public final class FuncExecutorUtil {
    private FuncExecutorUtil() {

    }

    /**
     *
     * 深度执行跟踪
     *
     * @param globalContext 全局上下文
     * @param jsonPlusFunc 字符串表达式
     * @throws ExceptionTermExecute term执行异常
     * @throws ScriptExecuteException json加函数执行异常
     */
    public static void deepExecute(FuncExecuteContext globalContext, Object jsonPlusFunc)
        throws ExceptionTermExecute, ScriptExecuteException {
        // Term execution and script execution exceptions propagate unchanged to the caller.
        FuncExecutor.deepExecute(globalContext, globalContext, jsonPlusFunc);
    }
}
