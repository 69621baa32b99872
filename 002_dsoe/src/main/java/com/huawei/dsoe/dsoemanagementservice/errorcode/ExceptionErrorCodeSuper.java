/*
 * Holds shared Chinese and English description and advice texts for exception error codes. Most
 * constants are package-private statics, so only classes in this package can read them. The one
 * public constant, SERVICE_QUERY_FAILED_ZH, is readable from anywhere. The protected constructor
 * keeps direct instantiation to subclasses and this package.
 */
package com.huawei.dsoe.dsoemanagementservice.errorcode;

/**
 * 抛出异常错误码信息处理类
 *
 */
public class ExceptionErrorCodeSuper {
    /**
     * 默认中文描述，中文描述默认为“业务执行失败。”
     */
    static final String DEF_DESC_CN = "业务执行失败。";

    /**
     * 默认英文描述，英文描述默认为“Service execute failed.”
     */
    static final String DEF_DESC_EN = "Service execute failed.";

    /**
     * 默认中文建议，中文建议默认为“该问题处理复杂，请联系Acme工程师。”
     */
    static final String DEF_ADV_CN = "该问题处理复杂，请联系Acme工程师。";

    /**
     * 默认英文建议，英文建议默认为“Contact Acme engineers to rectify the fault.”
     */
    static final String DEF_ADV_EN = "Contact Acme engineers to rectify the fault.";

    /**
     * The _EN and _ZH constants come in matching pairs, one per language, and are meant to be
     * chosen together.
     */
    static final String CHECK_THE_REQ_PARA_TYPE_EN = "Check the request parameter type.";

    static final String CHECK_THE_REQ_PARA_TYPE_ZH = "请检查请求参数类型。";

    static final String PARA_VERIFY_FAIL_ZH = "参数校验失败。";

    static final String PARA_VERIFY_FAIL_EN = "Service request parameter validate failed.";

    static final String SERVICE_OPER_FAILED_ZH = "业务操作失败。";

    static final String SERVICE_OPERATE_FAILED_EN = "Service operation failed.";

    static final String REQUESTPARA_VERIFY_FAIL_ZH = "业务请求参数校验失败。";

    static final String REQUESTPARA_VERIFY_FAIL_EN = "Service request parameter validate failed.";

    static final String PLS_CHECK_REQUESTPARA_ZH = "请检查业务请求参数。";

    static final String PLS_CHECK_REQUESTPARA_EN = "Check service request parameters.";

    /**
     * Differs from SERVICE_OPERATE_FAILED_EN only by a trailing space, so the two strings are not
     * equal when compared or concatenated.
     */
    static final String SERVICE_OPERATION_FAILED_EN = "Service operation failed. ";

    static final String INNER_PARAM_ERROR_ZH = "内部参数错误。";

    static final String INNER_PARAM_ERROR_EN = "Internal parameter error.";

    static final String SERVICE_STAT_FAILED_EN = "Service statistics failed.";

    static final String FAILED_TO_QUERY_SERVICE_EN = "Failed to query the service.";

    static final String PLS_CHECK_OBJ_STATUS_ZH = "请检查业务目标状态，判断是否软删除业务。";

    static final String PLS_CHECK_OBJ_STATUS_EN =
            "Check the target status of the service and determine whether to soft delete the service.";

    /**
     * Holds the same text as the public SERVICE_QUERY_FAILED_ZH, but only classes in this package
     * can read this one.
     */
    static final String FAILED_TO_QUERY_SERVICE_ZH = "业务查询失败。";

    public static final String SERVICE_QUERY_FAILED_ZH = "业务查询失败。";

    static final String SERVICE_STAT_FAILED_ZH = "业务统计失败。";

    /**
     * 构造函数，仅供子类使用
     */
    protected ExceptionErrorCodeSuper() {
    }
}
