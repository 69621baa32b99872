/*
 * Defines the catalogue of error codes the service management component raises, as string
 * constants that each pair a code value with Chinese and English texts for description, reason,
 * detail and advice, carried in the two annotations. Most values are built during class
 * initialization by calling ExceptionUtil.getErrorCode with a module name and a key, so each code
 * is derived from those two parts. Three constants instead hold fixed literal strings. Indexed
 * placeholders such as {0} and {1} in the detail texts expect arguments in that index order from
 * whoever raises the code. The class keeps no state beyond these static finals and is never
 * instantiated.
 */
package com.huawei.dsoe.dsoemanagementservice.errorcode;

import com.huawei.dsoe.cbb.exception.anno.ErrorInfoEn;
import com.huawei.dsoe.cbb.exception.anno.ErrorInfoZh;

/**
 * Final, with a private constructor, so the type only groups static code strings. Because it
 * extends ExceptionErrorCodeSuper, any accessible static fields declared there can also be reached
 * through this class name. Fields are initialized in declaration order when the class is first
 * used, and a failing getErrorCode call would make that initialization fail as a whole.
 */
public final class ExceptionErrorCode extends ExceptionErrorCodeSuper {

    /**
     * Empty and private, so no code outside this class can create an instance, and the final
     * modifier blocks subclassing. Java requires the superclass to offer a no-argument constructor
     * visible here for this to compile.
     */
    private ExceptionErrorCode() {

    }

    /**
     * The detail takes two arguments in order: {0} is the requested service ID and {1} is the name
     * of the existing service that already uses it. For example, "s-01" and "vpn-a" give "Service
     * ID s-01 conflicts with ID of service which name is vpn-a". The value comes from a method
     * call, so it is not a compile-time constant and cannot serve as a switch case label.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务ID冲突。",
        detail = "业务ID {0} 与业务名称为 {1} 的业务的ID冲突，不能重复创建。", advice = "请检查请求输入参数。")
    @ErrorInfoEn(desc = "Service operation failed. ", reason = "Service ID conflicts.",
        detail = "Service ID {0} conflicts with ID of service which name is {1}, cannot be created repeatedly.",
        advice = "Please check input parameter.")
    public static final String SERVICE_ID_CONFLICT =
            ExceptionUtil.getErrorCode("service", "id_conflict");

    /**
     * One argument, the request ID that already exists. It concerns the request identifier rather
     * than the service identifier, so a caller checking both must raise the matching one.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务请求ID冲突。", detail = "业务请求ID {0} 已存在，不能重复创建。",
        advice = "请检查请求输入参数。")
    @ErrorInfoEn(desc = "Service operation failed. ", reason = "Service request ID conflicts.",
        detail = "Service request ID {0} already exists, cannot be created repeatedly.",
        advice = "Please check input parameter.")
    public static final String SERVICE_REQUEST_ID_CONFLICT =
            ExceptionUtil.getErrorCode("service", "requestId_conflict");

    /**
     * Uses the "memberservice" module with the same "id_conflict" key as SERVICE_ID_CONFLICT, so
     * the two yield different codes. Here {1} is the name of the member service whose ID clashes.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务ID冲突。", detail = "业务ID {0} 与成员业务名称为 {1} 的业务ID冲突，不能重复创建。",
        advice = "请检查请求输入参数。")
    @ErrorInfoEn(desc = "Service operation failed. ", reason = "Service ID conflicts.",
        detail = "Service ID {0} conflicts with ID of member service which name is {1}, cannot be created repeatedly.",
        advice = "Please check input parameter.")
    public static final String MEMBER_SERVICE_ID_CONFLICT =
            ExceptionUtil.getErrorCode("memberservice", "id_conflict");

    /**
     * Same two arguments as SERVICE_ID_CONFLICT, but {1} names a service in the recycle bin. This
     * lets the message point the user to recycled entries instead of live ones.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务ID冲突。",
        detail = "业务ID {0} 与回收站中名称为 {1} 的业务的ID冲突，不能重复创建。", advice = "请检查请求输入参数。")
    @ErrorInfoEn(desc = "Service operation failed. ", reason = "Service ID conflicts.",
        detail = "Service ID {0} conflicts with ID of service in service recycle bin which name is {1}, cannot be created repeatedly.",
        advice = "Please check input parameter.")
    public static final String SERVICE_ID_CONFLICT_WITH_RECYCLE =
            ExceptionUtil.getErrorCode("service", "id_conflict_with_recycle");

    /**
     * Here {1} is the name of the root service in the recycle bin, not the clashing member's own
     * name. MEMBER_SERVICE_ID_CONFLICT puts the member's name in the same slot.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务ID冲突。",
        detail = "业务ID {0} 与回收站中根业务名称为 {1} 的成员业务的ID冲突，不能重复创建。",
        advice = "请检查请求输入参数。")
    @ErrorInfoEn(desc = "Service operation failed. ", reason = "Service ID conflicts.",
        detail = "Service ID {0} conflicts with ID of member service in service recycle bin whose root service name is {1}, cannot be created repeatedly.",
        advice = "Please check input parameter.")
    public static final String MEMBER_SERVICE_ID_CONFLICT_WITH_RECYCLE =
            ExceptionUtil.getErrorCode("memberservice", "id_conflict_with_recycle");

    /**
     * One argument, the service name that is already taken. The advice asks for a new name rather
     * than a general input check.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务名称冲突。", detail = "业务名称 {0} 已经存在，无法进行操作。",
        advice = "请修改业务名称后重试。")
    @ErrorInfoEn(desc = "Service operation failed. ", reason = "Service name conflicts",
        detail = "Service name {0} already exists and can not do operation.",
        advice = "Please change the service name and try again.")
    public static final String SERVICE_NAME_CONFLICT =
            ExceptionUtil.getErrorCode("service", "name_conflict");

    /**
     * Neither language's detail has a placeholder, so this code is raised without arguments. The
     * texts state that two different service IDs arrived in one request.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务ID不一致。", detail = "业务ID不一致，请求中传入了两个不同的业务ID。",
        advice = "请检查业务请求参数。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "The service ID is inconsistent.",
        detail = "The service ID is inconsistent,two service IDs are transferred in the request.",
        advice = "Check service request parameters.")
    public static final String SERVICE_ID_INCONSISTENT =
            ExceptionUtil.getErrorCode("service", "id_inconsistent");

    /**
     * Takes no argument, so the message does not say which service was missing. The caller's own
     * log must carry the identifier if it is needed.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "待操作的业务不存在。", detail = "待操作的业务不存在，无法进行操作。",
        advice = "请检查请求参数。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "The service to be operated does not exist.",
        detail = "The operation cannot be performed because the service does not exist.",
        advice = "Check the request parameter settings.")
    public static final String SERVICE_NOT_EXIST =
            ExceptionUtil.getErrorCode("service", "notexist");

    /**
     * Shares the key "notexist" with SERVICE_NOT_EXIST but sits under the "request" module, so the
     * codes differ. Its advice tells the user to refresh service data, which suits a request that
     * vanished after a list was read.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "传入的业务请求不存在。", detail = "传入的业务请求不存在，无法进行操作。",
        advice = "请刷新业务数据后再进行操作。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "The input request does not exist.",
        detail = "The operation cannot be performed because the input request does not exist.",
        advice = "Please refresh service data and then do operation.")
    public static final String REQUEST_NOT_EXIST = ExceptionUtil.getErrorCode("request", "notexist");

    /**
     * {0} is the service that another user is operating on. Because the advice is to retry after
     * that execution finishes, clients can treat this code as a wait-and-retry condition rather
     * than bad input.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务正在被其它用户操作。",
        detail = "业务 {0} 正在被其它用户操作，无法执行当前请求。", advice = "请等待业务执行完成后再进行重试。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "The service is operating by another user.",
        detail = "Service {0} is operating by another user, can not execution current request.",
        advice = "Please retry after the service execution is complete.")
    public static final String OPER_UNFINISHEDSERVICE_CONFLICT =
            ExceptionUtil.getErrorCode("operate", "service_in_operation");

    /**
     * {0} is the service whose last request failed. The advice names restore or rollback as the
     * way out, so this code blocks further operations until that failed state is cleared.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务上次请求执行失败，无法进行当前操作。",
        detail = "业务 {0} 上次请求执行失败，无法进行当前操作。", advice = "请尝试先修复或者回滚业务，再进行操作。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Last request of the service execute failed, can not do current operation.",
        detail = "Last request of the service {0} failed to be executed. Therefore the current operation cannot be performed.",
        advice = "Restore or roll back the service and then do this operation again.")
    public static final String OPERATE_FAILEDSERVICE_CONFLICT =
            ExceptionUtil.getErrorCode("operate", "service_in_failed");

    /**
     * No argument. The text lists create, modify and delete as the only operation types that can
     * be rolled back. ROLLBACK_OPERTYPE_VALIDATE_FAILED covers a similar case but names the
     * operation type in {0}.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "当前回滚操作不支持。",
        detail = "当前回滚操作不支持，只有业务的创建，修改或者删除操作才能支持回滚动作。",
        advice = "请检查业务数据后再进行操作。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Current rollback operation is not supported.",
        detail = "Current rollback operation is not supported, only create, modify or delete operation can be rollbacked.",
        advice = "Please check service data and then do operation.")
    public static final String SERVICE_ROLLBACK_NOTSUPPORT =
            ExceptionUtil.getErrorCode("service", "rollback_not_support");

    /**
     * No argument. It is used when rollback targets a request that has already completed, as
     * opposed to one of an unsupported type.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "当前业务状态不支持回滚操作。",
        detail = "当前业务请求已完成，不支持进行回滚操作。", advice = "请尝试其它类型操作。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "The current service status does not support rollback.",
        detail = "The current service request is completed and cannot rollback.",
        advice = "Please retry other operation.")
    public static final String SERVICE_REQUEST_COMPLETED =
            ExceptionUtil.getErrorCode("service", "rollback_request_completed");

    /**
     * Rejects both retry and rollback once provisioning has succeeded. Despite the similar key, it
     * differs from SERVICE_ROLLBACK_OPERATION_SUCCESS, which reports a failed operation followed
     * by a successful automatic rollback.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "已发放成功的业务不支持重试或者回滚操作。",
        detail = "已发放成功的业务不支持重试或者回滚操作。", advice = "请检查业务发放状态。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Rollback or retry successful provisioned service is not supported.",
        detail = "Rollback or retry successful provisioned service is not supported.",
        advice = "Please check service provision state.")
    public static final String SERVICE_ROLLBACK_SUCCESS = ExceptionUtil.getErrorCode("service", "rollback_success");

    /**
     * No argument. It is for a retry attempted after the system has already rolled the service
     * back automatically, and the advice steers the user to rollback instead.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "当前业务已被自动回滚，不能再进行重试操作。",
        detail = "当前业务已被自动回滚，不能再进行重试操作。", advice = "请尝试对业务回滚操作。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "The service is already auto rollbacked, can not do retry operation.",
        detail = "The service is already auto rollbacked, can not do retry operation.",
        advice = "Please rollback the service again.")
    public static final String SERVICE_RETRY_AUTOROLLBACK =
            ExceptionUtil.getErrorCode("service", "retry_auto_rollback");

    /**
     * Applies to a service whose deletion failed. TERMINATE_SERVICE_OPERATION covers a service
     * that was deleted successfully, so the caller must pick the one matching the service's state.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "删除失败的业务不能被操作。",
        detail = "业务操作失败，删除失败的业务不能被操作。", advice = "请检查业务状态。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "The deleted failed service cannot be operated.",
        detail = "Service operation failed. The deleted failed service cannot be operated.",
        advice = "Please check the service status.")
    public static final String TERMINATEFAILED_SERVICE_OPERATION =
            ExceptionUtil.getErrorCode("service", "terminatefailed_service_cant_operation");

    /**
     * Counterpart of TERMINATEFAILED_SERVICE_OPERATION for a service that is already deleted. It
     * takes no argument.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "已删除的业务不能被操作。",
        detail = "业务操作失败，已删除的业务不能被操作。", advice = "请检查业务状态。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "The deleted service cannot be operated.",
        detail = "Service operation failed. The deleted service cannot be operated.",
        advice = "Please check the service status.")
    public static final String TERMINATE_SERVICE_OPERATION =
        ExceptionUtil.getErrorCode("service", "terminate_service_cant_operation");

    /**
     * Uses the "implementation" module and takes no argument. It reports stale service data in
     * general, while SERVICE_MODIFY_CONFLICT blames the staleness on another user's change.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务数据已过期，无法进行当前操作。",
        detail = "业务数据已过期，无法进行当前操作。", advice = "请刷新业务数据后再进行操作。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "The service data is overdue, can not do current operation.",
        detail = "The service data is overdue, can not do current operation.",
        advice = "Please refresh service data and then do operation.")
    public static final String IMPLEMENTATION_NOT_THE_LASTEST =
            ExceptionUtil.getErrorCode("implementation", "service_not_lastest");

    /**
     * No argument identifies the service or the other user. The advice is to refresh and repeat,
     * so a client can reload before retrying.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "当前业务已被其它用户修改，无法进行当前操作。",
        detail = "当前业务已被其它用户修改，无法进行当前操作。", advice = "请刷新业务数据后重新进行操作。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "The service is modified by another user, can not do current operation.",
        detail = "The service is modified by another user, can not do current operation.",
        advice = "Please refresh service data and then do this operation.")
    public static final String SERVICE_MODIFY_CONFLICT =
            ExceptionUtil.getErrorCode("service", "modify_conflict");

    /**
     * {0} carries the underlying exception text from orchestration, so the raising code should
     * pass that message. DRAFTING_CHILD_ERROR covers the same area without an argument.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务编排失败。",
        detail = "业务编排失败，业务编排过程中发生了内部错误。异常信息:{0}。", advice = "请联系Contoso工程师进行处理。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Failed to orchestrate services.",
        detail = "Service orchestrate failed, inner exception occurs in service orchestration.Error: {0}.",
        advice = "Contact Contoso technical support for troubleshooting.")
    public static final String DRAFTING_UNKNOWN_ERROR =
            ExceptionUtil.getErrorCode("drafting", "inner_error");

    /**
     * Unlike DRAFTING_UNKNOWN_ERROR, it has no placeholder, so the underlying provisioning cause
     * never appears in the message.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务发放失败。",
        detail = "业务发放失败，业务发放过程中发生了内部错误。", advice = "请联系Contoso工程师进行处理。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Service provision failed.",
        detail = "Service provision failed, inner exception occurs in service provision.",
        advice = "Contact Contoso technical support for troubleshooting.")
    public static final String FULFILLMENT_UNKNOWN_ERROR =
            ExceptionUtil.getErrorCode("fulfillment", "inner_error");

    /**
     * The detail is only "{0}." in both languages, so the caller supplies the whole detail text.
     * For example, "device timeout" becomes "device timeout." in English and ends with a
     * full-width stop in Chinese.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "内部处理异常。", detail = "{0}。",
        advice = "请查看具体报错信息，然后根据建议进行排查处理。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "An internal processing exception occurs.",
        detail = "{0}.",
        advice = "Check the detailed error information and rectify the fault based on the suggestions.")
    public static final String FULFILLMENT_ERROR = ExceptionUtil.getErrorCode("fulfillment", "error");

    /**
     * No argument. The texts name a lower-layer subtask as the failing part, and the advice refers
     * the user to the detailed error information reported alongside.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "下层服务处理失败。", detail = "子任务处理过程中发生错误。",
        advice = "请查看具体报错信息，然后根据建议进行排查处理。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Lower-layer service processing failed",
        detail = "An error occurs during the subtask processing.",
        advice = "Check the detailed error information and rectify the fault based on the suggestions.")
    public static final String FULFILLMENT_CHILD_ERROR =
            ExceptionUtil.getErrorCode("fulfillment", "child_error");

    /**
     * Uses the "recycleBin" module, whose mixed case is part of the code string. The Chinese
     * reason calls the failure partial, and no argument lists which services failed.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "批量删除回收站业务部分失败。",
        detail = "批量删除回收站业务部分失败。", advice = "请联系Contoso工程师。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Failed to delete services from the recycle bin in batches.",
        detail = "Failed to delete services from the recycle bin in batches.",
        advice = "Contact Contoso technical support.")
    public static final String FAIL_DELETE_SERVICES =
        ExceptionUtil.getErrorCode("recycleBin", "delete_error");

    /**
     * {0} is the error information from request validation. For example, "name is required" gives
     * "Service request parameter validate failed, error info:name is required.".
     */
    @ErrorInfoZh(desc = "业务请求参数校验失败。", reason = "业务请求参数校验失败。",
        detail = "业务请求参数校验失败，错误信息为：{0}。", advice = "请检查业务请求参数。")
    @ErrorInfoEn(desc = "Service request parameter validate failed.", reason = "Service request parameter validate failed.",
        detail = "Service request parameter validate failed, error info:{0}.",
        advice = "Check service request parameters.")
    public static final String REQUESTPARAM_SWAGGER_VALIDATE_ERROR =
            ExceptionUtil.getErrorCode("request", "parameter_error");

