package com.huawei.dsoe.ruleengine.drools;

import com.huawei.dsoe.ruleengine.parserutil.BooleanParser;
import com.huawei.dsoe.ruleengine.parserutil.StringParser;
import com.huawei.dsoe.ruleengine.parserutil.ValidateTplSection;
import com.huawei.dsoe.ruleengine.rule.ActionDef;
import com.huawei.dsoe.ruleengine.rule.ActionGroupTpl;
import com.huawei.dsoe.ruleengine.rule.ActionTpl;
import com.huawei.dsoe.ruleengine.rule.ExKnowledgeBase;
import com.huawei.dsoe.ruleengine.util.JsonPathErrorCollector;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Parses the YAML "then" section of a rule into an action group template. The section is either a
 * list of actions, run in sequence, or an object with that list under "actions" and an optional
 * "alternative" flag that makes the actions choices. Each action names an action definition of the
 * same package and may carry inputs, an alias and an extended description. The "$" variables the
 * inputs use are collected for the consequence.
 */
class DsoeConsequenceParser {
    private static final String ACTIONS = "actions";
    private static final String ALTERNATIVE = "alternative";
    private static final String NAME = "name";
    private static final String INPUTS = "inputs";
    private static final String ALIAS = "alias";
    private static final String EXTEND_DESC = "extendDesc";

    private static final Set<String> VALID_GROUP = new HashSet<>(Arrays.asList(ACTIONS, ALTERNATIVE));

    private static final Set<String> VALID_ACTION = new HashSet<>(Arrays.asList(NAME, INPUTS, ALIAS, EXTEND_DESC));

    private final String pkgName;

    private final JsonPathErrorCollector errors;

    private final FindVarInTemplate varFinder;

    DsoeConsequenceParser(String pkgName, Collection<String> definedVars, JsonPathErrorCollector errors) {
        this.pkgName = pkgName;
        this.errors = errors;
        this.varFinder = new FindVarInTemplate(definedVars);
    }

    /**
     * Returns null when the section is neither a list nor an object; the error is reported.
     */
    ActionGroupTpl parseConsequence(Object consequence) {
        ActionGroupTpl group = new ActionGroupTpl();
        Object rawActions;
        if (consequence instanceof Map) {
            Map<?, ?> mapGroup = (Map<?, ?>) consequence;
            Boolean alternative = BooleanParser.parseNullable(errors, mapGroup, ALTERNATIVE);
            group.setAlternative(alternative != null && alternative);
            ValidateTplSection.checkInvalidate(errors, mapGroup, VALID_GROUP);
            rawActions = mapGroup.get(ACTIONS);
            if (!(rawActions instanceof List)) {
                errors.reportError(ACTIONS, "Require list of actions.");
                return group;
            }
            errors.pushLocator(ACTIONS);
            parseActions((List<?>) rawActions, group);
            errors.popLocator();
        } else if (consequence instanceof List) {
            parseActions((List<?>) consequence, group);
        } else {
            errors.reportError("Consequence must be list of actions or object.");
            return null;
        }
        return group;
    }

    /**
     * Map<variable text, path after the variable, or null for a bare variable>.
     */
    Map<String, List<Object>> getUsedVars() {
        return varFinder.getUsedVar();
    }

    private void parseActions(List<?> rawActions, ActionGroupTpl group) {
        int idx = 0;
        for (Object rawAction : rawActions) {
            errors.pushLocator(idx++);
            ActionTpl action = parseAction(rawAction);
            errors.popLocator();
            if (action != null) {
                group.add(action);
            }
        }
    }

    private ActionTpl parseAction(Object raw) {
        if (!(raw instanceof Map)) {
            errors.reportError("Action must be object.");
            return null;
        }
        Map<?, ?> mapAction = (Map<?, ?>) raw;
        ActionTpl action = new ActionTpl();
        String name = StringParser.parseRequired(errors, mapAction, NAME);
        action.setName(name);
        if (name != null) {
            ActionDef def = ExKnowledgeBase.getInstance().getActionDef(pkgName, name);
            if (def == null) {
                errors.reportError(NAME, String.format(Locale.ENGLISH, "Action %s is not defined.", name));
            }
            action.setDef(def);
        }
        action.setAlias(StringParser.parseNullable(errors, mapAction, ALIAS));
        action.setExtendDesc(mapAction.get(EXTEND_DESC));

        Object inputs = mapAction.get(INPUTS);
        errors.pushLocator(INPUTS);
        varFinder.find(inputs, errors);
        errors.popLocator();
        action.setInputs(inputs);

        ValidateTplSection.checkInvalidate(errors, mapAction, VALID_ACTION);
        return action;
    }
}
