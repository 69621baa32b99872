/*
 * Makes any eval condition fail rule compilation: both build overloads add the same rule build
 * error, tied to the current rule and its descriptor, and return no condition element.
 */
package com.huawei.dsoe.ruleengine.drools;

import org.drools.compiler.compiler.RuleBuildError;
import org.drools.compiler.lang.descr.BaseDescr;
import org.drools.compiler.rule.builder.RuleBuildContext;
import org.drools.compiler.rule.builder.RuleConditionBuilder;
import org.drools.core.rule.Pattern;
import org.drools.core.rule.RuleConditionElement;

public class ForbidRuleConditionBuilder implements RuleConditionBuilder<BaseDescr> {

    /**
     * Rejects eval conditions by reporting a build error.
     *
     * @param cntxt cntxt
     * @param descr descr
     * @return RuleConditionElement, always null
     */
    public RuleConditionElement build(RuleBuildContext cntxt, BaseDescr descr) {
        reportError(cntxt);
        return null;
    }

    @Override
    public RuleConditionElement build(RuleBuildContext ruleBuildCntxt, BaseDescr basedescr,
                                      Pattern prefixPattern) {
        reportError(ruleBuildCntxt);
        return null;
    }

    private void reportError(RuleBuildContext cntxt) {
        // The error is added to the context rather than thrown.
        cntxt.addError(
                new RuleBuildError(cntxt.getRule(), cntxt.getRuleDescr(), null, "Eval is forbid"));
    }
}
