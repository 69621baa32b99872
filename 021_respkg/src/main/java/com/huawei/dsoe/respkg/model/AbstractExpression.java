/*
 * Base for expressions that carry an absolute locator for error reports and are evaluated against
 * an ExprExecuteContext. The boolean form is derived from the object result.
 */
package com.huawei.dsoe.respkg.model;

/**
 * 此类为抽象表达式类
 */
public abstract class AbstractExpression {
    private final String absLocator;

    public AbstractExpression(String absLocator) {
        this.absLocator = absLocator;
    }

    public String getAbsLocator() {
        return absLocator;
    }

    public abstract Object coerceObject(ExprExecuteContext context);

    public abstract String coerceString(ExprExecuteContext context, boolean required);

    /**
     * Only a Boolean, or a string reading "true" in any case after trimming, gives true. Null,
     * numbers and other objects give false: " TRUE " is true, but 1 is false.
     */
    public boolean coerceBoolean(ExprExecuteContext context) {
        Object ret = coerceObject(context);
        if (ret == null) {
            return false;
        }
        if (ret instanceof Boolean) {
            return (Boolean)ret;
        }
        if (ret instanceof String) {
            return Boolean.parseBoolean(((String)ret).trim());
        }
        return false;
    }
}
