/*
 * Same shape as ActionGroup but holding ActionTpl entries; inherited equals and hashCode ignore
 * the alternative flag.
 */
package com.huawei.dsoe.ruleengine.rule;

import java.util.ArrayList;

public class ActionGroupTpl extends ArrayList<ActionTpl> {
    private static final long serialVersionUID = 8743354697213856869L;

    private boolean alternative;

    public boolean isAlternative() {
        return alternative;
    }

    public void setAlternative(boolean alternative) {
        this.alternative = alternative;
    }
}