    /**
     * {0} is the name of the empty parameter, not its value. For example, "serviceName" gives
     * "parameter serviceName can't be empty.".
     */
    @ErrorInfoZh(desc = "业务请求参数校验失败。", reason = "业务请求参数校验失败。",
        detail = "业务请求参数 {0} 不能为空。", advice = "请检查业务请求参数。")
    @ErrorInfoEn(desc = "Service request parameter validate failed.", reason = "Service request parameter validate failed.",
        detail = "Service request parameter validate failed, parameter {0} can't be empty.",
        advice = "Check service request parameters.")
    public static final String REQUESTPARAM_IS_EMPTY =
            ExceptionUtil.getErrorCode("request", "param_isempty");

    /**
     * {0} is the subservice model that lacks a key definition. The advice points at the template
     * as well as the request, since either may be wrong.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务子对象模型未定义关键字。",
        detail = "业务子对象模型 {0} 未定义关键字，操作失败。", advice = "请检查业务模板或者业务请求参数正确性。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Key word of subservice model is not defined.",
        detail = "Key word of subservice model {0} is not defined, service operate failed.",
        advice = "Please check correctness of service template or request parameter.")
    public static final String SUBSERVICE_KEY_NOTDEFINED =
        ExceptionUtil.getErrorCode("service", "subservice_key_notdefined");

    /**
     * Sits under the "serviceintent" module and takes no argument. It is meant for a history
     * record that may have been removed after the caller listed it.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "指定的历史业务记录不存在。",
            detail = "指定的历史业务记录不存在，可能已被删除。", advice = "请刷新历史业务数据后重试。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "The history service record does not exist.",
            detail = "The history service record does not exist,may be already before.",
            advice = "Please retry after refresh history service record.")
    public static final String HISTORY_SERVICE_NOT_EXIST =
            ExceptionUtil.getErrorCode("serviceintent", "hisservice_not_exist");

    /**
     * Although it concerns a service template, it is filed under the "task" module. {0} is the
     * template that could not be obtained.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务模板获取失败。",
            detail = "无法获取指定的业务模板：{0} 。", advice = "请检查业务模板是否已正确发布。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Failed to obtain the service template.",
            detail = "Failed to obtain the specified service template {0}.",
            advice = "Check whether the service template is published correctly.")
    public static final String MODEL_SCHEMA_NOT_EXISTS =
            ExceptionUtil.getErrorCode("task", "model_not_exists");

    /**
     * {0} is the service status value that was not recognized. The key sits under "task", like the
     * other template-related codes.
     */
    @ErrorInfoZh(desc = "参数校验失败。", reason = "不支持的业务状态。",
            detail = "业务状态：{0} 尚未支持。", advice = "请检查业务状态参数。")
    @ErrorInfoEn(desc = "Service request parameter validate failed.", reason = "The service status is not supported.",
            detail = "The service status {0} is not supported.",
            advice = "Check the type of the service status.")
    public static final String STATUS_TYPE_NOT_EXISTS =
            ExceptionUtil.getErrorCode("task", "statustype_not_exists");

