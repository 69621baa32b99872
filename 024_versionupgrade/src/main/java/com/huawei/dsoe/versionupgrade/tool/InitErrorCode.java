/*
 * Exit and return codes for the upgrade tool: 0 means success and 1 means failure.
 */
package com.huawei.dsoe.versionupgrade.tool;

/**
 * 实例数据升级工具的调用错误码
 *
 */
public final class InitErrorCode {
    public static final int SUCCESS = 0;
    public static final int FAIL = 1;

    private InitErrorCode() {
    }
}
