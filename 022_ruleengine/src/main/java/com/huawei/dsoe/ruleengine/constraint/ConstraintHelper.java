/*
 * Maps operator strings to judge instances that are created once in the static initializer and
 * shared by every caller. get looks up a judge by its exact operator text and returns null for an
 * operator that was never registered.
 */
package com.huawei.dsoe.ruleengine.constraint;

import java.util.HashMap;
import java.util.Map;

import org.drools.core.base.evaluators.Operator;

public final class ConstraintHelper {
    private static final Map<String, ConstraintJudge> REGISTER_JUDGE = new HashMap<>();

    static {
        REGISTER_JUDGE.put("==", new ConstraintEqual());
        REGISTER_JUDGE.put("!=", new ConstraintNotEqual());
        REGISTER_JUDGE.put("<=", new ConstraintLessEqual());
        REGISTER_JUDGE.put("<", new ConstraintLessThen());
        REGISTER_JUDGE.put(">=", new ConstraintGreaterEqual());
        REGISTER_JUDGE.put(">", new ConstraintGreaterThan());

        REGISTER_JUDGE.put("contains", new ConstraintContains());
        REGISTER_JUDGE.put("excludes", new ConstraintExcludes());
        REGISTER_JUDGE.put("memberOf", new ConstraintMemberOf());
        REGISTER_JUDGE.put("matches", new ConstraintMatches());

        // Adds "is" to the Drools operator registry as a non-negated operator; no judge is put in
        // the map for it, so get("is") returns null.
        Operator.addOperatorToRegistry("is", false);
    }

    private ConstraintHelper() {
    }

    public static ConstraintJudge get(String operator) {
        return REGISTER_JUDGE.get(operator);
    }
}