    /**
     * {0} echoes the rejected UUID text. For example, "abc" gives "The UUID abc is invalid.".
     */
    @ErrorInfoZh(desc = "内部参数错误。", reason = "UUID不合法。", detail = "UUID不合法，值为：{0}。",
            advice = "请检查参数正确性。")
    @ErrorInfoEn(desc = "Internal parameter error.", reason = "Invalid UUID.",
            detail = "The UUID {0} is invalid.",
            advice = "Please check parameter correctness.")
    public static final String UUID_INVALID =
            ExceptionUtil.getErrorCode("request", "uuid_invalid");

    /**
     * {0} echoes the rejected ids value in the same way as UUID_INVALID. It is grouped under the
     * "request" module.
     */
    @ErrorInfoZh(desc = "内部参数错误。", reason = "ids不合法。", detail = "ids不合法，值为：{0}。",
            advice = "请检查参数正确性。")
    @ErrorInfoEn(desc = "Internal parameter error.", reason = "Invalid ids.",
            detail = "The ids {0} is invalid.",
            advice = "Please check parameter correctness.")
    public static final String IDS_INVALID =
            ExceptionUtil.getErrorCode("request", "ids_invalid");

    /**
     * {0} is the parser's error information. The texts class this as an internal parameter error
     * rather than a user input error.
     */
    @ErrorInfoZh(desc = "内部参数错误。", reason = "JSON数据非法。", detail = "JSON数据不合法，错误信息为：{0}。",
            advice = "请联系Contoso工程师处理。")
    @ErrorInfoEn(desc = "Internal parameter error.", reason = "Invalid JSON data.",
            detail = "The JSON data is invalid. Error info:{0}.",
            advice = "Contact Contoso technical support for troubleshooting.")
    public static final String JSONDATA_INVALID =
            ExceptionUtil.getErrorCode("request", "jsondata_invalid");

    /**
     * {0} is the name of the timestamp parameter that could not be parsed, not the raw value.
     */
    @ErrorInfoZh(desc = "参数校验失败。", reason = "时间戳数据格式错误。",
            detail = "时间戳参数 {0} 数据格式错误，无法进行正确解析。",
            advice = "请检查请求输入参数。")
    @ErrorInfoEn(desc = "Service request parameter validate failed.", reason = "Format of timestamp is wrong.",
            detail = "Format of timestamp parameter {0} is wrong,can not parse correctly.",
            advice = "Please check input parameter.")
    public static final String TIMESTAMP_TRANS_FAILED =
            ExceptionUtil.getErrorCode("request", "timestamp_trans_failed");

    /**
     * {0} names a parameter with a wrong format. REQUESTPARAM_IS_EMPTY and REQUESTPARAM_ERROR
     * cover the empty and generally invalid cases, so the caller should pick the most specific
     * one.
     */
    @ErrorInfoZh(desc = "业务请求参数校验失败。", reason = "业务请求参数校验失败。",
        detail = "业务请求参数 {0} 格式错误。", advice = "请检查业务请求参数。")
    @ErrorInfoEn(desc = "Service request parameter validate failed.", reason = "Service request parameter validate failed.",
        detail = "Format of request parameter {0} is wrong.",
        advice = "Check service request parameters.")
    public static final String REQUESTPARAM_FORMAT_ERROR =
            ExceptionUtil.getErrorCode("request", "param_formaterror");

    /**
     * No argument. It reports that execution exceeded its time, while REQUEST_TIME_OUT_INVALID
     * rejects an out-of-range timeout header value.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务请求执行超时。", detail = "业务操作失败，业务请求执行超时。",
        advice = "请联系Contoso工程师处理。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Request of service execute timeout.",
        detail = "The service fails to be executed and the service request times out.",
        advice = "Contact Contoso technical support for troubleshooting.")
    public static final String REQUEST_TIMEOUT =
            ExceptionUtil.getErrorCode("request", "timeout");

    /**
     * The 255-character limit exists here only as text in both languages. The length check that
     * raises this code must use the same number, or the message will misstate the rule.
     */
    @ErrorInfoZh(desc = "业务请求参数校验失败。", reason = "业务名称不能超过255个字符。",
            detail = "业务名称不能超过255个字符。", advice = "请检查业务请求参数。")
    @ErrorInfoEn(desc = "Service request parameter validate failed.",
            reason = "The service name cannot contain more than 255 characters.",
            detail = "The service name cannot contain more than 255 characters.",
            advice = "Check service request parameters.")
    public static final String SERVICE_NAME_TOO_LONG =
            ExceptionUtil.getErrorCode("service", "name_too_long");

    /**
     * Two arguments in order: {0} is the template and {1} is the parse error text. For example,
     * "vpn" and "missing key" give "Failed to parse service template vpn, error info: missing
     * key.".
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务模板解析失败。",
        detail = "业务模板 {0} 参数校验失败，错误信息为：{1}。", advice = "请检查业务模板或者输入参数的正确性。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Failed to parse service template.",
        detail = "Failed to parse service template {0}, error info: {1}.",
        advice = "Check correctness of service template or request parameter.")
    public static final String MODELSHCEMA_PARSE_ERROR =
            ExceptionUtil.getErrorCode("task", "modelschema_parse_error");

    /**
     * {0} names the invalid parameter. It is the general case alongside the more specific empty
     * and format variants.
     */
    @ErrorInfoZh(desc = "业务请求参数校验失败。", reason = "业务请求参数校验失败。",
        detail = "业务请求参数 {0} 错误。", advice = "请检查业务请求参数。")
    @ErrorInfoEn(desc = "Service request parameter validate failed.", reason = "Service request parameter validate failed.",
        detail = "The service request parameter {0} is invalid.",
        advice = "Check service request parameters.")
    public static final String REQUESTPARAM_ERROR =
            ExceptionUtil.getErrorCode("request", "param_error");
    
    /**
     * {0} is the name of the service that cannot be synchronized. The reason covers services
     * pending deletion and those whose create or modify failed.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "待删除的业务或者创建、修改失败的业务，不支持同步操作。",
        detail = "报错业务的名称为{0}。", advice = "请尝试对业务先进行回滚或者重试操作，然后再进行同步操作。")
    @ErrorInfoEn(desc = "Service operation failed.",
            reason = "Service to be deleted or services that failed to be created or modified cannot be synchronized.",
            detail = "The service which name is {0} cannot be synchronized.",
            advice = "Perform rollback or retry synchronization for services that failed to be created or modified.")
    public static final String SERVICE_CANNOT_SYNC =
            ExceptionUtil.getErrorCode("service", "service_cannot_sync");

    /**
     * Same conditions as SERVICE_CANNOT_SYNC, but for orchestration. It takes no argument, so the
     * service is not named.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务无法进行编排操作。",
        detail = "待删除的业务或者创建、修改失败的业务，不支持编排操作。", advice = "请尝试对业务先进行回滚或者重试操作，然后再进行业务编排。")
    @ErrorInfoEn(desc = "Service operation failed.",
            reason = "Services to be deleted or services that failed to be created or modified cannot be orchestrated.",
            detail = "Services to be deleted or services that failed to be created or modified cannot be orchestrated.",
            advice = "Perform rollback or retry for services that failed to be created or modified.")
    public static final String SERVICE_CANNOT_DRAFT =
            ExceptionUtil.getErrorCode("service", "service_cannot_draft");

    /**
     * {0} is the cause reported while updating the database. The code sits under the "service"
     * module.
     */
    @ErrorInfoZh(desc = "数据库操作失败。", reason = "数据库操作发生错误。",
        detail = "更新数据库时，服务处理请求失败，错误原因：{0}。",
        advice = "请检查相关服务是否启动，服务器磁盘占用是否正常或联系Contoso工程师。")
    @ErrorInfoEn(desc = "Failed to operate the database.", reason = "An error occurs in the database operation.",
        detail = "Failed to process the request for updating the database. Cause: {0}.",
        advice = "Check whether the related microservice is started or the disk usage of the server is normal. You can also contact Contoso technical support.")
    public static final String OPERATE_DB_FAILED = ExceptionUtil.getErrorCode("service", "operate_db_failed");

    /**
     * Two arguments: {0} is the query parameter name and {1} is its value. For example, "limit"
     * and "abc" give "query param limit is invalid, value is:abc.".
     */
    @ErrorInfoZh(desc = "业务查询失败。", reason = "业务查询失败。",
            detail = "业务查询失败，查询参数 {0} 无效，其值为:{1}。", advice = "请检查业务该查询属性的值。")
    @ErrorInfoEn(desc = "Failed to query the service.", reason = "Failed to query the service.",
            detail = "Service query failed, query param {0} is invalid, value is:{1}.",
            advice = "Please check the value of query attribute.")
    public static final String QUERYPARAM_FIELD_INVALID =
            ExceptionUtil.getErrorCode("service", "queryparam_invalid");

    /**
     * The limit of two group-by parameters lives only in these texts. The check that raises this
     * code has to count the same way, so a request with three parameters is rejected.
     */
    @ErrorInfoZh(desc = "业务统计失败。", reason = "业务统计失败。", detail = "业务分类统计最多支持两个参数。",
            advice = "请检查业务分类统计参数。")
    @ErrorInfoEn(desc = "Service statistics failed.", reason = "Service statistics failed.",
            detail = "At most two group by parameters are supported in service statistics.",
            advice = "Please check group by statistics parameter.")
    public static final String GROUPBY_ITEMNUM_EXCEED =
            ExceptionUtil.getErrorCode("service", "groupby_itemnum_exceed");

