/*
 * Declares the rule engine's error codes as string constants on an interface, so callers reference
 * them without creating any object. Only RULE_DEFINE_ERROR carries the Chinese and English
 * ErrorInfo annotations, and its detail text is just the {0} placeholder, so the whole message
 * comes from the detail argument. The remaining constants are bare keys with no annotation
 * attached, each naming one kind of rule or dynamic rule problem such as duplicate names, unknown
 * annotations or circular inheritance.
 */
package com.huawei.dsoe.ruleengine.exception;

import com.huawei.dsoe.cbb.exception.anno.ErrorInfoEn;
import com.huawei.dsoe.cbb.exception.anno.ErrorInfoZh;

/**
 * 规则引擎错误码
 *
 */
public interface RuleErrorCode {
    /**
     * Chinese advice text used by the ErrorInfoZh annotation; it has to stay a compile-time
     * constant because annotation attributes accept only constant expressions.
     */
    String ADV_CK_DETAIL_CN = "请查看具体报错信息，然后根据建议进行排查处理。";

    /**
     * English counterpart used as the ErrorInfoEn advice; editing either advice constant changes
     * the advice of every annotated code that references it.
     */
    String ADV_CK_DETAIL_EN = "Check the detailed error information and rectify the fault based on the suggestions.";

    /**
     * 规则定义错误
     */
    @ErrorInfoZh(
            desc = "规则定义有误。",
            reason = "规则定义有误。",
            detail = "{0}",
            advice = ADV_CK_DETAIL_CN)
    @ErrorInfoEn(
            desc = "Rule definition error.",
            reason = "Rule definition error.",
            detail = "{0}",
            advice = ADV_CK_DETAIL_EN)
    String RULE_DEFINE_ERROR = "closedloop.ruleEngine.rule_define.error";

    /**
     * 错误码 未定义
     */
    String RULE_INFO_NOTHING = "rule_info_nothing";

    /**
     * 错误码 包含多个规则体
     */
    String RULE_INFO_CONTAIN_MANY_RULE_DEFINES = "rule_info_contain_many_rule_defines";

    /**
     * 错误码 动态规则定义中不能包含其他的代码
     */
    String DYNAMIC_RULE_CANNOT_CONTAIN_DECLARE = "dynamic_rule_cannot_contain_declare";

    /**
     * 动态规则不支持声明全局变量
     */
    String DYNAMIC_RULE_DOSE_NOT_SUPPORT_DEFINE_GLOBAL_INFO = "dynamic_rule_cannot_define_global_info";

    /**
     * 错误码 动态规则不支持导入其他的代码
     */
    String DYNAMIC_RULE_DOSE_NOT_SUPPORT_IMPORT_INFO = "dynamic_rule_cannot_import_info";

    /**
     * 动态规则不支持声明窗口
     */
    String DYNAMIC_RULE_DOES_NOT_SUPPORT_WINDOWS_DECLARATION = "dynamic_rule_does_support_windows_declaration";

    /**
     * 动态规则不支持定义函数
     */
    String DYNAMIC_RULE_CANNOT_DEFINE_FUNCTION = "dynamic_rule_cannot_define_function";

    /**
     * 动态规则不支持定义累计函数
     */
    String DYNAMIC_RULE_DOES_NOT_SUPPORT_DEFINE_ACCUMULATE_FUNCTION =
            "dynamic_rule_does_support_define_accumulate_function";

    /**
     * 动态规则名重复
     */
    String DYNAMIC_RULE_NAME_IS_DUPLICATE = "dynamic_rule_name_is_duplicate";

    /**
     * 规则不能有重复的注解
     */
    String DUPLICATE_ANNOTATION = "rule_has_duplicate_annotation";

    /**
     * 规则头部有不支持的注解
     */
    String RULE_UNKNOWN_ANNOTATION = "rule_has_unknown_annotation";

    /**
     * 父规则不存在
     */
    String RULE_PARENT_NOT_DEFINE = "rule_parent_does_not_exist";

    /**
     * 规则之间的继承关系不能有循环依赖
     */
    String RULE_CONTAIN_CIRCULAR_DEPENDENCY_IN_RULES_HIERARCHY =
            "rule_contain_circular_dependency_in_rules_hierarchy";

    /**
     * 规则Attribute不支持的错误
     */
    String RULE_ATTRIBUTE_ITEM_NOT_SUPPORT = "rule_attribute_item_not_support";

    /**
     * 规则的action解析错误
     */
    String RULE_ACTION_PARSE_ERROR = "rule_action_parse_error";
}
