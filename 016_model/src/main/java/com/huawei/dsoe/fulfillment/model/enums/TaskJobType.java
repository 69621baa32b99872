/*
 * Four plain constants with no values, fields or methods attached.
 */
package com.huawei.dsoe.fulfillment.model.enums;

public enum TaskJobType {
    NORMAL, RETRY, ROLLBACK, RESUME_PENDING;


}
