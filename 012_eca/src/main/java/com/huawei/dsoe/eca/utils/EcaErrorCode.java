/*
 * Defines the error-code keys of the closed-loop engine, each a dotted string of the form
 * closedloop.eca.<name>.error. Every key carries a Chinese and an English annotation with four
 * texts: desc, reason, detail and advice. Many codes share desc and advice through the plain
 * String constants at the top. Annotation values must be compile-time constants, and interface
 * fields are implicitly public static final, so these constants can be used there. Details with
 * numbered placeholders such as {0} or {1} expect that many values supplied with the error, in
 * that order.
 */
package com.huawei.dsoe.eca.utils;

import com.huawei.dsoe.cbb.exception.anno.ErrorInfoEn;
import com.huawei.dsoe.cbb.exception.anno.ErrorInfoZh;

/**
 * ClosedLoop Error Code
 */
public interface EcaErrorCode {
    /****************************************************** 描述和建议信息***************************************************/
    /**
     * 记录错误的描述信息
     */
    String DESC_ACTION_EXEC_FAILED_CN = "动作执行失败。";
    /**
     * Shared desc for action failures: feasibility check, execution, rollback, undefined action
     * and low-layer service errors.
     */
    String DESC_ACTION_EXEC_FAILED_EN = "Failed to execute action.";

    /**
     * Shared desc for the record codes: invalid state, missing record and operation conflict.
     */
    String DESC_RECORD_OPER_FAILED_CN = "闭环记录操作失败。";
    String DESC_RECORD_OPER_FAILED_EN = "Failed to operate closedloop record.";

    /**
     * Shared desc for parameter codes: enum out of range, invalid parameter and unparsable
     * package.
     */
    String DESC_INNER_PARAM_ERROR_ZH = "内部参数错误。";
    String DESC_INNER_PARAM_ERROR_EN = "Internal parameter error.";

    /**
     * Default advice for most codes; the conflict, low-layer, rule-package, empty-rule and
     * package-conflict codes set their own advice instead.
     */
    String ADV_CK_DETAIL_CN = "请查看具体报错信息，然后根据建议进行排查处理。";
    String ADV_CK_DETAIL_EN = "Check the detailed error information and rectify the fault based on the suggestions.";


    /**
     * A display name in both languages plus the dotted key closedloop.eca.auto.mode, which lacks
     * the .error suffix of the codes below.
     */
    String DESC_ECA_AUTO_MODE_CN = "ECA自动闭环能力";
    String DESC_ECA_AUTO_MODE_EN = "ECA Auto Model";
    String DESC_ECA_AUTO_MODE = "closedloop.eca.auto.mode";

    /**
     * Has no placeholders, so it needs no values; reason and detail are the same.
     */
    @ErrorInfoZh(
            desc = DESC_ACTION_EXEC_FAILED_CN,
            reason = "执行闭环规则可行性检测时发生错误。",
            detail = "执行闭环规则可行性检测时发生错误。",
            advice = ADV_CK_DETAIL_CN
    )
    @ErrorInfoEn(
            desc = DESC_ACTION_EXEC_FAILED_EN,
            reason = "Error occurred when checking closedloop action feasibility.",
            detail = "Error occurred when checking closedloop action feasibility.",
            advice = ADV_CK_DETAIL_EN
    )
    String CHECK_FEASIBILITY_FAILED = "closedloop.eca.check_feasibility_failed.error";


    @ErrorInfoZh(
            desc = DESC_ACTION_EXEC_FAILED_CN,
            reason = "执行闭环动作时发生错误。",
            detail = "执行闭环动作时发生错误。",
            advice = ADV_CK_DETAIL_CN
    )
    @ErrorInfoEn(
            desc = DESC_ACTION_EXEC_FAILED_EN,
            reason = "Error occurred when executing closedloop action.",
            detail = "Error occurred when executing closedloop action.",
            advice = ADV_CK_DETAIL_EN
    )
    String EXECUTE_ACTION_FAILED = "closedloop.eca.execute_action_failed.error";

