/*
 * Describes how one rule took part in a closed-loop record: the record it belongs to, the rule's
 * name and automatic or manual mode, the offered action options, and the chosen action with its
 * timing, operator and result. Jackson reads and writes it through its fields rather than its
 * accessors. The ConvertPolicy annotations name ClosedLoopRecordRuleInfoPo as the target model for
 * the converted fields.
 */
package com.huawei.dsoe.eca.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.dsoe.eca.dao.model.ClosedLoopRecordRuleInfoPo;
import com.huawei.dsoe.eca.dao.utils.converter.ConvertPolicy;
import com.huawei.dsoe.eca.dao.utils.converter.ConverterType;

import java.util.List;

import javax.validation.Valid;

@JsonAutoDetect(fieldVisibility = Visibility.ANY,
        getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClosedLoopRecordRuleInfo {
    /**
     * A numeric key with no conversion policy. Both constructors leave it null, and only setId
     * sets it.
     */
    private Long id;
    @ConvertPolicy(type = ConverterType.UUID_BYTE, dstModel = ClosedLoopRecordRuleInfoPo.class, reverse = true)
    private String recordId;
    private String ruleName;
    /**
     * Holds a ClosedLoopType name such as "Automatic" or "Manual".
     */
    @ConvertPolicy(type = ConverterType.NAME_VALUE, dstModel = ClosedLoopRecordRuleInfoPo.class, dstType = ClosedLoopType.class, reverse = true)
    private String ruleAutoMode;
    @ConvertPolicy(type = ConverterType.NAME_VALUE, dstModel = ClosedLoopRecordRuleInfoPo.class, dstType = ClosedLoopActionType.class, reverse = true)
    private String actionType;
    /**
     * The chosen action is kept twice: as a plain string here and as a full ActionInfo in
     * actionSelectedInfo. Neither has a conversion policy, and setting one does not update the
     * other.
     */
    private String actionSelected;
    private ActionInfo actionSelectedInfo;
    @ConvertPolicy(type = ConverterType.DATE_TIME, dstModel = ClosedLoopRecordRuleInfoPo.class, reverse = true)
    private String actionStartTime;
    @ConvertPolicy(type = ConverterType.DATE_TIME, dstModel = ClosedLoopRecordRuleInfoPo.class, reverse = true)
    private String actionFiniTime;
    private String actionOperator;
    private String actionResult;
    
    @ConvertPolicy(type = ConverterType.JSON_LIST, dstModel = ClosedLoopRecordRuleInfoPo.class,
            dstType = ActionInfo.class, reverse = true)
    @Valid
    private List<ActionInfo> actionOptions;

    public ClosedLoopRecordRuleInfo() {}

    /**
     * Fills only the identifying fields and the options. The id, selected action, timing, operator
     * and result stay null until their setters run. The list is stored as passed, so later changes
     * made by the caller show through.
     */
    public ClosedLoopRecordRuleInfo(String recordId, String ruleName, String ruleAutoMode, 
            List<ActionInfo> actionOptions, String actionType) {
        this.recordId = recordId;
        this.ruleName = ruleName;
        this.ruleAutoMode = ruleAutoMode;
        this.actionOptions = actionOptions;
        this.actionType = actionType;
    }

    @JsonProperty("ruleName")
    public String getRuleName() {
        return ruleName;
    }

    @JsonProperty("actionOptions")
    public List<ActionInfo> getActionOptions() {
        return actionOptions;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public void setRuleAutoMode(String ruleAutoMode) {
        this.ruleAutoMode = ruleAutoMode;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setActionSelected(String actionSelected) {
        this.actionSelected = actionSelected;
    }

    public void setActionSelectedInfo(ActionInfo actionSelectedInfo) {
        this.actionSelectedInfo = actionSelectedInfo;
    }

    public void setActionStartTime(String actionStartTime) {
        this.actionStartTime = actionStartTime;
    }

    public void setActionFiniTime(String actionFiniTime) {
        this.actionFiniTime = actionFiniTime;
    }

    public void setActionOperator(String actionOperator) {
        this.actionOperator = actionOperator;
    }

    public void setActionResult(String actionResult) {
        this.actionResult = actionResult;
    }

    public void setActionOptions(List<ActionInfo> actionOptions) {
        this.actionOptions = actionOptions;
    }

    public Long getId() {
        return id;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getRuleAutoMode() {
        return ruleAutoMode;
    }

    public String getActionType() {
        return actionType;
    }

    public String getActionSelected() {
        return actionSelected;
    }

    public ActionInfo getActionSelectedInfo() {
        return actionSelectedInfo;
    }

    public String getActionStartTime() {
        return actionStartTime;
    }

    public String getActionFiniTime() {
        return actionFiniTime;
    }

    public String getActionOperator() {
        return actionOperator;
    }

    public String getActionResult() {
        return actionResult;
    }
}
