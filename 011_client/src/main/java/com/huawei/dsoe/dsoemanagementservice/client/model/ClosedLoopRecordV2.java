/*
 * Carries the same kind of closed-loop record as ClosedLoopRecord, but drops actionOptions,
 * actionType and ruleName and adds slectedRuleName plus a list of RecordRule entries. Because
 * unknown keys are ignored, JSON in the older shape binds here without error and those three keys
 * are silently lost. The reverse direction loses rules and slectedRuleName. Scalars start null,
 * lists start empty, and accessors pass references through without copies or checks.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.dsoe.dsoemanagementservice.model.ClosedLoopOperRecord;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClosedLoopRecordV2   {


    /**
     * Plain string id; this class checks neither format nor uniqueness.
     */
    @JsonProperty("id")
    private String id = null;

    /**
     * Untyped JSON tree whose contents are not validated while binding.
     */
    @JsonProperty("event")
    private JsonNode event = null;

    @JsonProperty("affectServiceID")
    private String affectServiceID = null;

    @JsonProperty("serviceType")
    private String serviceType = null;

    /**
     * The JSON key must be "affectDescrption" exactly as written; any other key is ignored and the
     * field stays null.
     */
    @JsonProperty("affectDescrption")
    private String affectDescrption = null;

    @JsonProperty("closedLoopType")
    private String closedLoopType = null;

    /**
     * Any string is accepted, and no state order is enforced here.
     */
    @JsonProperty("closedLoopState")
    private String closedLoopState = null;

    /**
     * Plain string; this class has no actionOptions list to relate it to.
     */
    @JsonProperty("actionSelected")
    private String actionSelected = null;

    /**
     * Times stay strings as received, with no parsing and no start-before-finish check.
     */
    @JsonProperty("actionStartTime")
    private String actionStartTime = null;

    @JsonProperty("actionFiniTime")
    private String actionFiniTime = null;

    @JsonProperty("actionOperator")
    private String actionOperator = null;

    /**
     * Free-form string; no fixed set of result values is enforced here.
     */
    @JsonProperty("actionResult")
    private String actionResult = null;

    /**
     * Bound only to the key "slectedRuleName" exactly as written, so a key spelled any other way
     * is dropped. This class does not link the value to any entry in rules.
     */
    @JsonProperty("slectedRuleName")
    private String slectedRuleName = null;

    @JsonProperty("pkg")
    private String pkg = null;

    /**
     * Uses the same ClosedLoopOperRecord element type as ClosedLoopRecord, so operation entries
     * carry over between the two shapes.
     */
    @JsonProperty("operationRecords")
    private List<ClosedLoopOperRecord> operationRecords = new ArrayList<ClosedLoopOperRecord>();

    /**
     * Starts empty, and each element binds as a RecordRule. Input without the key leaves an empty
     * list rather than null.
     */
    @JsonProperty("rules")
    private List<RecordRule> rules = new ArrayList<RecordRule>();

    /**
     * 获取id
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * 设置id
     * @param id id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 获取event
     * @return event
     */
    public JsonNode getEvent() {
        return event;
    }

    /**
     * 设置event
     * @param event event
     */
    public void setEvent(JsonNode event) {
        this.event = event;
    }

    /**
     * 获取affectServiceID
     * @return affectServiceID
     */
    public String getAffectServiceID() {
        return affectServiceID;
    }

    /**
     * 设置affectServiceID
     * @param affectServiceID affectServiceID
     */
    public void setAffectServiceID(String affectServiceID) {
        this.affectServiceID = affectServiceID;
    }

    /**
     * 获取serviceType
     * @return serviceType
     */
    public String getServiceType() {
        return serviceType;
    }

    /**
     * 设置serviceType
     * @param serviceType serviceType
     */
    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * 获取affectDescrption
     * @return affectDescrption
     */
    public String getAffectDescrption() {
        return affectDescrption;
    }

    /**
     * 设置affectDescrption
     * @param affectDescrption affectDescrption
     */
    public void setAffectDescrption(String affectDescrption) {
        this.affectDescrption = affectDescrption;
    }

    /**
     * 获取closedLoopType
     * @return closedLoopType
     */
    public String getClosedLoopType() {
        return closedLoopType;
    }

    /**
     * 设置closedLoopType
     * @param closedLoopType closedLoopType
     */
    public void setClosedLoopType(String closedLoopType) {
        this.closedLoopType = closedLoopType;
    }

    /**
     * 获取closedLoopState
     * @return closedLoopState
     */
    public String getClosedLoopState() {
        return closedLoopState;
    }

    /**
     * 设置closedLoopState
     * @param closedLoopState closedLoopState
     */
    public void setClosedLoopState(String closedLoopState) {
        this.closedLoopState = closedLoopState;
    }

    /**
     * 获取actionSelected
     * @return actionSelected
     */
    public String getActionSelected() {
        return actionSelected;
    }

    /**
     * 设置actionSelected
     * @param actionSelected actionSelected
     */
    public void setActionSelected(String actionSelected) {
        this.actionSelected = actionSelected;
    }

    /**
     * 获取actionStartTime
     * @return actionStartTime
     */
    public String getActionStartTime() {
        return actionStartTime;
    }

    /**
     * 设置actionStartTime
     * @param actionStartTime actionStartTime
     */
    public void setActionStartTime(String actionStartTime) {
        this.actionStartTime = actionStartTime;
    }

    /**
     * 获取actionFiniTime
     * @return actionFiniTime
     */
    public String getActionFiniTime() {
        return actionFiniTime;
    }

    /**
     * 设置actionFiniTime
     * @param actionFiniTime actionFiniTime
     */
    public void setActionFiniTime(String actionFiniTime) {
        this.actionFiniTime = actionFiniTime;
    }

    /**
     * 获取actionOperator
     * @return actionOperator
     */
    public String getActionOperator() {
        return actionOperator;
    }

    /**
     * 设置actionOperator
     * @param actionOperator actionOperator
     */
    public void setActionOperator(String actionOperator) {
        this.actionOperator = actionOperator;
    }

    /**
     * 获取actionResult
     * @return actionResult
     */
    public String getActionResult() {
        return actionResult;
    }

    /**
     * 设置actionResult
     * @param actionResult actionResult
     */
    public void setActionResult(String actionResult) {
        this.actionResult = actionResult;
    }

    /**
     * 获取slectedRuleName
     * @return slectedRuleName
     */
    public String getSlectedRuleName() {
        return slectedRuleName;
    }

    /**
     * 设置slectedRuleName
     * @param slectedRuleName slectedRuleName
     */
    public void setSlectedRuleName(String slectedRuleName) {
        this.slectedRuleName = slectedRuleName;
    }

    /**
     * 获取pkg
     * @return pkg
     */
    public String getPkg() {
        return pkg;
    }

    /**
     * 设置pkg
     * @param pkg pkg
     */
    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    /**
     * 获取operationRecords
     * @return operationRecords
     */
    public List<ClosedLoopOperRecord> getOperationRecords() {
        // Returns the live list, so callers can add operation entries in place.
        return operationRecords;
    }

    /**
     * 设置operationRecords
     * @param operationRecords operationRecords
     */
    public void setOperationRecords(List<ClosedLoopOperRecord> operationRecords) {
        // Keeps the given reference; passing null makes getOperationRecords return null.
        this.operationRecords = operationRecords;
    }

    /**
     * 获取rules
     * @return rules
     */
    public List<RecordRule> getRules() {
        // Returns the live list, so callers may add rules in place.
        return rules;
    }

    /**
     * 设置rules
     * @param rules rules
     */
    public void setRules(List<RecordRule> rules) {
        // Keeps the given reference; passing null makes getRules return null.
        this.rules = rules;
    }
}
