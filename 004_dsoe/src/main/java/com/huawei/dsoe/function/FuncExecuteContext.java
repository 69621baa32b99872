/*
 * Base execution context passed to Function.coerceValue, extending the JSON-path error collector
 * with a stack of variable maps and a set of lookup hooks. pushVariables and popVariables are
 * meant to be paired around a scope, with topVariables reading the innermost map. In this base
 * class isSecondPass is false and every property and attribute lookup returns null; subclasses
 * override them to supply real data.
 */
package com.huawei.dsoe.function;

import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.Map;
import java.util.Stack;

/**
 * \ingroup compiler
 *
 */

public class FuncExecuteContext extends JsonPathErrorCollector {

    /**
     * Created lazily on the first push; while it is null, top and pop behave as on an empty stack.
     */
    private Stack<Map<?, ?>> variablesStack;

    /**
     * @return 是否为二次调用
     */
    public boolean isSecondPass() {
        // Function.coerceValue uses this to choose between WAIT_SECOND and WAIT_FULFILL for a
        // function that yields no value, and to allow re-evaluation of waiting functions.
        return false;
    }

    /**
     * @param nameValue  Map
     */
    public void pushVariables(Map<?, ?> nameValue) {
        if (variablesStack == null) {
            variablesStack = new Stack<>();
        }
        variablesStack.push(nameValue);
    }

    /**
     * @return 栈不为空返回栈头 Map
     */
    public Map<?, ?> topVariables() {
        // Returns null when nothing was pushed, so callers must handle a missing scope.
        if (variablesStack != null && !variablesStack.isEmpty()) {
            return variablesStack.peek();
        }
        return null;
    }

    /**
     * 弹出栈顶
     */
    public void popVariables() {
        // Popping an empty stack is ignored rather than throwing EmptyStackException.
        if (variablesStack != null && !variablesStack.isEmpty()) {
            variablesStack.pop();
        }
    }

    /**
     * 由子类实现
     *
     * @param nickname 别名
     * @param path     路径
     * @return 结果
     * @throws ExceptionWithJsonPath jsonpath异常
     * @throws ScriptExecuteException script异常
     */
    public Object getAllProperty(String nickname, String path)
            throws ExceptionWithJsonPath, ScriptExecuteException {
        return null;
    }

    public Object getProperty(String nickname, String path)
            throws ExceptionWithJsonPath, ScriptExecuteException {
        return null;
    }

    public Object getProperty(String nickname, Object primaryKey, String path)
            throws ExceptionWithJsonPath, ScriptExecuteException {
        return null;
    }

    public Object getOldProperty() {
        return null;
    }

    public Object getAllAttribute(String nickname, String path)
            throws ExceptionWithJsonPath {
        return null;
    }

    public Object getAttribute(String nickname, String path)
            throws ExceptionWithJsonPath {
        return null;
    }

    public Object getAttribute(String nickname, Object primaryKey, String path)
            throws ExceptionWithJsonPath {
        return null;
    }
}
