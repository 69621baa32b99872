/*
 * Result-map keys under which ServiceImplExtCompare.compare returns node ID lists.
 */
package com.huawei.dsoe.fulfillment.common.constant;

public interface CompareConstant {
    String MODIFY = "modify";
    String INSERT = "insert";
    String DELETE = "delete";
}
