/*
 * Checks whether the left string matches the right regular expression as a whole, using
 * String.matches; a non-string operand on either side gives false.
 */
package com.huawei.dsoe.ruleengine.constraint;

public class ConstraintMatches implements ConstraintJudge {
    @Override
    public boolean judge(Object leftValue, Object rightValue) {
        if (leftValue instanceof String && rightValue instanceof String) {
            String str = (String) leftValue;
            String regex = (String) rightValue;
            return str.matches(regex);
        }
        return false;
    }
}