    /**
     * No argument. The texts allow group-by only on basic or intent fields, so any other field
     * category raises this code.
     */
    @ErrorInfoZh(desc = "业务统计失败。", reason = "业务统计失败。", detail = "业务只支持基于基础字段和意图字段的分类统计。",
            advice = "请检查业务分类统计参数。")
    @ErrorInfoEn(desc = "Service statistics failed.", reason = "Service statistics failed.",
            detail = "Only basic field or intent field is supported in service group by statistics.",
            advice = "Please check group by statistics parameter.")
    public static final String GROUPBY_FIELDTYPE_NOTSUPPORT =
            ExceptionUtil.getErrorCode("service", "groupby_fieldtype_notsupport");

    /**
     * {0} is the filter attribute that was not accepted.
     */
    @ErrorInfoZh(desc = "业务查询失败。", reason = "业务查询失败。", detail = "业务查询失败，过滤属性 {0} 无效。",
            advice = "请检查过滤属性。")
    @ErrorInfoEn(desc = "Failed to query the service.", reason = "Failed to query the service.",
            detail = "Service query failed, filter attribute {0} is invalid.",
            advice = "Please check filter attribute.")
    public static final String FILTER_ATTRIBUTE_INVALID =
            ExceptionUtil.getErrorCode("service", "filterattribute_invalid");

    /**
     * {0} is the group-by attribute that was not accepted. It complements
     * GROUPBY_FIELDTYPE_NOTSUPPORT, which has no argument.
     */
    @ErrorInfoZh(desc = "业务统计失败。", reason = "业务统计失败。", detail = "业务统计失败，统计分类属性 {0} 无效。",
            advice = "请检查统计分类属性。")
    @ErrorInfoEn(desc = "Service statistics failed.", reason = "Service statistics failed.",
            detail = "Service statistics failed, group by attribute {0} is invalid.",
            advice = "Please check group by attribute.")
    public static final String GROUPBY_ATTRIBUTE_INVALID =
            ExceptionUtil.getErrorCode("service", "groupbyattribute_invalid");

    /**
     * No argument, so the message does not say which time parameter failed.
     */
    @ErrorInfoZh(desc = "业务统计失败。", reason = "业务统计失败。",
            detail = "业务统计失败，时间参数无效。", advice = "请检查统计传入的时间参数值。")
    @ErrorInfoEn(desc = "Service statistics failed.", reason = "Service statistics failed.",
            detail = "Service statistics failed, time parameter is invalid.",
            advice = "Please check time parameter.")
    public static final String TIME_PARAM_INVALID =
            ExceptionUtil.getErrorCode("service", "timeparam_invalid");

    /**
     * No argument. The texts describe a failure while working with the Redis database, with the
     * same advice as OPERATE_DB_FAILED.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "数据库操作异常。", detail = "操作Redis数据库过程中发生异常。",
        advice = "请检查相关服务是否启动，服务器磁盘占用是否正常或联系Contoso工程师。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Jedis operation exception.",
        detail = "A fault occurred when operating the Redis database.",
        advice = " Check whether the related microservice is started or the disk usage of the server is normal. You can also contact Contoso technical support.")
    public static final String JEDIS_OPERATION_FAILED =
        ExceptionUtil.getErrorCode("service", "jedis_operation_failed");

    /**
     * {0} identifies the extended script that failed. The advice asks for a script change, so this
     * code points at user-supplied logic.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "扩展脚本执行失败。", detail = "扩展脚本:{0} 执行过程中发生错误。",
            advice = "请检查错误日志并修改扩展脚本后重试。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Failed to execute the extended script.",
            detail = "An error occurred during the execution of the extended script {0}.",
            advice = "Check the error log, modify the extended script, and try again.")
    public static final String SCRIPT_EXECUTE_FAILED =
            ExceptionUtil.getErrorCode("script", "execute_failed");

    /**
     * Three arguments in order: resource name, version, then file name. SERVICE_REPORT_FAILED
     * orders its arguments as package name, file name, version, so values cannot be passed across
     * unchanged.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "获取资源文件失败。", detail = "从资源列表服务获取指定的资源文件失败，资源名:{0}，版本号:{1}，文件名:{2}。", advice = "请检查资源列表服务是否存在指定的资源模板。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Failed to obtain the resource file.",
        detail = "Failed to obtain the specified resource file from the resource list microservice. Resource name: {0}; version: {1}; file name: {2}.", advice = "Check whether the specified resource template exists in the resource list microservice.")
    public static final String MESSAGE_RESOURCE_GET_FAILED =
            ExceptionUtil.getErrorCode("catalog", "resource_get_failed");

    /**
     * {0} is the identifier used to look up the service implementation.
     */
    @ErrorInfoZh(desc = "业务实现查询失败。", reason = "指定的业务实现不存在。", detail = "无法查询到标识为 {0} 对应的业务实现。", advice = "请检查请求参数是否正确和对应的业务实现是否存在。")
    @ErrorInfoEn(desc = "Failed to query the service implementation.", reason = "The specified service implementation does not exist.",
            detail = "The service implementation corresponding to the ID {0} cannot be queried.", advice = "Check whether the request parameters are correct and whether the corresponding service implementation exists.")
    public static final String SERVICEIMPL_NOT_EXIST =
            ExceptionUtil.getErrorCode("service", "serviceImpl_notExist_error");

    /**
     * {0} and {1} are the two implementation IDs being compared. The message reads the same either
     * way, so their order does not change its meaning.
     */
    @ErrorInfoZh(desc = "比较业务实现失败。", reason = "指定的两个业务实现不属于同一个业务。", detail = "标识为 {0} 和 {1} 对应的业务实现不属于同一个业务。", advice = "请检查请求参数是否对应同一个业务。")
    @ErrorInfoEn(desc = "Failed to compare the two service implementations.", reason = "The target service implementations belong to different services.",
            detail = "The target service implementations belong to different services. Service implementation IDs: {0} and {1}.",
            advice = "Check whether the request parameters correspond to the same service.")
    public static final String SERVICEIMPL_NOT_IN_SAME_SERVICE =
            ExceptionUtil.getErrorCode("service", "serviceImpl_notIn_the_same_service_error");

    /**
     * Shares the "template" module with TEMPLATE_EXECUTE_FAILED, and the two differ only by key.
     * The Chinese detail expects the internal error text as {0}.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "模板转换失败。", detail = "转换模板信息过程中发生内部错误，内部错误信息:{0}。", advice = "请检查错误日志并修改后重试。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Jedis operation exception.", detail = "Jedis operation exception.", advice = "Check the error log, modify the request and try again.")
    public static final String TEMPLATE_TRANS_FAILED =
            ExceptionUtil.getErrorCode("template", "trans_failed");

    /**
     * {0} carries the internal error text raised while executing the template.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "模板执行失败。", detail = "模板执行过程中发生内部错误，内部错误信息:{0}。", advice = "请检查错误日志并修改后重试。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Failed to convert the template.", detail = "An internal error occurred during the conversion of template information. Internal error: {0}.", advice = "Check the error log, modify the request and try again.")
    public static final String TEMPLATE_EXECUTE_FAILED =
            ExceptionUtil.getErrorCode("template", "execute_failed");

    /**
     * Two arguments: {0} is the enumerated parameter's name and {1} is the out-of-range value. For
     * example, "status" and "9" give "The enumerated parameter status is out of range,value
     * is:9.".
     */
    @ErrorInfoZh(desc = "内部参数错误。", reason = "枚举值参数超出范围。",
            detail = "枚举值参数 {0} 超出范围，参数值为：{1}。", advice = "请联系Contoso工程师进行处理。")
    @ErrorInfoEn(desc = "Internal parameter error.", reason = "The enumerated parameter is out of range.",
            detail = "The enumerated parameter {0} is out of range,value is:{1}.",
            advice = "Contact Contoso technical support for troubleshooting.")
    public static final String PARAM_ENUM_OUTOFRANGE =
            ExceptionUtil.getErrorCode("param", "type_invalid");

    /**
     * The 20 MB ceiling is stated only in these texts. The size check that raises this code must
     * use the same limit.
     */
    @ErrorInfoZh(desc = "参数校验失败。", reason = "请求报文大小超过限制。", detail = "请求报文大小超过20M大小限制。",
            advice = "请检查请求参数类型。")
    @ErrorInfoEn(desc = "Failed to verify parameters.",
            reason = "The size of the request packet exceeds the upper limit.",
            detail = "The size of the request packet exceeds the upper limit of 20 MB.",
            advice = "Check the request parameter type.")
    public static final String PARAM_TOO_LARGE =
        ExceptionUtil.getErrorCode("param", "too_large");

    /**
     * {0} is the error text from JSONPath processing.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "JSONPATH处理过程中发生异常。", detail = "JSONPATH处理过程中发生异常，异常信息:{0}。", advice = "请检查错误日志并修改报文后重试。")
    @ErrorInfoEn(desc = "Service operation failed.",
            reason = "Failed to processing JSONPATH data.",
            detail = "Failed to processing JSONPATH data,error:{0}",
            advice = "Check the request parameter type.")
    public static final String EXCEPTION_WITH_JSON_PATH =
        ExceptionUtil.getErrorCode("jsonpath", "error");

    /**
     * No argument. It pairs with MESSAGE_DECODE_ERROR, and the two differ only by direction.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务报文加密失败。", detail = "业务报文加密失败。", advice = "请检查业务报文正确性。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Service message encode failed.",
            detail = "Service message encode failed.",
            advice = "Please check service message.")
    public static final String MESSAGE_ENCODE_ERROR =
            ExceptionUtil.getErrorCode("message", "encode_error");

    /**
     * Decode counterpart of MESSAGE_ENCODE_ERROR, also raised with no argument.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务报文解密失败。", detail = "业务报文解密失败。", advice = "请检查业务报文正确性。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Service message decode failed.",
            detail = "Service message decode failed.",
            advice = "Please check service message.")
    public static final String MESSAGE_DECODE_ERROR =
            ExceptionUtil.getErrorCode("message", "decode_error");

    /**
     * Two arguments in order: {0} is the plugin name and {1} is its error text.
     * POSTSERVICEHOOK_EXECUTE_FAILED uses the same order, so one argument builder can serve both.
     */
    @ErrorInfoZh(desc = "业务插件前置钩子执行失败。", reason = "业务插件前置钩子执行失败。",
            detail = "业务插件前置钩子执行失败，出错插件名称：{0}，错误信息：{1}。",
            advice = "请检查业务插件执行流程。")
    @ErrorInfoEn(desc = "Service plugin preserviceHook exec failed.",
            reason = "Service plugin preserviceHook exec failed.",
            detail = "Service plugin preserviceHook exec failed, plugin name:{0}, error info:{1}.",
            advice = "Please check plugin exec process.")
    public static final String PRESERVICEHOOK_EXECUTE_FAILED =
            ExceptionUtil.getErrorCode("plugin", "preservicehook_execute_failed");

