/*
 * One outgoing edge of the machine, holding the state it leads to and an operation string, built
 * with setters that chain.
 */
package com.huawei.dsoe.dsoemanagementservice.business.statemgr;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;

public class FsmTransition {

   private ProvisionStateEnum nextState;

   private String operation;

    public FsmTransition() {
    }

    /**
     * A name that fromName rejects makes the target ProvisionStateEnum.NONE rather than an
     * exception.
     */
    public FsmTransition setNextState(String nextState) {
        try {
            this.nextState = ProvisionStateEnum.fromName(nextState);
        } catch (ServiceException e) {
            this.nextState = ProvisionStateEnum.NONE;
        }
        return this;
    }

    /**
     * Stored as given, without validation.
     */
    public FsmTransition setOperation(String operation) {
        this.operation = operation;
        return this;
    }

    public ProvisionStateEnum getNextState() {
        return nextState;
    }

    public String getOperation() {
        return operation;
    }
}
