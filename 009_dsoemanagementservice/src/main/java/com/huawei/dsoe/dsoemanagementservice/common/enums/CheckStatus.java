/*
 * States of a check, each paired with the lowercase string that getCommonName returns, for example
 * RUNNING gives "running"; nothing here maps a string back to a constant.
 */
package com.huawei.dsoe.dsoemanagementservice.common.enums;

/**
 * 校验状态
 *
 */
public enum CheckStatus {
    /**
     * 等待校验
     */
    WAITING("waiting"),
    /**
     * 运行中
     */
    RUNNING("running"),
    /**
     * 校验中
     */
    CHECKING("checking"),
    /**
     * 删除中
     */
    DELETING("deleting"),
    /**
     * 成功
     */
    SUCCESS("success"),
    /**
     * 失败
     */
    ERROR("error");
    private final String commonName;

    CheckStatus(String commonName) {
        this.commonName = commonName;
    }

    public String getCommonName() {
        return commonName;
    }
}