    /**
     * Same two-argument order as the pre-hook code: plugin name, then error text.
     */
    @ErrorInfoZh(desc = "业务插件后置钩子执行失败。", reason = "业务插件后置钩子执行失败。",
            detail = "业务插件后置钩子执行失败，出错插件名称：{0}，错误信息：{1}。",
            advice = "请检查业务插件执行流程。")
    @ErrorInfoEn(desc = "Service plugin postserviceHook exec failed.",
            reason = "Service plugin postserviceHook exec failed.",
            detail = "Service plugin postserviceHook exec failed, plugin name:{0}, error info:{1}..",
            advice = "Please check plugin exec process.")
    public static final String POSTSERVICEHOOK_EXECUTE_FAILED =
            ExceptionUtil.getErrorCode("plugin", "postservicehook_execute_failed");

    /**
     * No argument. In total-query mode only basic fields may be used for filtering or sorting, and
     * impl or intent fields raise this code.
     */
    @ErrorInfoZh(desc = "业务全量查询失败。", reason = "业务全量查询失败。",
            detail = "业务全量查询失败，全量查询模式下只支持基本字段的过滤或者排序。",
            advice = "请检查业务全量查询参数。")
    @ErrorInfoEn(desc = "Failed to query total services.", reason = "Failed to query total services.",
            detail = "Failed to query total services, impl and intent fields as filter or sort conditions are not supported when query total services .",
            advice = "Please check query params.")
    public static final String TOTALQUERY_PARAM_ERROR =
            ExceptionUtil.getErrorCode("service", "totalqueryparam_error");

    /**
     * No argument. It guards recycle-bin operations attempted on a service that is not in the
     * recycle bin.
     */
    @ErrorInfoZh(desc = "业务回收站操作失败。", reason = "业务回收站操作失败。",
            detail = "业务不在回收站中，无法进行回收站相关操作。",
            advice = "请检查业务数据。")
    @ErrorInfoEn(desc = "Service recyclebin operation failed.", reason = "Service recyclebin operation failed.",
            detail = "Service is not in recyclebin,can't do recyclebin opreation.",
            advice = "Please check service data.")
    public static final String SERVICE_NOTIN_RECYCLEBIN =
            ExceptionUtil.getErrorCode("service", "not_in_recyclebin");

    /**
     * {0} is the name of the depended-on service whose state is abnormal. The leading underscore
     * in the key is part of the code string, so keep it wherever codes are matched.
     */
    @ErrorInfoZh(desc = "业务回收站操作失败。", reason = "业务回收站操作失败。",
            detail = "该业务依赖的业务的状态不正常，业务名称为：{0}，无法进行回收站操作。",
            advice = "请检查业务数据。")
    @ErrorInfoEn(desc = "Service recyclebin operation failed.", reason = "Service recyclebin operation failed.",
            detail = "The service that this service depends on is not normal,service name is {0},can't do recyclebin opreation.",
            advice = "Please check service data.")
    public static final String SERVICE_RECYCLEBIN_DEPEND_FAILED =
            ExceptionUtil.getErrorCode("service", "_recyclebin_depend_failed");

    /**
     * No argument. Its key also starts with an underscore, and it covers a depended-on service
     * that is missing rather than abnormal.
     */
    @ErrorInfoZh(desc = "业务回收站操作失败。", reason = "业务回收站操作失败。",
            detail = "该业务依赖的业务不存在，无法进行回收站操作。",
            advice = "请检查业务数据。")
    @ErrorInfoEn(desc = "Service recyclebin operation failed.", reason = "Service recyclebin operation failed.",
            detail = "The service that this service depends on does not exist, can't do recyclebin opreation.",
            advice = "Please check service data.")
    public static final String SERVICE_RECYCLEBIN_PARENTSERVICE_NOTEXIST =
            ExceptionUtil.getErrorCode("service", "_recyclebin_parentservice_notexist");

    /**
     * Three arguments in order: package name, file name, version. Note this differs from the order
     * used by MESSAGE_RESOURCE_GET_FAILED.
     */
    @ErrorInfoZh(desc = "业务上报失败。", reason = "获取资源上报文件失败。",
        detail = "获取资源上报文件失败，资源包名称:{0}，资源文件名称:{1}，版本号:{2}。", advice = "请检查该资源上报文件是否存在。")
    @ErrorInfoEn(desc = "Service report failed.",
            reason = "Failed to acquire the resource report file.",
            detail = "Failed to acquire the resource report file. Resource package name: {0}. Resource file name: {1}. Version: {2}.",
            advice = "Check whether the resource report file is exist.")
    public static final String SERVICE_REPORT_FAILED =
            ExceptionUtil.getErrorCode("service", "service_report_failed");

    /**
     * No argument. The text names one specific cause: turning a value back into a function is not
     * supported during recovery.
     */
    @ErrorInfoZh(desc = "业务还原失败。", reason = "还原编排数据失败。", detail = "不支持值转换到函数。",
            advice = "请联系Contoso工程师进行处理。")
    @ErrorInfoEn(desc = "Service recovery failed.", reason = "Recovery orchestrate implementation failed.",
            detail = "Not support transform value to function.",
            advice = "Contact Contoso technical support for troubleshooting.")
    public static final String DRAFTING_RECOVERY_FAILED =
            ExceptionUtil.getErrorCode("operate", "recovery_drafting_failed");

    /**
     * No argument. The advice suggests a soft delete, since the resource is absent from the lower
     * layer.
     */
    @ErrorInfoZh(desc = "业务还原失败。", reason = "还原发放数据失败。",
        detail = "下层系统（例如控制器）中不存在此资源，不支持还原。", advice = "请检查业务目标状态，判断是否软删除业务。")
    @ErrorInfoEn(desc = "Service recovery failed.", reason = "Recovery provision implementation failed.",
            detail = "This service does not exist in the lower-layer system (such as a controller) and cannot be restored.",
            advice = "Check the target status of the service and determine whether to soft delete the service.")
    public static final String FULFILLMENT_RECOVERY_FAILED =
            ExceptionUtil.getErrorCode("operate", "recovery_fulfillment_failed");

    /**
     * No argument. It reports that the current user lacks permission on this service.
     */
    @ErrorInfoZh(desc = "业务鉴权失败。", reason = "业务鉴权失败。", detail = "业务鉴权失败，当前用户没有权限操作该业务。",
            advice = "请检查用户权限。")
    @ErrorInfoEn(desc = "Service authentication failed.", reason = "Service authentication failed.", detail = "Service authentication failed,current user has no permission to operate this service.",
            advice = "Check user operation permission.")
    public static final String SERVICE_AUTH_FAILED =
            ExceptionUtil.getErrorCode("service", "auth_failed");

    /**
     * {0} is the extension interface that could not be found. EXTEND_OPERATION_EXECFAILED covers
     * the case where it is found but fails.
     */
    @ErrorInfoZh(desc = "拓展操作接口不存在。", reason = "拓展操作不存在。", detail = "拓展操作接口不存在，接口为 {0}。",
        advice = "请检查对应的接口插件。")
    @ErrorInfoEn(desc = "Extend operation interface does not exist.",
        reason = "Extend operation interface does not exist.",
        detail = "Extend operation interface does not exist, interface is {0}.",
        advice = "Check rest plugin existence.")
    public static final String EXTEND_OPER_INTERFACE_UNEXIST =
            ExceptionUtil.getErrorCode("service", "extendoperation_interface_unexist");

    /**
     * {0} is the extension interface whose execution failed.
     */
    @ErrorInfoZh(desc = "拓展操作执行失败。", reason = "拓展操作执行失败。", detail = "拓展操作执行失败，接口为 {0}。",
        advice = "请检查接口插件。")
    @ErrorInfoEn(desc = "Extend operation exec failed.", reason = "Extend operation exec failed.",
        detail = "Extend operation exec failed, interface is {0}.",
        advice = "Check rest plugin.")
    public static final String EXTEND_OPERATION_EXECFAILED =
            ExceptionUtil.getErrorCode("service", "extendoperation_exec_failed");


    /**
     * {0} is the service template. This code and the next two cover three cases for the type
     * field: absent, blank, and longer than 64.
     */
    @ErrorInfoZh(desc = "内部参数错误。", reason = "业务模板描述文件中不存在type字段。",
            detail = "业务模板描述文件中不存在type字段，业务模板为：{0}。", advice = "在业务模板描述文件中增加type字段。")
    @ErrorInfoEn(desc = "Internal parameter error.", reason = "Description file of service template does not have attribute type.",
            detail = "Description file of service template {0} does not have attribute type.",
            advice = "Please add attribute type to the description file of service template.")
    public static final String PACKAGE_SERVICE_DESC_NONE_TYPE =
            ExceptionUtil.getErrorCode("task", "package_service_desc_none_type");

