/*
 * Carries one closed-loop record: the triggering event, the affected service, the loop's type and
 * state, the action options and the action chosen, its timing, operator and result, plus per-rule
 * details and an operation history. Fields with a ConvertPolicy annotation name ClosedLoopRecordPo
 * as the target model and the converter kind used for them; unannotated fields carry no such
 * policy here. Type, state and action type are kept as enum display names such as "Manual" or
 * "Executing", which the fromName methods of the matching enums turn back into constants.
 */
package com.huawei.dsoe.eca.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.dsoe.eca.dao.model.ClosedLoopRecordPo;
import com.huawei.dsoe.eca.dao.utils.converter.ConvertPolicy;
import com.huawei.dsoe.eca.dao.utils.converter.ConverterType;

import java.util.ArrayList;
import java.util.List;

public class ClosedLoopRecordInfo {
    /**
     * The id is a string in this model; its UUID_BYTE policy links it to a byte form in
     * ClosedLoopRecordPo.
     */
    @ConvertPolicy(type = ConverterType.UUID_BYTE, dstModel = ClosedLoopRecordPo.class, reverse = true)
    private String id;
    /**
     * The event is held as a raw JSON tree, and its policy is marked ignore = true, like the one
     * on actionSelected below.
     */
    @ConvertPolicy(type = ConverterType.RAW_DATA, dstModel = ClosedLoopRecordPo.class, ignore = true, reverse = true)
    private JsonNode event;
    private String affectServiceID;
    private String serviceType;
    private String affectDescription;
    /**
     * Holds a ClosedLoopType name ("Automatic" or "Manual"). NAME_VALUE with dstType names the
     * enum whose name and byte pairs relate this string to the stored model.
     */
    @ConvertPolicy(type = ConverterType.NAME_VALUE, dstModel = ClosedLoopRecordPo.class, dstType = ClosedLoopType.class, reverse = true)
    private String closedLoopType;
    /**
     * Holds a ClosedLoopState name. The state checks on that enum, such as isCanExec, take exactly
     * this string and throw for any value outside its nine names.
     */
    @ConvertPolicy(type = ConverterType.NAME_VALUE, dstModel = ClosedLoopRecordPo.class, dstType = ClosedLoopState.class, reverse = true)
    private String closedLoopState;
    @ConvertPolicy(type = ConverterType.NAME_VALUE, dstModel = ClosedLoopRecordPo.class, dstType = ClosedLoopActionType.class, reverse = true)
    private String actionType;
    /**
     * Starts as an empty list, so a new record reports no options rather than null.
     * setActionOptions can still replace it with null.
     */
    @ConvertPolicy(type = ConverterType.JSON_LIST, dstModel = ClosedLoopRecordPo.class, dstType = ActionInfo.class, reverse = true)
    private List<ActionInfo> actionOptions = new ArrayList<ActionInfo>();
    @ConvertPolicy(type = ConverterType.RAW_DATA, dstModel = ClosedLoopRecordPo.class, ignore = true, reverse = true)
    private ActionInfo actionSelected;
    /**
     * Start and finish times are strings here and are converted under the DATE_TIME policy.
     */
    @ConvertPolicy(type = ConverterType.DATE_TIME, dstModel = ClosedLoopRecordPo.class, reverse = true)
    private String actionStartTime;
    @ConvertPolicy(type = ConverterType.DATE_TIME, dstModel = ClosedLoopRecordPo.class, reverse = true)
    private String actionFiniTime;
    private String actionOperator;
    private String actionResult;
    private String ruleName;
    private String pkg;
    /**
     * Unlike actionOptions and rules, this list has no initializer and is null until
     * setOperationRecords is called.
     */
    @ConvertPolicy(type = ConverterType.JSON_LIST, dstModel = ClosedLoopRecordPo.class, dstType = OperationRecord.class,
            reverse = true)
    private List<OperationRecord> operationRecords;
    /**
     * Per-rule entries of the record. The field has no ConvertPolicy and starts as an empty list.
     */
    private List<ClosedLoopRecordRuleInfo> rules = new ArrayList<ClosedLoopRecordRuleInfo>();

    public ClosedLoopRecordInfo() {}

    public String getId() {
        return id;
    }

    public JsonNode getEvent() {
        return event;
    }

    public String getAffectServiceID() {
        return affectServiceID;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getAffectDescription() {
        return affectDescription;
    }

    public String getClosedLoopType() {
        return closedLoopType;
    }

    public String getClosedLoopState() {
        return closedLoopState;
    }

    public String getActionType() {
        return actionType;
    }

    public List<ActionInfo> getActionOptions() {
        return actionOptions;
    }

    public ActionInfo getActionSelected() {
        return actionSelected;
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

    public String getRuleName() {
        return ruleName;
    }

    public String getPkg() {
        return pkg;
    }

    public List<OperationRecord> getOperationRecords() {
        return operationRecords;
    }

    public List<ClosedLoopRecordRuleInfo> getRules() {
        return rules;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEvent(JsonNode event) {
        this.event = event;
    }

    public void setAffectServiceID(String affectServiceID) {
        this.affectServiceID = affectServiceID;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setAffectDescription(String affectDescription) {
        this.affectDescription = affectDescription;
    }

    public void setClosedLoopType(String closedLoopType) {
        this.closedLoopType = closedLoopType;
    }

    public void setClosedLoopState(String closedLoopState) {
        this.closedLoopState = closedLoopState;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setActionOptions(List<ActionInfo> actionOptions) {
        this.actionOptions = actionOptions;
    }

    public void setActionSelected(ActionInfo actionSelected) {
        this.actionSelected = actionSelected;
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

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setOperationRecords(List<OperationRecord> operationRecords) {
        this.operationRecords = operationRecords;
    }

    public void setRules(List<ClosedLoopRecordRuleInfo> rules) {
        this.rules = rules;
    }
}
