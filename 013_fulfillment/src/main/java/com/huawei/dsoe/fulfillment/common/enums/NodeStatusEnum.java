/*
 * Node lifecycle states for create, update, delete, synchronize and rollback, each carrying a
 * display string, with getters that map a TaskStatus plus an exception flag to a state. Every
 * getter checks in the same order. FINISH yields the done state, or the failed state when
 * excepFlag is set. STOP yields failed, and EXECUTING yields the in-progress state. Anything else,
 * null included, yields the waiting state.
 */
package com.huawei.dsoe.fulfillment.common.enums;

import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;

public enum NodeStatusEnum {

  /** Create status. */
  WAITING_TO_BE_CREATED("WaitingToBeCreated"),
  /**
   * CREATE_PENDING is the only pending state among the five groups.
   */
  CREATE_PENDING("CreatePending"),
  CREATING("Creating"),
  CREATE_FAILED("CreateFailed"),
  CREATED("Created"),

  /** Update status. */
  WAITING_TO_BE_UPDATED("WaitingToBeUpdated"),
  UPDATING("Updating"),
  UPDATE_FAILED("UpdateFailed"),
  UPDATED("Updated"),

  /** Delete status. */
  WAITING_TO_BE_DELETED("WaitingToBeDeleted"),
  DELETING("Deleting"),
  DELETE_FAILED("DeleteFailed"),
  DELETED("Deleted"),

  /** Sync status. */
  WAITING_TO_BE_SYNCHRONIZED("WaitingToBeSynchronized"),
  SYNCHRONIZING("Synchronizing"),
  SYNCHRONIZE_FAILED("SynchronizeFailed"),
  SYNCHRONIZED("Synchronized"),

  /** Rollback status. */
  WAITING_TO_BE_ROLLBACKED("WaitingToBeRollbacked"),
  ROLLBACKING("Rollbacking"),
  ROLLBACK_FAILED("RollbackFailed"),
  ROLLBACKED("Rollbacked");

  private final String value;

  /**
   * Only this getter maps PEND, to CREATE_PENDING; the other getters send PEND to their waiting
   * state. excepFlag matters only with FINISH, and STOP fails even when it is false.
   */
  public static NodeStatusEnum getCreateAndRepairStatus(TaskStatus status, boolean excepFlag) {
    if (TaskStatus.FINISH.equals(status)) {
      if (excepFlag) {
        return CREATE_FAILED;
      }
      return CREATED;
    }
    if (TaskStatus.STOP.equals(status)) {
      return CREATE_FAILED;
    }
    if (TaskStatus.EXECUTING.equals(status)) {
      return CREATING;
    }
    if (TaskStatus.PEND.equals(status)) {
      return CREATE_PENDING;
    }
    return WAITING_TO_BE_CREATED;
  }

  /**
   * Example: getUpdateStatus(FINISH, true) returns UPDATE_FAILED, while getUpdateStatus(PEND,
   * false) returns WAITING_TO_BE_UPDATED.
   */
  public static NodeStatusEnum getUpdateStatus(TaskStatus status, boolean excepFlag) {
    if (TaskStatus.FINISH.equals(status)) {
      if (excepFlag) {
        return UPDATE_FAILED;
      }
      return UPDATED;
    }
    if (TaskStatus.STOP.equals(status)) {
      return UPDATE_FAILED;
    }
    if (TaskStatus.EXECUTING.equals(status)) {
      return UPDATING;
    }
    return WAITING_TO_BE_UPDATED;
  }

  public static NodeStatusEnum getDeleteStatus(TaskStatus status, boolean excepFlag) {
    if (TaskStatus.FINISH.equals(status)) {
      if (excepFlag) {
        return DELETE_FAILED;
      }
      return DELETED;
    }
    if (TaskStatus.STOP.equals(status)) {
      return DELETE_FAILED;
    }
    if (TaskStatus.EXECUTING.equals(status)) {
      return DELETING;
    }
    return WAITING_TO_BE_DELETED;
  }

  public static NodeStatusEnum getSyncStatus(TaskStatus status, boolean excepFlag) {
    if (TaskStatus.FINISH.equals(status)) {
      if (excepFlag) {
        return SYNCHRONIZE_FAILED;
      }
      return SYNCHRONIZED;
    }
    if (TaskStatus.STOP.equals(status)) {
      return SYNCHRONIZE_FAILED;
    }
    if (TaskStatus.EXECUTING.equals(status)) {
      return SYNCHRONIZING;
    }
    return WAITING_TO_BE_SYNCHRONIZED;
  }

  /**
   * The rollback values are spelled "Rollbacked" and "Rollbacking", so compare against getValue
   * rather than a retyped literal.
   */
  public static NodeStatusEnum getRollbackStatus(TaskStatus status, boolean excepFlag) {
    if (TaskStatus.FINISH.equals(status)) {
      if (excepFlag) {
        return ROLLBACK_FAILED;
      }
      return ROLLBACKED;
    }
    if (TaskStatus.STOP.equals(status)) {
      return ROLLBACK_FAILED;
    }
    if (TaskStatus.EXECUTING.equals(status)) {
      return ROLLBACKING;
    }
    return WAITING_TO_BE_ROLLBACKED;
  }

  NodeStatusEnum(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
