/*
 * Kinds of job: normal, retry or rollback.
 */
package com.huawei.dsoe.dsoemanagementservice.common.enums;

public enum JobType {
    /**
     * 正常的job
     */
    NORMAL,
    /**
     * 重试job
     */
    RETRY,
    /**
     * 回滚job
     */
    ROLLBACK
}
