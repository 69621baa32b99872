/*
 * Defines the error codes of the shared reference module as string constants, each built by
 * ExceptionUtil.getErrorCode from the common module key and its own key. Each constant carries a
 * Chinese and an English ErrorInfo annotation with a description, reason, detail template and
 * advice, so one code maps to a pair of localized messages. Detail templates use positional
 * placeholders such as {0}, which the caller fills when raising the error. Codes whose detail has
 * no placeholder, such as the multi-terminal conflict, need no arguments, and several codes leave
 * advice empty. The class holds no state beyond these constants and cannot be instantiated.
 */
package com.huawei.dsoe.dsoemanagementservice.exception;

import com.huawei.dsoe.cbb.exception.anno.ErrorInfoEn;
import com.huawei.dsoe.cbb.exception.anno.ErrorInfoZh;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionUtil;

/**
 * Callers use these codes by constant name, and the argument order of each detail template is part
 * of the contract. For example, TARGET_TYPE_NOT_MATCH reads "Type of service {0} is {2}, not {1}",
 * so it expects the service as {0}, the type it should have as {1} and the type it actually has as
 * {2]. MODIFY_SERVER_SERVICE_FAILED likewise takes the reference first and the server layer
 * service second.
 */
public final class SharedReferenceErrorCode {
    /**
     * Module key passed with every code in this class. It is a compile-time constant, so it is
     * already set when the static code fields below are initialized, and changing it changes the
     * module part of all of them at once.
     */
    private static final String THIS_MODULE = "sharedreference";

    /**
     * Private and empty so the class cannot be instantiated; all access is through the static
     * constants.
     */
    private SharedReferenceErrorCode() {

    }

    /**
     * 创建引用关系或关联关系时uuid重复。
     */
    @ErrorInfoZh(desc = "请求参数校验失败。",
        reason = "对象标识已经被使用。",
        detail = "{0}已被使用。",
        advice = "修改请求中的uuid。")
    @ErrorInfoEn(desc = "Failed to verify request parameters.",
        reason = "Uuid is already used.",
        detail = "{0} is used.",
        advice = "Change uuid of request.")
    public static final String UUID_CONFLICT = ExceptionUtil.getErrorCode(THIS_MODULE, "uuid_conflict");

    /**
     * 创建引用关系时目标业务对象不存在。
     */
    @ErrorInfoZh(desc = "请求参数校验失败。",
        reason = "引用的目标对象不存在。",
        detail = "业务对象{0}不存在。",
        advice = "请检查请求参数。")
    @ErrorInfoEn(desc = "Failed to verify request parameters.",
        reason = "Target service referenced is not exist.",
        detail = "Service {0} is not exist.",
        advice = "Check request parameters.")
    public static final String TARGET_NOT_EXIST = ExceptionUtil.getErrorCode(THIS_MODULE, "target_not_exist");

    /**
     * 创建引用关系或关联关系时uuid不相同。
     */
    @ErrorInfoZh(desc = "请求参数校验失败。",
        reason = "唯一性标识不匹配。",
        detail = "请求参数和URL中的对象标识不一致。",
        advice = "请检查业务请求参数。")
    @ErrorInfoEn(desc = "Failed to verify request parameters.",
        reason = "The UUID does not match.",
        detail = "uuid in request parameters not match to that in URL.",
        advice = "Check service request parameters.")
    public static final String UUID_MISMATCH = ExceptionUtil.getErrorCode(THIS_MODULE, "uuid_mismatch");

    /**
     * 引用的目标对象类型不正确
     */
    @ErrorInfoZh(desc = "请求参数校验失败。",
        reason = "引用了错误类型的目标对象。",
        detail = "业务对象{0}的类型是{2}，不是{1}。",
        advice = "请检查业务请求参数。")
    @ErrorInfoEn(desc = "Failed to verify request parameters.",
        reason = "Type of target service referenced is wrong.",
        detail = "Type of service {0} is {2}, not {1}.",
        advice = "Check service request parameters.")
    public static final String TARGET_TYPE_NOT_MATCH = ExceptionUtil.getErrorCode(THIS_MODULE, "target_type_not_match");

