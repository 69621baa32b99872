/*
 * Builds dotted error-code strings in the form project.operation.error from a fixed project name
 * and module constants, and rethrows a given ServiceException. The module constants are meant to
 * be passed as the operation part of getErrorCode. Every member is static, and the private
 * constructor stops instances from being made.
 */
package com.huawei.dsoe.dsoemanagementservice.errorcode;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import org.apache.commons.lang3.StringUtils;

/**
 * 拼装错误码工具类
 *
 */
public final class ExceptionUtil {
    /**
     * 工程名
     */
    public static final String PROJECT = "dsoemanagementservice";

    /**
     * 服务模块
     */
    public static final String SERVICE_MODULE = "service";

    /**
     * 成员服务模块
     */
    public static final String MEMBER_SERVICE_MODULE = "memberservice";

    /**
     * 父服务模块
     */
    public static final String PARENT_SERVICE_MODULE = "parentservice";

    /**
     * 操作模块
     */
    public static final String OPERATE_MODULE = "operate";

    /**
     * 请求模块
     */
    public static final String REQUEST_MODULE = "request";

    /**
     * 服务类型模块
     */
    public static final String SERVICETYPE_MODULE = "servicetype";

    /**
     * 转换配置模块
     */
    public static final String IMPLEMENTATION_MODULE = "implementation";

    /**
     * 草稿模块
     */
    public static final String DRAFTING_MODULE = "drafting";

    /**
     * 履行模块
     */
    public static final String FULFILLMENT = "fulfillment";

    /**
     * 回收站模块
     */
    public static final String RECYCLEBIN = "recycleBin";

    /**
     * 服务意图模块
     */
    public static final String SERVICEINTENT_MODULE = "serviceintent";

    /**
     * 任务模块
     */
    public static final String TASK_MODULE = "task";

    /**
     * 全量同步任务模块
     */
    public static final String ALL_SYN_TASK_MODULE = "allSynTask";

    /**
     * 脚本模块
     */
    public static final String SCRIPT_MODULE = "script";
    /**
     * 服务目录模块
     */
    public static final String CATALOG_MODULE = "catalog";
    /**
     * ACTION模块
     */
    public static final String ACTION_MODULE = "action";
    /**
     * 一致性模块
     */
    public static final String CONSISTENT_MODULE = "consistent";
    /**
     * 插件
     */
    public static final String PLUGIN_MODULE = "plugin";

    /**
     * 批量恢复模块
     */
    public static final String BATCH_RECOVER_MODULE = "batchrecover";

    /**
     * 分割符
     */
    private static final String POINT = ".";

    /**
     * The private constructor stops instances, so callers use the static members only.
     */
    private ExceptionUtil() {
    }

    /**
     * 获取错误码
     *
     * @param operation 服务操作标识
     * @param error 错误码
     * @return 拼装后的错误码
     */
    public static String getErrorCode(String operation, String error) {
        // Joins five parts with no extra separator, so getErrorCode(SERVICE_MODULE, "0001") gives
        // "dsoemanagementservice.service.0001". commons-lang3 join turns a null part into an empty
        // string, so a null error gives "dsoemanagementservice.service." with a trailing dot.
        return StringUtils.join(PROJECT, POINT, operation, POINT, error);
    }

    /**
     * 直接抛出异常
     *
     * @param serviceException 服务异常
     * @throws ServiceException 服务异常
     */
    public static void throwException(ServiceException serviceException)
        throws ServiceException {
        // Rethrows the exception as is, without wrapping it. Passing null makes Java throw a
        // NullPointerException instead.
        throw serviceException;
    }
}
