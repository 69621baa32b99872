/*
 * Declares one callback taking a plan id, status and ActionGroup.
 */
package com.huawei.dsoe.ruleengine.rule;

public interface ActionExecutor {
    public void cacheRecordAndRecordRuleInfo(String planId, String planStatus, ActionGroup actionGroup);
}
