/*
 * Checked exception that wraps a cause together with a function name supplied by the caller.
 */
package com.huawei.dsoe.util;

public class ScriptExecuteException extends Exception {
    private static final long serialVersionUID = 3232787374022490089L;

    private final String funcName;

    public ScriptExecuteException(String funcName, Throwable cause) {
        super(cause);
        this.funcName = funcName;
    }

    public String getFuncName() {
        return funcName;
    }
}
