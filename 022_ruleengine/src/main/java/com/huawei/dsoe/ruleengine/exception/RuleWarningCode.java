package com.huawei.dsoe.ruleengine.exception;

/**
 * 规则引擎告警码
 *
 */
public interface RuleWarningCode {
    /**
     * 不支持新的表达式方言
     */
    String WARNING_DIALECT_DOES_NOT_SUPPORT = "dialect_does_not_support";
}
