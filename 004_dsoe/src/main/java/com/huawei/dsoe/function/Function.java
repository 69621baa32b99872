/*
 * Abstract base for a function term embedded in data, holding its computed value, its absolute
 * locator and an evaluation state. coerceValue drives a state machine around the subclass's
 * implCoerceValue. A first evaluation moves NO_VALUE through GETTING_VALUE to HAS_VALUE, a pending
 * result leads to WAIT_SECOND or WAIT_FULFILL, and a failure leads to HAS_ERROR. Re-entering while
 * GETTING_VALUE is reported as a circular call. Subclasses are created by cloning a prototype, set
 * up through init, and turned back into data through toJson.
 */
package com.huawei.dsoe.function;

import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

/**
 * \ingroup compiler
 *
 */

public abstract class Function implements Cloneable {

    /**
     * 状态码，只允许内部类使用
     */
    private enum CoerceState {
        /**
         * 无值
         */
        NO_VALUE,
        /**
         * 获取值状态
         */
        GETTING_VALUE,
        /**
         * 有值时
         */
        HAS_VALUE,
        /**
         * 等待第二次获取值
         */
        WAIT_SECOND,
        /**
         * Reached when a second-pass evaluation still yields no value; coerceValue then treats it
         * like HAS_VALUE and does not retry.
         */
        WAIT_FULFILL,
        /**
         * 出错
         */
        HAS_ERROR
    }

    protected Object value;
    private String absLocator;
    private CoerceState flag = CoerceState.NO_VALUE;

    public abstract String getName();

    protected void setValue(Object value) {
        this.value = value;
    }

    public boolean hasValue() {
        return flag == CoerceState.HAS_VALUE;
    }


    String getAbsLocator() {
        return this.absLocator;
    }

    void setAbsLocator(String locator) {
        this.absLocator = locator;
    }

    /**
     * coerce
     *
     * @param globalContext 全局变量
     * @param localContext  局部变量
     * @throws ExceptionTermExecute  异常
     * @throws ScriptExecuteException script异常
     */
    public final void coerceValue(FuncExecuteContext globalContext, Object localContext)
            throws ExceptionTermExecute, ScriptExecuteException {
        // Both settled states return without work.
        if (flag == CoerceState.HAS_VALUE || flag == CoerceState.WAIT_FULFILL) {
            // 已有值或等待补全，无需处理
        } else if (flag == CoerceState.GETTING_VALUE) {
            // Re-entry during evaluation means the function depends on itself; the state becomes
            // HAS_ERROR so later calls throw reported before.
            flag = CoerceState.HAS_ERROR;
            throw new ExceptionTermExecute(this.getAbsLocator(), "circle calling");
        } else if (flag == CoerceState.HAS_ERROR) {
            // An earlier failure is thrown again without re-evaluating.
            throw new ExceptionTermExecute(this.getAbsLocator(), "reported before");
            // 需要保证 第二次调用可以覆盖 NO_VALUE 和 WAIT_SECOND 状态
        } else if (flag == CoerceState.NO_VALUE || globalContext.isSecondPass()) {
            // Example: a first pass where implCoerceValue returns false leaves WAIT_SECOND, and a
            // second pass returning false again leaves WAIT_FULFILL.
            try {
                // Set before the call so that a recursive coerceValue on this instance is caught
                // as circle calling.
                flag = CoerceState.GETTING_VALUE;
                if (implCoerceValue(globalContext, localContext)) {
                    flag = CoerceState.HAS_VALUE;
                } else {
                    if (globalContext.isSecondPass()) {
                        flag = CoerceState.WAIT_FULFILL;
                    } else {
                        flag = CoerceState.WAIT_SECOND;
                    }
                }
            } catch (ExceptionWithJsonPath errPath) {
                flag = CoerceState.HAS_ERROR;
                // This function's locator is added to the path exception before conversion, so the
                // resulting term error carries it.
                errPath.addLocator(this.getAbsLocator());
                throw new ExceptionTermExecute(errPath.getLocator(), errPath.getMessage());
            } catch (ScriptExecuteException errScript) {
                flag = CoerceState.HAS_ERROR;
                throw errScript;
            }
        }
    }

    /**
     * Object.clone is shallow, so value and locator references are shared with the prototype until
     * they are reassigned.
     */
    @Override
    public Function clone() throws CloneNotSupportedException {
        return (Function) super.clone();
    }

    public abstract Function deepCopy() throws InstantiationException, IllegalAccessException;

    public abstract void init(Object rawFunc, FuncParser caller) throws ExceptionWithJsonPath;

    public abstract boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
            throws ExceptionWithJsonPath, ScriptExecuteException;

    public abstract Object toJson();

    abstract boolean visitParams(FunctionVisitor visitor);

    /**
     * 返回value字段
     *
     * @return value
     */
    public Object getValue() {
        return value;
    }
}
