/*
 * Checks left >= right. Numbers are compared by their double values and strings by lexicographic
 * compareTo. A null on either side gives false.
 */
package com.huawei.dsoe.ruleengine.constraint;

public class ConstraintGreaterEqual implements ConstraintJudge {
    @Override
    public boolean judge(Object leftValue, Object rightValue) {
        if (leftValue == null || rightValue == null) {
            return false;
        } else if (leftValue instanceof Number) {
            // A Number on the left only compares with a Number on the right, e.g. 3 against 2.5
            // gives true, but 5 against "5" falls through to false.
            if (rightValue instanceof Number) {
                return ((Number) leftValue).doubleValue() >= ((Number) rightValue).doubleValue();
            }
        } else if (leftValue instanceof String && rightValue instanceof String) {
            return ((String) leftValue).compareTo((String) rightValue) >= 0;
        }
        return false;
    }
}