    /**
     * Rollback counterpart of EXECUTE_ACTION_FAILED, with the same desc and advice.
     */
    @ErrorInfoZh(
            desc = DESC_ACTION_EXEC_FAILED_CN,
            reason = "执行闭环动作回滚时发生错误。",
            detail = "执行闭环动作回滚时发生错误。",
            advice = ADV_CK_DETAIL_CN
    )
    @ErrorInfoEn(
            desc = DESC_ACTION_EXEC_FAILED_EN,
            reason = "Error occurred when executing closedloop action rollback.",
            detail = "Error occurred when executing closedloop action rollback.",
            advice = ADV_CK_DETAIL_EN
    )
    String EXECUTE_ROLLBACK_FAILED = "closedloop.eca.execute_rollback_failed.error";

    /**
     * {0} takes the record's current state.
     */
    @ErrorInfoZh(
            desc = DESC_RECORD_OPER_FAILED_CN,
            reason = "闭环记录状态错误。",
            detail = "闭环记录当前状态是{0}，无法执行当前操作。",
            advice = ADV_CK_DETAIL_CN
    )
    @ErrorInfoEn(
            desc = DESC_RECORD_OPER_FAILED_EN,
            reason = "The state of closedloop record is invalid.",
            detail = "The state of closedloop record is {0}, operation cannot be executed.",
            advice = ADV_CK_DETAIL_EN
    )
    String RECORD_STATE_INVALID = "closedloop.eca.record_state_invalid.error";

    @ErrorInfoZh(
            desc = DESC_RECORD_OPER_FAILED_CN,
            reason = "闭环记录不存在。",
            detail = "闭环记录不存在。",
            advice = ADV_CK_DETAIL_CN
    )
    @ErrorInfoEn(
            desc = DESC_RECORD_OPER_FAILED_EN,
            reason = "Closedloop record not exist.",
            detail = "Closedloop record not exist.",
            advice = ADV_CK_DETAIL_EN
    )
    String RECORD_NOT_EXIST = "closedloop.eca.record_not_exist.error";

    /**
     * {0} takes the name of the undefined action.
     */
    @ErrorInfoZh(
            desc = DESC_ACTION_EXEC_FAILED_CN,
            reason = "闭环动作未定义。",
            detail = "闭环动作{0}未定义。",
            advice = ADV_CK_DETAIL_CN
    )
    @ErrorInfoEn(
            desc = DESC_ACTION_EXEC_FAILED_EN,
            reason = "ClosedLoop action is not defined.",
            detail = "Closedloop action {0} is not defined.",
            advice = ADV_CK_DETAIL_EN
    )
    String ACTION_NOT_DEFINED = "closedloop.eca.action_not_defined.error";

    /**
     * Uses its own desc instead of a shared constant; {0} carries the underlying error message.
     */
    @ErrorInfoZh(
            desc = "内部处理异常。",
            reason = "内部处理异常。",
            detail = "内部处理异常，错误信息：{0}。",
            advice = ADV_CK_DETAIL_CN
    )
    @ErrorInfoEn(
            desc = "Inner process exception.",
            reason = "Inner process exception.",
            detail = "Inner process exception,error info: {0}.",
            advice = ADV_CK_DETAIL_EN
    )
    String INNER_ERROR = "closedloop.eca.inner.error";

    /**
     * Takes two values: {0} is the parameter name and {1} its rejected value. The key ends in
     * enum_out_of_range, which differs from the constant name.
     */
    @ErrorInfoZh(
            desc = DESC_INNER_PARAM_ERROR_ZH,
            reason = "枚举值参数超出范围。",
            detail = "枚举值参数 {0} 超出范围，参数值为：{1}。",
            advice = ADV_CK_DETAIL_CN
    )
    @ErrorInfoEn(
            desc = DESC_INNER_PARAM_ERROR_EN,
            reason = "The enumerated parameter is out of range.",
            detail = "The enumerated parameter {0} is out of range,value is:{1}.",
            advice = ADV_CK_DETAIL_EN
    )
    String ENUM_VALUE_INVALID = "closedloop.eca.enum_out_of_range.error";


