/*
 * Turns a failure raised while upgrading one object into a formatted error message and records it,
 * with that object's id and name, in the upgrade execution context.
 */
package com.huawei.dsoe.versionupgrade.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.versionupgrade.model.ErrorInfoModel;
import com.huawei.dsoe.versionupgrade.model.UpgradeExecutionContext;

/**
 * error信息写cache工具类
 */
public final class ErrorInfoWriteUtil {
    /**
     * Private so the class cannot be instantiated; it only offers a static helper.
     */
    private ErrorInfoWriteUtil() {
    }

    /**
     * 错误信息写缓存中
     * 
     * @param execContext execution context
     * @param throwable exception 异常
     * @param operObjId id 执行对象id
     * @param operObjName Name 执行对象名字
     */
    public static void writeErrorInfo(
        UpgradeExecutionContext execContext, Throwable throwable, final String operObjId, final String operObjName) {
        String errorInfo = "";
        // A null throwable fails this check, so it is handled like any other non-service error and
        // gets the generic unknown-error message.
        if (throwable instanceof ServiceException) {
            errorInfo = ExceptionTranslateHelper.formatException((ServiceException) throwable, operObjName);
        } else {
            errorInfo = ExceptionTranslateHelper.formatException(
                new InnerServiceException("management.inner_unknown.error", new String[0]), operObjName);
        }
        // execContext is dereferenced here, so it must not be null.
        execContext.putErrorInfoModel(new ErrorInfoModel(operObjId, operObjName, errorInfo));
    }

}
