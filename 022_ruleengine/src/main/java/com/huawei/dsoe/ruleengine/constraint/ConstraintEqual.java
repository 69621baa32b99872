/*
 * Tests equality with the left value's equals, so Integer 1 and Long 1 differ, while two nulls
 * count as equal.
 */
package com.huawei.dsoe.ruleengine.constraint;

public class ConstraintEqual implements ConstraintJudge {
    @Override
    public boolean judge(Object leftValue, Object rightValue) {
        // 如果都为null，则相等
        if (leftValue == null) {
            return rightValue == null;
        }
        return leftValue.equals(rightValue);
    }
}
