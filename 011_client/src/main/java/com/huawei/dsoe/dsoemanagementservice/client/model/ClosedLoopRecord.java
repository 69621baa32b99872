/*
 * Describes one closed-loop record for JSON exchange. It holds the event as a raw JSON tree, the
 * affected service plus type and state strings, candidate actions as ClosedLoopAction objects, and
 * the selected action with its timing, operator and result. It also holds a list of
 * ClosedLoopOperRecord entries. Every scalar starts null and both lists start empty, so sparse
 * input yields nulls and empty lists rather than failures, and unknown keys are skipped. Getters
 * and setters share references with callers and validate nothing.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.dsoe.dsoemanagementservice.model.ClosedLoopOperRecord;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClosedLoopRecord {

    /**
     * Plain string id with no format or uniqueness check in this class.
     */
    @JsonProperty("id")
    private String id = null;

    /**
     * Kept as an untyped JsonNode, so its inner structure is not checked when binding.
     */
    @JsonProperty("event")
    private JsonNode event = null;

    @JsonProperty("affectServiceID")
    private String affectServiceID = null;

    @JsonProperty("serviceType")
    private String serviceType = null;

    /**
     * Bound only to the JSON key "affectDescrption" exactly as written. Any other spelling is
     * skipped as unknown and leaves this field null.
     */
    @JsonProperty("affectDescrption")
    private String affectDescrption = null;

    @JsonProperty("closedLoopType")
    private String closedLoopType = null;

    /**
     * Free-form string. No transitions between states are enforced here, so any value can be set
     * at any time.
     */
    @JsonProperty("closedLoopState")
    private String closedLoopState = null;

    /**
     * Each element binds as a ClosedLoopAction, so that class's defaults apply to every option.
     * For example, an option without a priority key gets 999.
     */
    @JsonProperty("actionOptions")
    private List<ClosedLoopAction> actionOptions = new ArrayList<ClosedLoopAction>();

    /**
     * Plain string held separately from actionOptions; this class does not link it to any option.
     */
    @JsonProperty("actionSelected")
    private String actionSelected = null;

    /**
     * Plain string with no fixed set of values here. ClosedLoopRecordV2 has no such field.
     */
    @JsonProperty("actionType")
    private String actionType = null;

    /**
     * Start and finish times are strings passed through as received. No parsing or ordering check
     * happens, so a finish time earlier than the start is accepted.
     */
    @JsonProperty("actionStartTime")
    private String actionStartTime = null;

    @JsonProperty("actionFiniTime")
    private String actionFiniTime = null;

    @JsonProperty("actionOperator")
    private String actionOperator = null;

    @JsonProperty("actionResult")
    private String actionResult = null;

    /**
     * ClosedLoopRecordV2 has no ruleName field; it uses slectedRuleName and a rules list instead.
     * Binding this record's JSON into V2 therefore drops ruleName silently.
     */
    @JsonProperty("ruleName")
    private String ruleName = null;

    /**
     * Shares the key name "pkg" with ClosedLoopAction but is a separate value held on the record
     * itself.
     */
    @JsonProperty("pkg")
    private String pkg = null;

    /**
     * Element type comes from another package's model and is shared with ClosedLoopRecordV2.
     */
    @JsonProperty("operationRecords")
    private List<ClosedLoopOperRecord> operationRecords = new ArrayList<ClosedLoopOperRecord>();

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
     * 获取actionOptions
     * @return actionOptions
     */
    public List<ClosedLoopAction> getActionOptions() {
        // Returns the live list, so changes made through it alter this record.
        return actionOptions;
    }

    /**
     * 设置actionOptions
     * @param actionOptions actionOptions
     */
    public void setActionOptions(List<ClosedLoopAction> actionOptions) {
        // Stores the reference as given; a null argument makes the getter return null instead of
        // an empty list.
        this.actionOptions = actionOptions;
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
     * 获取actionType
     * @return actionType
     */
    public String getActionType() {
        return actionType;
    }

    /**
     * 设置actionType
     * @param actionType actionType
     */
    public void setActionType(String actionType) {
        this.actionType = actionType;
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
     * 获取ruleName
     * @return ruleName
     */
    public String getRuleName() {
        return ruleName;
    }

    /**
     * 设置ruleName
     * @param ruleName ruleName
     */
    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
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
        return operationRecords;
    }

    /**
     * 设置operationRecords
     * @param operationRecords operationRecords
     */
    public void setOperationRecords(List<ClosedLoopOperRecord> operationRecords) {
        // Follows the same reference rule as setActionOptions.
        this.operationRecords = operationRecords;
    }

}
