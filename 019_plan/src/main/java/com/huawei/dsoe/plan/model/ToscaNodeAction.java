/*
 * Action chosen for a plan node; couldHide is true only for INIT and HOLD.
 */
package com.huawei.dsoe.plan.model;

public enum ToscaNodeAction {

    INIT,

    HOLD,

    CREATE,

    DELETE,

    UPDATE,

    BACKFILL;

    /**
     * 判断节点是否可隐藏
     *
     * @return true-可隐藏，反之
     */
    public boolean couldHide() {
        return this == INIT || this == HOLD;
    }

}
