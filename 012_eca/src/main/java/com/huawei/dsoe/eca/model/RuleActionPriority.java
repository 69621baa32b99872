/*
 * Jackson-mapped entry tying a rule name and an action name, with an optional alias, to an integer
 * priority. Each field is bound to a JSON key of the same name on both the field and its setter.
 * Extra JSON keys are ignored rather than rejected.
 */
package com.huawei.dsoe.eca.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RuleActionPriority {
    @JsonProperty("ruleName")
    private String ruleName;

    @JsonProperty("actionName")
    private String actionName;

    @JsonProperty("alias")
    private String alias;

    /**
     * A primitive int, so when "priority" is missing from the JSON the value stays 0 and cannot be
     * told apart from an explicit 0.
     */
    @JsonProperty("priority")
    private int priority;

    public String getRuleName() {
        return ruleName;
    }

    public String getActionName() {
        return actionName;
    }

    public String getAlias() {
        return alias;
    }

    public int getPriority() {
        return priority;
    }

    @JsonProperty("ruleName")
    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    @JsonProperty("actionName")
    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    @JsonProperty("alias")
    public void setAlias(String alias) {
        this.alias = alias;
    }

    @JsonProperty("priority")
    public void setPriority(int priority) {
        this.priority = priority;
    }
}
