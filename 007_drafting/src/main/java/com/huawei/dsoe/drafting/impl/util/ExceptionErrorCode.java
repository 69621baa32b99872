/*
 * Error-code strings only; the private constructor blocks instances.
 */
package com.huawei.dsoe.drafting.impl.util;

/**
 * 错误码
 */
public final class ExceptionErrorCode {
    /**
     * 服务模型包找不到
     */
    public static final String SERVICE_PACKAGE_NOTFOUND = "drafting.servicepakcage.notfound";

    private ExceptionErrorCode() {
    }
}
