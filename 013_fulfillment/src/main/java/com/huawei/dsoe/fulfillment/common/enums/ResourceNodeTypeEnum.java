/*
 * A single resource node type whose value uses a hyphen, "resource-allocate", while
 * NodeMetaConstant.RESOURCE_ALLOCATE uses an underscore.
 */
package com.huawei.dsoe.fulfillment.common.enums;

public enum ResourceNodeTypeEnum {

  // resource-allocate
  RESOURCE_ALLOCATE("resource-allocate");

  private final String value;

  ResourceNodeTypeEnum(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
