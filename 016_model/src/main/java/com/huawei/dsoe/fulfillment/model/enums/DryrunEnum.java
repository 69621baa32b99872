/*
 * Two plain constants, RESOURCE_DESC and RESOURCE_TPL, with no attached fields or methods.
 */
package com.huawei.dsoe.fulfillment.model.enums;

public enum DryrunEnum {
    RESOURCE_DESC,
    RESOURCE_TPL;
}