    /**
     * Blank type field. The Chinese and English details both take the template as {0}.
     */
    @ErrorInfoZh(desc = "内部参数错误。", reason = "业务模板描述文件中type字段为空。",
            detail = "业务模板描述文件中，业务模板为：{0}。", advice = "请设置业务模板描述文件中的type字段。")
    @ErrorInfoEn(desc = "Internal parameter error.", reason = "The attribute type in the description file of service template is blank.",
            detail = "The attribute type in the description file of service template {0} is blank.",
            advice = "Please modify attribute type in the description file of service template.")
    public static final String PACKAGE_SERVICE_DESC_EMPTY_TYPE =
            ExceptionUtil.getErrorCode("task", "package_service_desc_empty_type");

    /**
     * The 64 limit exists only in these texts. Per "can not exceed 64", a 64-character type is
     * allowed and a 65-character one raises this code.
     */
    @ErrorInfoZh(desc = "内部参数错误。", reason = "业务模板描述文件中type字段长度不能大于64。",
            detail = "业务模板描述文件中type字段长度不能大于64，业务模板为：{0}。", advice = "请检查业务模板描述文件中type的值。")
    @ErrorInfoEn(desc = "Internal parameter error.", reason = "The length of type in the description file of service template can not exceed 64.",
            detail = "The length of type in the description file of service template {0} can not exceed 64.",
            advice = "Please check type attribute in the description file of service template.")
    public static final String PKG_SRV_DESC_TYPE_MAX_64 =
            ExceptionUtil.getErrorCode("task", "package_service_desc_type_max_than_64");


    /**
     * {0} is the URI whose resource was not found. The advice covers both the template and the
     * request data.
     */
    @ErrorInfoZh(desc = "参数校验失败。", reason = "参数校验失败。",
            detail = "URI资源不存在：{0}。", advice = "请检查业务模板或者输入参数的正确性。")
    @ErrorInfoEn(desc = "Service request parameter validate failed.", reason = "Service request parameter validate failed.",
            detail = "The URI resource is not exist:{0}.",
            advice = "Please check the template or the request data.")
    public static final String URI_RESOURCE_NOT_EXIST =
            ExceptionUtil.getErrorCode("service", "uri_resource_not_exist");

    /**
     * The range 60 to 1800 seconds is inclusive per the bracket notation and lives only in the
     * text. For example, 30 or 3600 would be reported with this code.
     */
    @ErrorInfoZh(desc = "参数校验失败。", reason = "参数校验失败。",
            detail = "Request-Time-Out的取值范围是[60s-1800s]。",
            advice = "请检查HTTP Header中的Request-Time-Out参数。")
    @ErrorInfoEn(desc = "Service request parameter validate failed.", reason = "Service request parameter validate failed.",
            detail = "The range of Request-Time-Out is [60s-1800s].",
            advice = "Please check the parameter Request-Time-Out in HTTP Header.")
    public static final String REQUEST_TIME_OUT_INVALID =
            ExceptionUtil.getErrorCode("service", "request_time_out_invalid");

    /**
     * Allowed limit is 10 to 2000 inclusive, stated only in the text. For example, 5 or 2500 fall
     * outside it.
     */
    @ErrorInfoZh(desc = "参数校验失败。", reason = "参数校验失败。",
            detail = "limit的取值范围是[10-2000]。",
            advice = "请检查查询参数中的limit参数。")
    @ErrorInfoEn(desc = "Service request parameter validate failed.", reason = "Service request parameter validate failed.",
            detail = "The range of limit is [10-2000].",
            advice = "Please check the parameter limit in query parameter.")
    public static final String REQUEST_PAGE_LIMIT_INVALID =
            ExceptionUtil.getErrorCode("service", "request_page_limit_invalid");

    /**
     * Allowed offset is 0 to 5000000 inclusive, stated only in the text. A negative offset falls
     * below the range.
     */
    @ErrorInfoZh(desc = "参数校验失败。", reason = "参数校验失败。",
            detail = "offset的取值范围是[0-5000000]。",
            advice = "请检查查询参数中的offset参数。")
    @ErrorInfoEn(desc = "Service request parameter validate failed.", reason = "Service request parameter validate failed.",
            detail = "The range of offset is [0-5000000].",
            advice = "Please check the parameter offset in query parameter.")
    public static final String REQUEST_PAGE_OFFSET_INVALID =
            ExceptionUtil.getErrorCode("service", "request_page_offset_invalid");

    /**
     * No argument. It is a generic failure of the service state machine and points the user to
     * support.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务状态机执行错误。",
            detail = "业务状态机执行错误。",
            advice = "请联系Contoso工程师进行处理。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Service state machine exection error.",
            detail = "Service state machine exection error.",
            advice = "Contact Contoso technical support for troubleshooting.")
    public static final String SERVICESTATE_MACHINE_ERROR =
            ExceptionUtil.getErrorCode("service", "statemachine_error");

    /**
     * Only asc and desc are listed in the text as accepted sortBy values.
     */
    @ErrorInfoZh(desc = "参数校验失败。", reason = "参数校验失败。",
            detail = "sortBy的取值范围是[asc, desc]。",
            advice = "请检查查询参数中的sortBy参数。")
    @ErrorInfoEn(desc = "Service request parameter validate failed.", reason = "Service request parameter validate failed.",
            detail = "The range of sortBy is [asc, desc].",
            advice = "Please check the parameter sortBy in query parameter.")
    public static final String REQUEST_SORT_BY_INVALID =
            ExceptionUtil.getErrorCode("service", "request_sort_by_invalid");

    /**
     * Although its name and key mention success, it reports a failed operation. The success
     * applies only to the automatic rollback that followed.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务自动回滚成功。",
            detail = "业务操作失败，自动回滚成功。",
            advice = "请检查业务操作失败具体原因。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Service auto rollback successfully.",
            detail = "Service operation failed, but auto rollback successfully.",
            advice = "Please check detail reason of failed opertion.")
    public static final String SERVICE_ROLLBACK_OPERATION_SUCCESS =
            ExceptionUtil.getErrorCode("service", "rollback_operation_success");

    /**
     * Holds a literal string instead of calling getErrorCode, so it is a compile-time constant.
     * Java copies its value into other compiled classes and allows it as a switch case label,
     * which means changing the text needs those callers recompiled. {0} carries the error text.
     */
    @ErrorInfoZh(desc = "业务执行失败。", reason = "内部处理异常。",
            detail = "内部处理异常，错误信息：{0}。",
            advice = "该问题处理复杂，请联系Contoso工程师。")
    @ErrorInfoEn(desc = "Service execute failed.", reason = "Inner process exception.",
            detail = "Inner process error,error info: {0}.",
            advice = "Contact Contoso engineers to rectify the fault.")
    public static final String INNER_PROCESS_FAILED =
            "management.inner_process.failed";

    /**
     * Literal compile-time constant, like INNER_PROCESS_FAILED, and it takes no argument.
     */
    @ErrorInfoZh(desc = "业务执行失败。", reason = "内部处理未知异常。",
            detail = "内部处理未知异常。",
            advice = "该问题处理复杂，请联系Contoso工程师。")
    @ErrorInfoEn(desc = "Service execute failed.", reason = "Inner process unknown exception occurred.",
            detail = "Inner process unknown exception occurred.",
            advice = "Contact Contoso engineers to rectify the fault.")
    public static final String INNER_UNKNOWN_ERROR =
            "management.inner_unknown.error";

    /**
     * Literal compile-time constant. {0} is the operation type that failed the rollback check.
     */
    @ErrorInfoZh(desc = "业务执行失败。", reason = "当前业务不支持回滚。",
            detail = "操作类型:{0} 的业务不支持回滚。",
            advice = "该问题处理复杂，请联系Contoso工程师。")
    @ErrorInfoEn(desc = "Service execute failed.", reason = "Failed to rollback the service.",
            detail = "The service whose operation type is {0} cannot be rolled back.",
            advice = "Contact Contoso engineers to rectify the fault.")
    public static final String ROLLBACK_OPERTYPE_VALIDATE_FAILED =
            "rollback.opertype.validatefailed";

    /**
     * Uses the "servicetype" module. {0} is the service type value whose format was rejected.
     */
    @ErrorInfoZh(desc = "参数校验失败。", reason = "业务类型格式校验错误。",
            detail = "业务类型{0}格式校验错误。",
            advice = "请按照正确的格式配置业务类型后重试。")
    @ErrorInfoEn(desc = "Failed to verify service parameters.",
            reason = "Incorrect service type format",
            detail = "Invalid service type:{0}",
            advice = "Configure the service type in the correct format and try again.")
    public static final String SERVICETYPE_FORMAT_ERROR = ExceptionUtil.getErrorCode("servicetype", "formaterror");

    /**
     * No argument. The texts allow resume only for a pending service that is not awaiting deletion
     * and has no failed create or modify.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "待删除、创建、修改失败、非Pending状态的业务，不支持resume操作。",
            detail = "待删除、创建、修改失败、非Pending状态的业务，不支持resume操作。", advice = "对于创建、修改失败的业务，应执行回滚或者重试操作。")
    @ErrorInfoEn(desc = "Service operation failed.",
            reason = "Services to be deleted, or services that failed to be created or modified, or the state of service is not pending cannot resume.",
            detail = "Services to be deleted, or services that failed to be created or modified, or the state of service is not pending cannot resume.",
            advice = "Perform rollback or retry for services that failed to be created or modified.")
    public static final String SERVICE_CANNOT_RESUME =
            ExceptionUtil.getErrorCode("service", "service_cannot_resume");

    /**
     * No argument. It covers an upgrade attempted on a service that is pending deletion, and the
     * advice is to delete it again.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "待删除的业务，不支持升级操作。",
            detail = "待删除的业务，不支持升级操作。", advice = "对于待删除的业务，应执行再次删除操作。")
    @ErrorInfoEn(desc = "Service operation failed.",
            reason = "Services to be deleted cannot upgrade.",
            detail = "Services to be deleted cannot upgrade.",
            advice = "Perform delete for services that to be deleted.")
    public static final String SERVICE_CANNOT_UPGRADE =
            ExceptionUtil.getErrorCode("service", "service_cannot_upgrade");

    /**
     * No argument. The advice is to upload a newer package, since the current Y-version is already
     * the newest.
     */
    @ErrorInfoZh(desc = "业务Y版本升级失败。", reason = "业务Y版本升级失败。",
        detail = "当前业务Y版本已经为最新版本，无需进行更新。", advice = "请上传新的业务版本后再进行升级操作。")
    @ErrorInfoEn(desc = "Service y-version upgrade failed.", reason = "Service y-version upgrade failed.",
        detail = "Y-version of current service is already newest, no need to upgrade.",
        advice = "Please upload new service package and then upgrade version.")
    public static final String YVERSION_ALREADY_NEWEST =
            ExceptionUtil.getErrorCode("service", "y_version_already_newest");

