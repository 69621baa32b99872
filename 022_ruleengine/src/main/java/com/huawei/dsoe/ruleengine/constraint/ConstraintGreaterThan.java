/*
 * Checks left > right. Numbers are compared by their double values and strings by lexicographic
 * compareTo. A null on either side gives false.
 */
package com.huawei.dsoe.ruleengine.constraint;

public class ConstraintGreaterThan implements ConstraintJudge {
    @Override
    public boolean judge(Object leftValue, Object rightValue) {
        if (leftValue == null || rightValue == null) {
            return false;
        } else if (leftValue instanceof Number) {
            // A mixed numeric pair such as Integer 3 against Double 2.5 becomes 3.0 > 2.5, which
            // is true; a non-number right value gives false.
            if (rightValue instanceof Number) {
                return ((Number) leftValue).doubleValue() > ((Number) rightValue).doubleValue();
            }
        } else if (leftValue instanceof String && rightValue instanceof String) {
            return ((String) leftValue).compareTo((String) rightValue) > 0;
        }
        return false;
    }
}
