/*
 * Jackson-bound data object for one rule action's priority. Jackson reads and writes the fields
 * directly, because getter and setter detection is turned off. Unknown JSON properties are
 * dropped. ruleName, actionName and priority are @NotNull for bean validation, while alias may be
 * null.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotNull;

/**
 * 闭环记录中一个规则动作的优先级，按 JSON 原样交给 ECA 的 RuleActionPriority。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ActionPriority {
    // 规则名称
    @NotNull
    @JsonProperty("ruleName")
    private String ruleName = null;

    // 动作名称
    @NotNull
    @JsonProperty("actionName")
    private String actionName = null;

    // 动作别名
    @JsonProperty("alias")
    private String alias = null;

    // 优先级
    @NotNull
    @JsonProperty("priority")
    private Integer priority = null;

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Returns a boxed Integer that stays null until it is set or deserialized, so unboxing it
     * before validation throws a NullPointerException.
     */
    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }
}
