/*
 * Swaps the operands of the containment test, so it is true when the right value holds the left
 * one as an element, map key or substring.
 */
package com.huawei.dsoe.ruleengine.constraint;

public class ConstraintMemberOf extends ConstraintContains {
    @Override
    public boolean judge(Object leftValue, Object rightValue) {
        return super.judge(rightValue, leftValue);
    }
}
