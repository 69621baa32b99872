/*
 * Holds the files of one rule package as raw bytes keyed by file name, together with the package
 * name and a database rule timestamp. The three maps are final but mutable, and their getters
 * return them directly, so callers fill them in place rather than through setters.
 */
package com.huawei.dsoe.ruleengine.drools.declare.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * ｜-- rule package
 *    ｜-- rules （.drl）
 *    ｜-- actions （.drl）
 *    ｜-- event models （.yml）
 *    ｜-- fact models （.yml）
 */
public class RulePackage {

    /**
     * 事件声明 model.yml
     */
    private final Map<String, byte[]> eventModelMap = new HashMap<>();

    /**
     * 规则 rule1.drl
     */
    private final Map<String, byte[]> drlRuleMap = new HashMap<>();

    /**
     * 动作 action.drl
     */
    private final Map<String, byte[]> ruleActionMap = new HashMap<>();

    /**
     * 规则包名 cpu_rule
     */
    private String packageName;
    /**
     * 数据库规则时间戳
     */
    private Long dbRuleTime;

    /**
     * dbRuleTime stays null until setDbRuleTime is called.
     */
    public RulePackage(String packageName) {
        this.packageName = packageName;
    }

    public Map<String, byte[]> getEventModelMap() {
        return eventModelMap;
    }

    public Map<String, byte[]> getDrlRuleMap() {
        return drlRuleMap;
    }

    public Map<String, byte[]> getRuleActionMap() {
        return ruleActionMap;
    }

    public String getPackageName() {
        return packageName;
    }

    public Long getDbRuleTime() {
        return dbRuleTime;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDbRuleTime(Long dbRuleTime) {
        this.dbRuleTime = dbRuleTime;
    }
}
