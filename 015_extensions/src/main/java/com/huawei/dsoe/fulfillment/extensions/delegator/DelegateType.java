/*
 * Three kinds, each tagging a task delegation record's type.
 */
package com.huawei.dsoe.fulfillment.extensions.delegator;

public enum DelegateType {
    /**
     * 依赖委派，If
     */
    INCLUDE,

    /**
     * 继承委派，Extends
     */
    ON_PARENT,

    /**
     * 组内委派,Group
     */
    GROUP
}
