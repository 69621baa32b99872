/*
 * A single dry-run level, DSOE, whose string value is its own name.
 */
package com.huawei.dsoe.fulfillment.common.enums;

public enum DryrunLevelEnum {
  /** Dsoe */
  DSOE("DSOE");

  private final String value;

  DryrunLevelEnum(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
