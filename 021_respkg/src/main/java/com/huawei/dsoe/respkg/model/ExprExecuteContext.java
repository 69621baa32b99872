/*
 * Holds the named parameters that expressions read, plus failure state. A run counts as failed
 * when a response exception is set or any error has been collected, and isSuccess is always the
 * exact negation of isFailed.
 */
package com.huawei.dsoe.respkg.model;

import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.Map;

import javax.validation.constraints.NotNull;

/**
 * 表達式執行上下文
 */
public class ExprExecuteContext extends JsonPathErrorCollector {
    /**
     * The caller's map is kept and written through by addParameters, so the caller sees every
     * change. Which keys and values it accepts, such as nulls, depends on the map type supplied.
     */
    private final Map<String, Object> parameters;

    private Exception rspException;

    public ExprExecuteContext(@NotNull Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    public void addParameters(String name, Object value) {
        parameters.put(name, value);
    }

    /**
     * 判斷是否执行成功
     * @return true：执行成功， false：执行失败
     */
    public boolean isSuccess() {
        return rspException == null && getErrors() == null;
    }

    /**
     * 判斷是否执行失败
     * @return true：执行失败， false：执行成功
     */
    public boolean isFailed() {
        return rspException != null || getErrors() != null;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public Exception getRspException() {
        return rspException;
    }

    /**
     * A non-null exception makes isFailed true even when no errors were collected. Setting null
     * clears only this part of the failure state.
     */
    public void setRspException(Exception rspException) {
        this.rspException = rspException;
    }
}
