/*
 * Negates the containment test, so a null left value or unsupported operand types yield true.
 */
package com.huawei.dsoe.ruleengine.constraint;

public class ConstraintExcludes extends ConstraintContains {
    @Override
    public boolean judge(Object leftValue, Object rightValue) {
        return !super.judge(leftValue, rightValue);
    }
}
