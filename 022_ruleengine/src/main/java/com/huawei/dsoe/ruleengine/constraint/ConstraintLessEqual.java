/*
 * Checks left <= right. Numbers are compared by their double values and strings by lexicographic
 * compareTo. A null on either side gives false.
 */
package com.huawei.dsoe.ruleengine.constraint;

public class ConstraintLessEqual implements ConstraintJudge {
    @Override
    public boolean judge(Object leftValue, Object rightValue) {
        if (leftValue == null || rightValue == null) {
            return false;
        } else if (leftValue instanceof Number) {
            // Equal numbers of different boxed types pass, e.g. Integer 2 against Long 2 compares
            // 2.0 <= 2.0 and gives true.
            if (rightValue instanceof Number) {
                return ((Number) leftValue).doubleValue() <= ((Number) rightValue).doubleValue();
            }
        } else if (leftValue instanceof String && rightValue instanceof String) {
            return ((String) leftValue).compareTo((String) rightValue) <= 0;
        }
        return false;
    }
}
