/*
 * Enumerates seven operation kinds as plain constants with no attached data.
 */
package com.huawei.dsoe.innermodel.enums;

public enum ActionEnum {
    CREATE,
    MODIFY,
    DELETE,
    SYNCHRONIZE,
    WORKFLOW,
    RESUME_PENDING,
    RETRIEVE
}
