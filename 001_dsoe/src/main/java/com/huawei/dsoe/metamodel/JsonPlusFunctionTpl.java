package com.huawei.dsoe.metamodel;

public interface JsonPlusFunctionTpl {
    /**
     *
     * @return true in case template is logical empty, ex, null or empty string
     */
    boolean isEmpty();

    /**
     * Returns Object, so callers must check the runtime type.
     */
    Object copy();
}
