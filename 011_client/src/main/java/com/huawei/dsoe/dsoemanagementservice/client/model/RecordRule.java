/*
 * Jackson bean for a rule: a name, an action type, an auto-mode string and a list of
 * ClosedLoopAction options, with unknown keys ignored. The three strings start as null, and the
 * option list starts empty.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.dsoe.dsoemanagementservice.model.ClosedLoopAction;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class RecordRule {
    @JsonProperty("name")
    private String name = null;

    @JsonProperty("actionType")
    private String actionType = null;

    @JsonProperty("ruleAutoMode")
    private String ruleAutoMode = null;

    /**
     * Starts empty, so reading a payload without options gives a zero-length list; the setter
     * stores the list it receives, and passing null leaves the field null.
     */
    @JsonProperty("actionOptions")
    private List<ClosedLoopAction> actionOptions = new ArrayList();

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getActionType() {
        return this.actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getRuleAutoMode() {
        return this.ruleAutoMode;
    }

    public void setRuleAutoMode(String ruleAutoMode) {
        this.ruleAutoMode = ruleAutoMode;
    }

    public List<ClosedLoopAction> getActionOptions() {
        return this.actionOptions;
    }

    public void setActionOptions(List<ClosedLoopAction> actionOptions) {
        this.actionOptions = actionOptions;
    }
}