    /**
     * No argument. It blocks an operation while uncommitted data exists, and that data has to be
     * rolled back first.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "当前操作无法进行。",
            detail = "当前操作无法进行，当前业务存在未提交的业务数据，需要先回滚掉对应数据。",
            advice = "请先回滚掉对应数据，然后进行操作。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Current operation can not be executed.",
            detail = "Current operation can not be executed, uncommited data exists in current service, need to rollback first.",
            advice = "Please rollback related data and then do current operation.")
    public static final String UNCOMMITED_SERVICE_EXIST =
            ExceptionUtil.getErrorCode("service", "uncommited_service_exist");

    /**
     * Narrower than UNCOMMITED_SERVICE_EXIST: the uncommitted data is in a state that does not
     * permit modification.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "当前操作无法进行。",
        detail = "当前业务存在状态不支持修改的未提交业务数据，需要先回滚掉对应数据。",
        advice = "请先回滚掉对应数据，然后进行操作。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Current operation can not be executed.",
            detail = "There is uncommited data exists in current service, and its state doesn't support modification,need to rollback first.",
            advice = "Please rollback uncommited data and then do current operation.")
    public static final String UNCOMMITED_SERVICE_NOT_SUPPORT_MODIFY =
            ExceptionUtil.getErrorCode("service", "uncommited_service_state_notsupport");

    /**
     * No argument. Only uncommitted work that finished successfully may be committed again.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "当前操作无法进行。",
            detail = "当前操作无法进行，只能对已执行完成的未提交业务继续进行提交。",
            advice = "请先回滚掉未提交业务，然后再进行操作。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Current operation can not be executed.",
            detail = "Current operation can not be executed, only successful finished service can be commited again.",
            advice = "Please rollback uncommited service first and then do operation.")
    public static final String STEPFORWARD_SERVICE_CONFLICT =
            ExceptionUtil.getErrorCode("service", "stepforward_service_conflict");

    /**
     * The maximum of 100 is stated only in these texts. The count check that raises this code must
     * use the same number.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "批量删除业务数量超过100条",
            detail = "当前操作无法进行，批量删除数量超过100条",
            advice = "单次批量删除业务数量应少于100条")
    @ErrorInfoEn(desc = "Service operation failed.",
            reason = "The number of services to be deleted exceeds 100.",
            detail = "Operation failed. The number of services to be deleted exceeds 100.",
            advice = "The number of services to be deleted at a time must be less than 100.")
    public static final String EXCEEDED_MAX_DELETE_NUM =
            ExceptionUtil.getErrorCode("service", "exceeded_max_delete_num");

    /**
     * No argument. It pairs with STEP_BACKWARD_STATE_ERROR, and the two cover state moves in
     * opposite directions.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "当前操作无法进行。",
            detail = "当前操作无法进行，业务发放状态只能后向迁移，不能前向迁移。",
            advice = "请检查业务请求数据，然后进行操作。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Current operation can not be executed.",
            detail = "Current operation can not be executed, service state can only be transfered forwardly.",
            advice = "Please check request data, and then do operation.")
    public static final String STEPFORWARD_STATE_ERROR =
        ExceptionUtil.getErrorCode("service", "stepforward_state_error");

    /**
     * Uses the "parentservice" module. It covers creating a service whose parent does not exist.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务的父业务不存在。",
            detail = "业务的父业务不存在，无法进行创建操作。",
            advice = "请检查对应父业务存在性。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "The parent service does not exist.",
            detail = "The parent service does not exist, can not do create operation.",
            advice = "Check the parent service existence.")
    public static final String PARENT_SERVICE_NOTEXIST =
            ExceptionUtil.getErrorCode("parentservice", "notexist");

    /**
     * Uses the "batchrecover" module. The detail names an empty data file directory as the wrong
     * parameter.
     */
    @ErrorInfoZh(desc = "业务批量恢复操作失败。", reason = "操作请求参数错误。",
            detail = "操作请求参数错误，待导入文件路径为空。",
            advice = "请检查请求参数正确性。")
    @ErrorInfoEn(desc = "Service batch recover operation failed.", reason = "Operation parameter is wrong.",
            detail = "Operation parameter is wrong, data file dir is empty.",
            advice = "Please check request data, and then do operation.")
    public static final String SERVICE_BATCHRECOVER_PARAMERROR =
            ExceptionUtil.getErrorCode("batchrecover", "param_error");

    /**
     * No argument. The data file sync failed during batch recovery.
     */
    @ErrorInfoZh(desc = "业务批量恢复操作失败。", reason = "数据文件同步失败。",
            detail = "业务批量恢复操作失败，数据文件同步失败。",
            advice = "请联系Contoso工程师处理。")
    @ErrorInfoEn(desc = "Service batch recover operation failed.", reason = "Data file sync failed.",
            detail = "Service batch recover operation failed,data file sync failed.",
            advice = "Contact Contoso technical support for troubleshooting.")
    public static final String SERVICE_BATCHRECOVER_SYNCFILE_FAILED =
            ExceptionUtil.getErrorCode("batchrecover", "syncfile_failed");

    /**
     * No argument, and the maximum task count appears nowhere here. The advice is to wait for
     * running tasks to finish.
     */
    @ErrorInfoZh(desc = "业务批量恢复任务创建失败。", reason = "业务批量恢复任务创建失败。",
            detail = "当前批量恢复任务数量达到最大值，无法在创建当前任务。",
            advice = "请等待其他任务结束后重试。")
    @ErrorInfoEn(desc = "Service batch recover task create failed.", reason = "Service batch recover task create failed.",
            detail = "Batch recover task size reached maximum, can not create current task.",
            advice = "Please wait util running task finished, then retry.")
    public static final String BATACHRECOVER_TASK_OVER_MAXIMUM =
            ExceptionUtil.getErrorCode("batchrecover", "task_overmax");

    /**
     * No argument. It covers an unexpected error during batch recovery.
     */
    @ErrorInfoZh(desc = "业务批量恢复操作失败。", reason = "业务批量恢复操作失败。",
            detail = "业务批量恢复操作失败，业务批量恢复过程中发生了未知异常。",
            advice = "请联系Contoso工程师处理。")
    @ErrorInfoEn(desc = "Service batch recover operation failed.", reason = "Service batch recover operation failed.",
            detail = "Service batch recover operation failed, unknown error occurs in recover operation.",
            advice = "Contact Contoso technical support for troubleshooting.")
    public static final String SERVICE_BATACHRECOVER_UNKNOWNERROR =
            ExceptionUtil.getErrorCode("batchrecover", "unknown_error");

    /**
     * No argument. It reports that the batch recovery task does not exist.
     */
    @ErrorInfoZh(desc = "业务批量恢复任务不存在。", reason = "业务批量恢复任务不存在。",
            detail = "业务批量恢复任务不存在，业务批量恢复过程中发生了未知异常。",
            advice = "请联系Contoso工程师处理。")
    @ErrorInfoEn(desc = "Service batch recover task does not exist.", reason = "Service batch recover task does not exist.",
            detail = "Service batch recover task does not exist, unknown error occurs in recover operation.",
            advice = "Contact Contoso technical support for troubleshooting.")
    public static final String BATACHRECOVER_NOT_EXIST =
            ExceptionUtil.getErrorCode("batchrecover", "not_exist");

    /**
     * No argument. It reports that the task was stopped before it ran.
     */
    @ErrorInfoZh(desc = "业务批量恢复任务被停止了。", reason = "业务批量恢复任务被停止了。",
            detail = "业务批量恢复任务被停止了，此任务未被执行。",
            advice = "请联系Contoso工程师处理。")
    @ErrorInfoEn(desc = "Service batch recover task has been stopped.", reason = "Service batch recover task has been stopped.",
            detail = "Service batch recover task has been stopped, this task did not excute.",
            advice = "Contact Contoso technical support for troubleshooting.")
    public static final String BATACHRECOVER_TASK_STOPPED =
            ExceptionUtil.getErrorCode("batchrecover", "task_stopped");

    /**
     * No argument. The texts point to restconf-register.json as the source of the missing service
     * type.
     */
    @ErrorInfoZh(desc = "DOSE模板未找到。", reason = "restconf-register.json文件配置错误。",
            detail = "restconf-register.json文件配置错误，OSE模板未找到。",
            advice = "请配置正确restconf-register.json")
    @ErrorInfoEn(desc = "failed to find service type.", reason = "restconf-register.json configure error.",
            detail = "restconf-register.json configure error, failed to find service type.",
            advice = "restconf-register.json configure error, failed to find service type.")
    public static final String SERVICETYPE_ISNOTFOUND =
            ExceptionUtil.getErrorCode("servicetype", "notfound");

    /**
     * Shares the "servicetype" module. All four texts in each language repeat the same phrase, and
     * no argument is taken.
     */
    @ErrorInfoZh(desc = "url 长度不够。", reason = "url 长度不够。",
            detail = "url 长度不够。",
            advice = "url 长度不够。")
    @ErrorInfoEn(desc = "url length is insufficient.", reason = "url length is insufficient.",
            detail = "url length is insufficient.",
            advice = "url length is insufficient.")
    public static final String URL_ISINSUFFICIENT =
            ExceptionUtil.getErrorCode("servicetype", "insufficient");

