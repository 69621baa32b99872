/*
 * A list of Action items plus an alternative flag; equals and hashCode inherited from ArrayList
 * ignore that flag.
 */
package com.huawei.dsoe.ruleengine.rule;

import java.util.ArrayList;

public class ActionGroup extends ArrayList<Action> {
    private static final long serialVersionUID = 8743354697213856869L;

    private boolean alternative;

    public boolean isAlternative() {
        return alternative;
    }

    public void setAlternative(boolean alternative) {
        this.alternative = alternative;
    }
}