    /**
     * 引用关系不存在
     */
    @ErrorInfoZh(desc = "查询引用关系失败。",
        reason = "引用关系不存在。",
        detail = "引用关系 {0} 不存在。",
        advice = "")
    @ErrorInfoEn(desc = "Failed to query the reference",
        reason = "The reference not exist.",
        detail = "Reference {0} not exist.",
        advice = "")
    public static final String REFERENCE_NOT_EXIST = ExceptionUtil.getErrorCode(THIS_MODULE, "reference_not_exist");

    /**
     * 多终端同时操作同一条引用关系
     */
    @ErrorInfoZh(desc = "多终端操作冲突。",
        reason = "多终端同时操作同一条引用关系，出现冲突。",
        detail = "",
        advice = "")
    @ErrorInfoEn(desc = "Multi-terminal operation conflict.",
        reason = "There are multi-terminal operating on same reference.",
        detail = "",
        advice = "")
    public static final String MULTI_PROCESS_CONFLICT = ExceptionUtil.getErrorCode(THIS_MODULE, "multi_process_conflict");

    /**
     * 已建立引用关系后修改目标对象
     */
    @ErrorInfoZh(desc = "不允许改变引用的目标对象。",
        reason = "不允许改变引用的目标对象。",
        detail = "引用关系 {0}",
        advice = "先删除引用关系，再创建新的引用关系。")
    @ErrorInfoEn(desc = "Can not change the referenced target.",
        reason = "Can not change the referenced target.",
        detail = "reference {0}.",
        advice = "delete the reference, then create a new reference.")
    public static final String CAN_NOT_CHANGE_TARGET = ExceptionUtil.getErrorCode(THIS_MODULE, "can_not_change_target");

    /**
     * 不允许子操作修改HTTP请求上下文对象
     */
    @ErrorInfoZh(desc = "不允许子操作修改HTTP请求上下文对象。",
        reason = "不允许子操作修改HTTP请求上下文对象。",
        detail = "不允许子操作修改HTTP请求上下文对象。",
        advice = "请联系Examplecorp工程师处理。")
    @ErrorInfoEn(desc = "Sub operations are not allowed to modify HTTP request context objects.",
        reason = "Sub operations are not allowed to modify HTTP request context objects.",
        detail = "Sub operations are not allowed to modify HTTP request context objects.",
        advice = "Contact Examplecorp technical support for troubleshooting.")
    public static final String NOT_ALLOW_MODIFY_CONTEXT =
            ExceptionUtil.getErrorCode(THIS_MODULE, "not_allow_modify_context");

    /**
     * 建立或解除对服务层业务的引用时修改服务层业务失败
     */
    @ErrorInfoZh(desc = "建立或解除对服务层业务的引用时出错。",
        reason = "修改服务层业务时出错。",
        detail = "引用关系 {0}，服务层业务 {1}。",
        advice = "")
    @ErrorInfoEn(desc = "Failed to build or break reference to server layer service.",
        reason = "An error occurred when modify the server layer service.",
        detail = "reference {0}, server layer service {1}.",
        advice = "")
    public static final String MODIFY_SERVER_SERVICE_FAILED =
            ExceptionUtil.getErrorCode(THIS_MODULE, "modify_server_service_failed");

    /**
     * 没有匹配的PATCH请求参数
     */
    @ErrorInfoZh(desc = "请求参数校验失败。",
        reason = "没有匹配的PATCH请求参数。",
        detail = "没有匹配的PATCH请求参数。",
        advice = "请检查请求参数。")
    @ErrorInfoEn(desc = "Failed to verify request parameters.",
        reason = "No matched patch properties.",
        detail = "No matched patch properties.",
        advice = "Check request parameters.")
    public static final String NO_MATCHED_PROPERTIES = ExceptionUtil.getErrorCode(THIS_MODULE, "no_matched_properties");
}