    /**
     * Same two-value form as ENUM_VALUE_INVALID, {0} parameter name and {1} value, for parameters
     * that are not enums.
     */
    @ErrorInfoZh(
            desc = DESC_INNER_PARAM_ERROR_ZH,
            reason = "内部参数错误。",
            detail = "参数 {0} 非法，参数值为：{1}。",
            advice = ADV_CK_DETAIL_CN
    )
    @ErrorInfoEn(
            desc = DESC_INNER_PARAM_ERROR_EN,
            reason = "Inner parameter invalid.",
            detail = "The parameter {0} is invalid,value is:{1}.",
            advice = ADV_CK_DETAIL_EN
    )
    String INNER_PARAM_INVALID = "closedloop.eca.inner_param_invalid.error";


    /**
     * The advice tells the user to wait and retry.
     */
    @ErrorInfoZh(
            desc = DESC_RECORD_OPER_FAILED_CN,
            reason = "闭环记录正在被其它用户操作。",
            detail = "闭环记录正在被其它用户操作，无法执行当前请求。",
            advice = "请等待一段时间后重试。"
    )
    @ErrorInfoEn(
            desc = DESC_RECORD_OPER_FAILED_EN,
            reason = "The closedloop record is operated by another user.",
            detail = "The closedloop record is operated by another user, can not perform current request.",
            advice = "Please wait a moment and retry."
    )
    String OPERATION_CONFLICT_ERROR = "closedloop.eca.operation_conflict.error";


    /**
     * Reason and detail both use {0}. The reason text presents it as a service name, while the
     * detail consists of nothing but {0}.
     */
    @ErrorInfoZh(
            desc = DESC_ACTION_EXEC_FAILED_CN,
            reason = "下层服务执行失败。服务名：{0}。",
            detail = "{0}",
            advice = "请检查下层服务状态或联系Contoso工程师。"
    )
    @ErrorInfoEn(
            desc = DESC_ACTION_EXEC_FAILED_EN,
            reason = "The low-layer service returns an error. Service name: {0}.",
            detail = "{0}",
            advice = "Please check the low-layer service status or contact Contoso engineers."
    )
    String ECA_LOW_LAYER_SRV_RESPONSE_ERROR = "closedloop.eca.low_layer_service_response.error";


    /**
     * {0} takes the package name; the Chinese text says template package where the English says
     * service package.
     */
    @ErrorInfoZh(
            desc = DESC_INNER_PARAM_ERROR_ZH,
            reason = "解析模板包失败。",
            detail = "解析模板包{0}失败。",
            advice = ADV_CK_DETAIL_CN
    )
    @ErrorInfoEn(
            desc = DESC_INNER_PARAM_ERROR_EN,
            reason = "Failed to parse the service package.",
            detail = "Failed to parse the service package: {0}.",
            advice = ADV_CK_DETAIL_EN
    )
    String RULE_PACKAGE_INVALID = "closedloop.eca.rule_package_invalid.error";


    @ErrorInfoZh(
            desc = "闭环事件不存在。",
            reason = "闭环事件不存在。",
            detail = "闭环事件不存在。",
            advice = ADV_CK_DETAIL_CN
    )
    @ErrorInfoEn(
            desc = "ClosedLoop event not exist.",
            reason = "ClosedLoop event not exist.",
            detail = "ClosedLoop event not exist.",
            advice = ADV_CK_DETAIL_EN
    )
    String EVENT_NOT_EXIST = "closedloop.eca.event_not_exist.error";


