/*
 * Contract for a binary operator check that reports whether the left value stands in the
 * operator's relation to the right value.
 */
package com.huawei.dsoe.ruleengine.constraint;

public interface ConstraintJudge {
    boolean judge(Object leftValue, Object rightValue);
}