    /**
     * {0} is the URI path that was rejected.
     */
    @ErrorInfoZh(desc = "参数校验失败。", reason = "参数校验失败。",
            detail = "URI路径不正确：{0}。",
            advice = "请检查URI路径的正确性。")
    @ErrorInfoEn(desc = "Service request parameter validate failed.", reason = "Service request parameter validate failed.",
            detail = "The URI path is incorrect:{0}.",
            advice = "Check the correctness of the URI path.")
    public static final String URI_PATH_ERROR =
            ExceptionUtil.getErrorCode("service", "uri_path_error");

    /**
     * {0} is the data-overwrite value found in restconf-register.json.
     */
    @ErrorInfoZh(desc = "参数校验失败。", reason = "参数校验失败。",
            detail = "restconf-register.json配置文件的data-overwrite配置项不正确：{0}。",
            advice = "请检查restconf-register.json配置文件的data-overwrite配置项。")
    @ErrorInfoEn(desc = "Service request parameter validate failed.", reason = "Service request parameter validate failed.",
            detail = "The data-overwrite configuration item of the restconf-register.json configuration file is incorrect: {0}.",
            advice = "Check the data-overwrite configuration item of the restconf-register.json configuration file.")
    public static final String METHOD_REFLECT_FAILED =
            ExceptionUtil.getErrorCode("service", "method_reflect_failed");

    /**
     * No argument. It rejects rolling back to a history node once the service package has had an
     * incompatible upgrade after that node.
     */
    @ErrorInfoZh(desc = "历史业务回退失败。", reason = "历史业务回退失败。",
            detail = "该历史业务节点生成之后，对应的业务包进行过不兼容性升级，无法进行意图回退或者配置回退操作。",
            advice = "请尝试进行其它操作。")
    @ErrorInfoEn(desc = "History service rollback failed.", reason = "History service rollback failed.",
            detail = "Incompatible upgrade of corresponding service package occured after this history node, can not do rollback operation.",
            advice = "Please try other operation.")
    public static final String YVERSION_CHANGE_NOTSUPPORT_ROLLBACK =
            ExceptionUtil.getErrorCode("service", "y_version_change_notsupport_rollback");

    /**
     * Recycle-bin counterpart of YVERSION_CHANGE_NOTSUPPORT_ROLLBACK, with the same
     * incompatible-upgrade condition.
     */
    @ErrorInfoZh(desc = "回收站业务恢复失败。", reason = "回收站业务恢复失败。",
            detail = "该业务入回收站后，对应的业务包进行过不兼容型升级，无法进行意图恢复或者配置恢复操作。",
            advice = "请尝试进行其它操作。")
    @ErrorInfoEn(desc = "Service recyclebin recover operation failed.", reason = "Service recyclebin recover operation failed.",
            detail = "Incompatible upgrade of corresponding service package occured after deleting this service to recybin, can not do recover operation.",
            advice = "Please try other operation.")
    public static final String YVERSION_CHANGE_NOTSUPPORT_RECOVER =
            ExceptionUtil.getErrorCode("service", "y_version_change_notsupport_recover");

    /**
     * {0} is the service that is already in the recycle bin.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务已经在回收站中。",
            detail = "业务{0}已经在回收站中，无法执行当前操作。",
            advice = "请检查回收站数据。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Service exist in recycle bin.",
            detail = "Service {0} exists in the recycle bin. This operation cannot be executed.",
            advice = "Please check the recycle bin data.")
    public static final String SERVICE_EXIST_IN_RECYCLE =
            ExceptionUtil.getErrorCode("service", "service_exist_in_recycle");

    /**
     * No argument. While a version upgrade has failed, rollback is refused, and the advice is to
     * retry the upgrade.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务回滚操作失败。",
            detail = "当前业务版本升级失败，无法进行回滚操作。",
            advice = "请先尝试业务模板升级操作。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Service rollback operation failed.",
            detail = "Service rollback operation failed, because service version upgrade failed.",
            advice = "Please retry version upgrade operation.")
    public static final String VERSION_UPGRADEFAILED_NOTSUPPORT_ROLLBACK =
            ExceptionUtil.getErrorCode("service", "version_upgradefailed_notsupport_rollback");

    /**
     * Same condition as VERSION_UPGRADEFAILED_NOTSUPPORT_ROLLBACK, applied to delete.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务删除操作失败。",
            detail = "当前业务版本升级失败，无法进行删除操作。",
            advice = "请先尝试业务模板升级操作。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Service delete operation failed.",
            detail = "Service delete operation failed, because service version upgrade failed.",
            advice = "Please retry version upgrade operation.")
    public static final String VERSION_UPGRADEFAILED_NOTSUPPORT_DELETE =
            ExceptionUtil.getErrorCode("service", "version_upgradefailed_notsupport_delete");

    /**
     * Uses the "config" module. {0} is the configuration name that already exists.
     */
    @ErrorInfoZh(desc = "配置名称冲突。", reason = "配置名称冲突。",
            detail = "配置 {0} 已经存在，不能重复创建。",
            advice = "请修改配置名称后重试。")
    @ErrorInfoEn(desc = "Configuration name conflicts.", reason = "Configuration name conflicts.",
            detail = "Configuration name {0} already exists and cannot be created repeatedly.",
            advice = "Please change configuration name and try again.")
    public static final String SERVICE_CONFIG_CONFLICT =
            ExceptionUtil.getErrorCode("config", "name_conflict");

    /**
     * {0} is the configuration name that was not found.
     */
    @ErrorInfoZh(desc = "配置不存在。", reason = "配置不存在。",
            detail = "配置 {0} 不存在。",
            advice = "请修改配置名称后重试。")
    @ErrorInfoEn(desc = "Configuration not exist.", reason = "Configuration not exist.",
            detail = "Configuration {0} not exist.",
            advice = "Please change configuration name and try again.")
    public static final String SERVICE_CONFIG_NOT_EXIST =
            ExceptionUtil.getErrorCode("config", "not_exist");

    /**
     * {0} carries the validation error text for configuration parameters.
     */
    @ErrorInfoZh(desc = "参数校验失败。", reason = "参数校验失败。",
            detail = "参数校验失败，错误信息为：{0}。",
            advice = "请检查请求参数。")
    @ErrorInfoEn(desc = "Parameter validate failed.", reason = "Parameter validate failed.",
            detail = "Parameter validate failed, error info:{0}.",
            advice = "Please check parameters.")
    public static final String SERVICE_CONFIG_VALIDATE_ERROR =
            ExceptionUtil.getErrorCode("config", "parameter_error");

    /**
     * Two arguments: {0} is the rejected field and {1} lists the sortable fields. For example,
     * "age" and "name, status" give "The age field does not support sorting. The following fields
     * support sorting: name, status.".
     */
    @ErrorInfoZh(desc = "参数校验失败。", reason = "参数校验失败。",
            detail = "该值{0}不支持排序，可用的排序取值为：{1}。",
            advice = "请检查请求参数。")
    @ErrorInfoEn(desc = "Parameter validate failed.", reason = "Parameter validate failed.",
            detail = "The {0} field does not support sorting. The following fields support sorting: {1}.",
            advice = "Please check parameters.")
    public static final String MEMBER_SERVICE_SORT_FIELD_ERROR =
            ExceptionUtil.getErrorCode("memberservice", "parameter_error");

    /**
     * No argument. It is the counterpart of STEPFORWARD_STATE_ERROR for the opposite direction.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "当前操作无法进行。",
            detail = "当前操作无法进行，业务发放状态只能往后迁移。",
            advice = "请检查业务请求数据，然后进行操作。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Current operation can not be executed.",
            detail = "Current operation can not be executed, service state can only be transferred backward.",
            advice = "Please check request data, and then do operation.")
    public static final String STEP_BACKWARD_STATE_ERROR =
            ExceptionUtil.getErrorCode("service", "step_backward_state_error");

    /**
     * {0} is the subservice that still depends on this service. Its key also begins with an
     * underscore.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "当前操作无法进行。",
            detail = "存在依赖此业务的子业务未被删除，名称为：{0}。",
            advice = "请先删除子业务。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Current operation can not be executed.",
            detail = "Some subservices that depend on the service are not deleted, subservice name is {0}.",
            advice = "Please delete the subservice firstly.")
    public static final String SERVICE_DELETE_CHILD_DEPEND_FAILED =
            ExceptionUtil.getErrorCode("service", "_delete_child_depend_failed");

    /**
     * No argument, unlike DRAFTING_UNKNOWN_ERROR. The advice refers the user to the detailed error
     * reported with it.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "业务编排失败。",
            detail = "业务编排失败，编排过程中发生了错误。", advice = "请查看具体报错信息，然后根据建议进行排查处理。")
    @ErrorInfoEn(desc = "Service operation failed.",  reason = "Failed to orchestrate services.",
            detail = "Service orchestrate failed, exception occurs in orchestration.",
            advice = "Check the detailed error information and rectify the fault based on the suggestions.")
    public static final String DRAFTING_CHILD_ERROR =
            ExceptionUtil.getErrorCode("drafting", "child_error");

    /**
     * {0} is the service whose reference count could not be changed. The advice to retry later
     * marks this as a transient condition.
     */
    @ErrorInfoZh(desc = "业务操作失败。", reason = "修改引用计数失败。",
            detail = "修改业务{0}的引用计数失败。", advice = "请稍后重试。")
    @ErrorInfoEn(desc = "Service operation failed.", reason = "Modify reference count failed.",
            detail = "Reference count of service {0} cannot be modified.", advice = "Please retry later.")
    public static final String OPER_REFER_COUNT_FAILED =
            ExceptionUtil.getErrorCode("operate", "refer_count_failed");
}