    /**
     * Carries no placeholder; RECORD_NO_RULE below gives the same English desc but puts the record
     * in {0}.
     */
    @ErrorInfoZh(
            desc = "闭环记录不存在对应的匹配规则。",
            reason = "闭环记录不存在对应的匹配规则。",
            detail = "闭环记录不存在对应的匹配规则。",
            advice = ADV_CK_DETAIL_CN
    )
    @ErrorInfoEn(
            desc = "No matching rule is found for a closed-loop record.",
            reason = "No matching rule is found for a closed-loop record.",
            detail = "No matching rule is found for a closed-loop record.",
            advice = ADV_CK_DETAIL_EN
    )
    String RECORD_RULE_NOT_EXIST = "closedloop.eca.record_rule_not_exist.error";

    @ErrorInfoZh(
            desc = "闭环记录不存在匹配规则。",
            reason = "闭环记录不存在匹配规则。",
            detail = "闭环记录{0}不存在匹配规则。",
            advice = ADV_CK_DETAIL_CN
    )
    @ErrorInfoEn(
            desc = "No matching rule is found for a closed-loop record.",
            reason = "No matching rule is found for a closed-loop record.",
            detail = "No matching rule is found for closure record {0}.",
            advice = ADV_CK_DETAIL_EN
    )
    String RECORD_NO_RULE = "closedloop.eca.record_no_rule.error";

    /**
     * Takes three values: {0} record, {1} action, {2} the rules that all contain the action. The
     * English detail is joined with +, which still yields a compile-time constant.
     */
    @ErrorInfoZh(
            desc = "闭环记录的操作，存在多个规则中。",
            reason = "闭环记录的操作，存在多个规则中。",
            detail = "闭环记录{0}的操作{1}，存在多个规则({2})中。",
            advice = ADV_CK_DETAIL_CN
    )
    @ErrorInfoEn(
            desc = "The action can be found in multiple rules of a closed-loop record.",
            reason = "The action can be found in multiple rules of a closed-loop record.",
            detail = "The action can be found in multiple rules of a closed-loop record. " +
                    "Closed-loop record: {0}, action: {1}, multiple rules: {2}.",
            advice = ADV_CK_DETAIL_EN
    )
    String ACTION_MATCH_MANY_RULE = "closedloop.eca.action_match_many_rule.error";


    /**
     * The key says rule_service_type, but the texts report a missing rule package, with {0} as
     * that package.
     */
    @ErrorInfoZh(
            desc = "规则所属的规则包不存在。",
            reason = "规则包不存在。",
            detail = "定义的规则所属的规则包：{0}，不存在。",
            advice = "检查参数的合理性。"
    )
    @ErrorInfoEn(
            desc = "The rule package to which the rule belongs does not exist.",
            reason = "The rule package does not exist.",
            detail = "The rule package to which the rule belongs does not exist. Rule package: {0}.",
            advice = "Check whether the parameters are set properly."
    )
    String RULE_SERVICE_TYPE_ERROR = "closedloop.eca.rule_service_type.error";

    @ErrorInfoZh(
            desc = "添加的规则存在空值。",
            reason = "添加的规则在空值。",
            detail = "添加的规则存在空值。",
            advice = "检查数据的内容是否存在。"
    )
    @ErrorInfoEn(
            desc = "An empty rule is added.",
            reason = "An empty rule is added.",
            detail = "An empty rule is added.",
            advice = "Check whether the data exists."
    )
    String DYNAMIC_RULE_INFO_ERROR = "closedloop.eca.dynamic_rule_info.error";

    /**
     * The advice tells the user to wait and retry.
     */
    @ErrorInfoZh(
            desc = "规则包正在被其他操作使用。",
            reason = "规则包正在被其他操作使用。",
            detail = "规则包正在被其他操作使用。",
            advice = "等一会，重试此次操作。"
    )
    @ErrorInfoEn(
            desc = "The rule package is being used by other operations.",
            reason = "The rule package is being used by other operations.",
            detail = "The rule package is being used by other operations.",
            advice = "Wait and try again."
    )
    String RULE_PACKAGE_CONFLICT_ERROR = "closedloop.eca.rule_package_conflict.error";
}
