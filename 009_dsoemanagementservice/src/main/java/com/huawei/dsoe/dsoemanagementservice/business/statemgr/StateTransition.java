/*
 * Result of the state search in StateMgr: the FSM transition to take and whether a path to the
 * target was found; StateMgr overwrites the transition with the first hop as the recursion
 * unwinds.
 */
package com.huawei.dsoe.dsoemanagementservice.business.statemgr;

public class StateTransition {
    private FsmTransition fsmTransition;

    private boolean find;

    private boolean stateChangeFinish;

    public StateTransition() {
        this.fsmTransition = null;
        this.find = false;
        this.stateChangeFinish = false;
    }

    /**
     * Leaves stateChangeFinish at its default of false.
     */
    public StateTransition(FsmTransition fsmTransition, boolean isFind) {
        this.fsmTransition = fsmTransition;
        find = isFind;
    }

    public FsmTransition getFsmTransition() {
        return fsmTransition;
    }

    public boolean isFind() {
        return find;
    }

    public boolean isStateChangeFinish() {
        return stateChangeFinish;
    }

    public void setFsmTransition(FsmTransition fsmTransition) {
        this.fsmTransition = fsmTransition;
    }

    public void setFind(boolean find) {
        this.find = find;
    }

    public void setStateChangeFinish(boolean stateChangeFinish) {
        this.stateChangeFinish = stateChangeFinish;
    }
}
