/*
 * Inequality by the negated equals of the left value, so Integer 1 against Long 1 counts as
 * unequal.
 */
package com.huawei.dsoe.ruleengine.constraint;

public class ConstraintNotEqual implements ConstraintJudge {
    @Override
    public boolean judge(Object leftValue, Object rightValue) {
        // 左值为null时，仅当右值不为null才不相等
        if (leftValue == null) {
            return rightValue != null;
        }
        return !leftValue.equals(rightValue);
    }
}
