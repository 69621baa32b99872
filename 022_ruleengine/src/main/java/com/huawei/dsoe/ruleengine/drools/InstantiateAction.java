/*
 * Produces concrete actions from action templates using the values bound to rule variables. Each
 * action's inputs are first rebuilt with variables swapped for their values, and those substituted
 * inputs then feed a string template that fills the alias, the description and the extended
 * description.
 */
package com.huawei.dsoe.ruleengine.drools;

import com.huawei.dsoe.ruleengine.rule.Action;
import com.huawei.dsoe.ruleengine.rule.ActionGroup;
import com.huawei.dsoe.ruleengine.rule.ActionGroupTpl;
import com.huawei.dsoe.ruleengine.rule.ActionTpl;
import com.huawei.dsoe.ruleengine.util.SimpleStringTemplate;

import java.util.Map;

final class InstantiateAction {
    private InstantiateAction() {
    }

    static ActionGroup instantiate(ActionGroupTpl actionGroup, Map<String, Object> bindValues) {
        if (actionGroup == null) {
            return null;
        }
        // One replacer serves every action in the group.
        ReplaceVarWithValue replacer = new ReplaceVarWithValue(bindValues);
        ActionGroup ins = new ActionGroup();
        ins.setAlternative(actionGroup.isAlternative());
        for (ActionTpl action : actionGroup) {
            ins.add(instantiate(action, replacer));
        }
        return ins;
    }

    private static Action instantiate(ActionTpl action, ReplaceVarWithValue replacer) {
        // A null template yields a null entry in the group, not a skipped one.
        if (action == null) {
            return null;
        }
        Action ins = new Action();
        ins.setName(action.getName());
        if (action.getDef() != null) {
            ins.setPkg(action.getDef().getPkg());
        }
        ins.setInputs(replacer.replace(action.getInputs()));
        SimpleStringTemplate stringTemplate = new SimpleStringTemplate(ins.getInputs());
        if (action.getAlias() != null) {
            Object alias = stringTemplate.instantiate(action.getAlias());
            // A template result that is not a String leaves alias unset; extendDesc below is kept
            // whatever its type.
            if (alias instanceof String) {
                ins.setAlias((String) alias);
            }
        }
        if (action.getDef() != null) {
            Object desc = stringTemplate.instantiate(action.getDef().getDescription());
            if (desc instanceof String) {
                ins.setDescription((String) desc);
            }
        }
        if (action.getExtendDesc() != null) {
            Object info = stringTemplate.instantiate(action.getExtendDesc());
            ins.setExtendDesc(info);
        }
        return ins;
    }
}
