/*
 * One state's definition, with its type and stage parsed from strings and setters that chain for
 * building.
 */
package com.huawei.dsoe.dsoemanagementservice.business.statemgr;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;

public class FsmState {

  private FsmStateTypeEnum type;

  private ProvisionStateEnum stage;

  public FsmState() {
  }

  /**
   * An unknown or null name makes fromName throw, and the type becomes NONE instead. For example,
   * "end" gives END, but "END" gives NONE because matching is case-sensitive.
   */
  public FsmState setType(String type) {
    try {
      this.type = FsmStateTypeEnum.fromName(type);
    } catch (ServiceException e) {
      this.type = FsmStateTypeEnum.NONE;
    }
    return this;
  }

  /**
   * The stage uses the same fallback, to ProvisionStateEnum.NONE.
   */
  public FsmState setStage(String stage) {
    try {
      this.stage = ProvisionStateEnum.fromName(stage);
    } catch (ServiceException e) {
      this.stage = ProvisionStateEnum.NONE;
    }
    return this;
  }

  public FsmStateTypeEnum getType() {
    return this.type;
  }

  public ProvisionStateEnum getStage() {
    return this.stage;
  }
}
