/*
 * Finite-state-machine definition made of a state table, mapping each ProvisionStateEnum to its
 * FsmState, and a transition table, mapping a state to its outgoing FsmTransitions. Both maps
 * start empty, and the fluent setters replace them wholesale. The is*State checks look the state
 * up and compare its type.
 */
package com.huawei.dsoe.dsoemanagementservice.business.statemgr;

import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fsm {

  private Map<ProvisionStateEnum, FsmState> states = new HashMap<>();

  private Map<ProvisionStateEnum, List<FsmTransition>> transitions = new HashMap<>();

  public Fsm() {
  }

  public Fsm setStates(Map<ProvisionStateEnum, FsmState> states) {
    this.states = states;
    return this;
  }

  public Fsm setTransitions(
          Map<ProvisionStateEnum, List<FsmTransition>> transitions) {
    this.transitions = transitions;
    return this;
  }

  /**
   * A state missing from the map makes get return null, and the call then throws
   * NullPointerException. A state whose type fell back to NONE makes every one of these checks
   * false.
   */
  public boolean isEndState(ProvisionStateEnum currentState) {
    return this.states.get(currentState).getType().equals(FsmStateTypeEnum.END);
  }

  public boolean isBeginState(ProvisionStateEnum currentState) {
    return this.states.get(currentState).getType().equals(FsmStateTypeEnum.BEGIN);
  }

  public boolean isStageState(ProvisionStateEnum currentState) {
    return this.states.get(currentState).getType().equals(FsmStateTypeEnum.STAGE);
  }

  public boolean isFailedState(ProvisionStateEnum currentState) {
    return this.states.get(currentState).getType().equals(FsmStateTypeEnum.FAILED);
  }

  public boolean isOngoingState(ProvisionStateEnum currentState) {
    return this.states.get(currentState).getType().equals(FsmStateTypeEnum.ONGOING);
  }

  /**
   * Returns the map itself, so changes made by callers alter this machine.
   */
  public Map<ProvisionStateEnum, FsmState> getStates() {
    return states;
  }

  public Map<ProvisionStateEnum, List<FsmTransition>> getTransitions() {
    return transitions;
  }
}
