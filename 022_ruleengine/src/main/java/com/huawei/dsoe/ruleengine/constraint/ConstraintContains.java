/*
 * Tests containment, with the meaning chosen by the left operand: element membership for a
 * collection, key presence for a map, or substring search when both operands are strings.
 */
package com.huawei.dsoe.ruleengine.constraint;

import java.util.Collection;
import java.util.Map;

public class ConstraintContains implements ConstraintJudge {
    @Override
    public boolean judge(Object leftValue, Object rightValue) {
        if (leftValue instanceof Collection) {
            Collection<?> leftSet = (Collection<?>) leftValue;
            return leftSet.contains(rightValue);
        } else if (leftValue instanceof Map<?, ?>) {
            Map<?, ?> leftMap = (Map<?, ?>) leftValue;
            return leftMap.containsKey(rightValue);
        } else if (leftValue instanceof String && rightValue instanceof String) {
            return ((String) leftValue).contains((String) rightValue);
        }
        // Every other combination gives false, including a null left value and a string left value
        // with a non-string right value.
        return false;
    }
}
