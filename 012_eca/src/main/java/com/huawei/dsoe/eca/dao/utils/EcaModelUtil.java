/*
 * Resolves which action a closed-loop record refers to, given a selection string that may be
 * either an action alias or an action name. The record overload uses the record's own action
 * options and, only when those are empty, falls back to the options of the rule whose name matches
 * the record's rule name. Both paths end in the list overload, which does the matching, and
 * getActionName gives the display name in the same alias-first order.
 */
package com.huawei.dsoe.eca.dao.utils;

import com.huawei.dsoe.eca.model.ActionInfo;
import com.huawei.dsoe.eca.model.ClosedLoopRecordInfo;
import com.huawei.dsoe.eca.model.ClosedLoopRecordRuleInfo;

import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public final class EcaModelUtil {
    private EcaModelUtil() {
    }

    public static ActionInfo getActionSelected(ClosedLoopRecordInfo recordInfo, String actionSelected) {
        if (Objects.isNull(recordInfo) || StringUtils.isEmpty(actionSelected)) {
            return null;
        }
        if (CollectionUtils.isNotEmpty(recordInfo.getActionOptions())) {
            return getActionSelected(recordInfo.getActionOptions(), actionSelected);
        } else {// actionOptions为空时，从记录对应的规则中查找可选动作
            String ruleName = recordInfo.getRuleName();
            if (StringUtils.isEmpty(ruleName)) {
                return null;
            }
            // The first rule with a matching name wins; if none matches, the rule overload
            // receives null and returns null.
            ClosedLoopRecordRuleInfo recordRuleInfo = recordInfo.getRules().stream()
                    .filter(rule -> ruleName.equals(rule.getRuleName())).findFirst().orElse(null);
            return getActionSelected(recordRuleInfo, actionSelected);
        }
    }

    public static ActionInfo getActionSelected(ClosedLoopRecordRuleInfo recordRuleInfo, String actionSelected) {
        if (Objects.isNull(recordRuleInfo) || StringUtils.isEmpty(actionSelected)
                || CollectionUtils.isEmpty(recordRuleInfo.getActionOptions())) {
            return null;
        }
        return getActionSelected(recordRuleInfo.getActionOptions(), actionSelected);
    }

    public static ActionInfo getActionSelected(List<ActionInfo> actionInfos, String actionSelected) {
        if (CollectionUtils.isEmpty(actionInfos) || StringUtils.isEmpty(actionSelected)) {
            return null;
        }

        // Aliases are checked across the whole list before any name, so with options [{name "a"},
        // {alias "a"}] the selection "a" returns the second entry.
        for (ActionInfo actionInfo : actionInfos) {
            if (actionSelected.equals(actionInfo.getAlias())) {
                return actionInfo;
            }
        }
        for (ActionInfo actionInfo : actionInfos) {
            if (actionSelected.equals(actionInfo.getName())) {
                return actionInfo;
            }
        }
        return null;
    }

    public static String getActionName(ActionInfo actionInfo) {
        if (Objects.isNull(actionInfo)) {
            return null;
        }

        // A null or empty alias falls back to the name, mirroring the alias-first lookup above.
        if (StringUtils.isNotEmpty(actionInfo.getAlias())) {
            return actionInfo.getAlias();
        } else {
            return actionInfo.getName();
        }
    }
}
