/*
 * Describes one closed-loop execution record: the triggering event, the affected service, the loop
 * type and state, the candidate actions, the chosen action with its timing and result, and its
 * operation records. Jackson fills the fields directly and skips unknown keys, and the annotated
 * getters drive serialization. Both lists start empty, and @Valid makes validation walk into every
 * ClosedLoopAction and ClosedLoopOperRecord they hold. As with other Bean Validation constraints,
 * null values pass the pattern and size checks unless a minimum is set.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.huawei.netmatrix.unicbb.util.json.CustomFieldValueDeserialize;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

/**
 * 闭环执行记录
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ClosedLoopRecord {

    /**
     * Must be a hyphenated UUID of 8-4-4-4-12 hex digits in either case, 36 characters in all, for
     * example 123e4567-e89b-12d3-a456-426614174000. A value without hyphens fails.
     */
    @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
    @Valid
    @JsonProperty("id")
    private String id = null;

    /**
     * The triggering event is stored as a free-form JSON tree parsed by
     * CustomFieldValueDeserialize.
     */
    @Valid
    @JsonProperty("event")
    @JsonDeserialize(using = CustomFieldValueDeserialize.class)
    private JsonNode event = null;

    /**
     * Uses the same UUID pattern as id.
     */
    @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
    @Valid
    @JsonProperty("affectServiceID")
    private String affectServiceID = null;

    /**
     * The minimum of 1 rejects "", but null still passes because size checks skip null.
     */
    @Size(min = 1, max = 36)
    @Valid
    @JsonProperty("serviceType")
    private String serviceType = null;

    /**
     * The JSON key is spelled affectDescrption, matching the field. Renaming either would change
     * the wire name.
     */
    @Size(min = 1, max = 255)
    @Valid
    @JsonProperty("affectDescrption")
    private String affectDescrption = null;

    /**
     * The pattern must match the whole string, so only "Automatic" or "Manual" are accepted,
     * case-sensitive. "manual" fails, and null passes.
     */
    @Size(min = 0, max = 10)
    @Pattern(regexp = "Automatic|Manual")
    @Valid
    @JsonProperty("closedLoopType")
    private String closedLoopType = null;

    @Size(min = 0, max = 64)
    @Valid
    @JsonProperty("closedLoopState")
    private String closedLoopState = null;

    @Valid
    @JsonProperty("actionOptions")
    private List<ClosedLoopAction> actionOptions = new ArrayList<>();

    /**
     * Has no length or pattern limit.
     */
    @Valid
    @JsonProperty("actionSelected")
    private String actionSelected = null;

    @Size(min = 0, max = 64)
    @Valid
    @JsonProperty("actionType")
    private String actionType = null;

    /**
     * Start and finish times are plain strings capped at 30 characters, and no date format is
     * checked.
     */
    @Size(min = 0, max = 30)
    @Valid
    @JsonProperty("actionStartTime")
    private String actionStartTime = null;

    @Size(min = 0, max = 30)
    @Valid
    @JsonProperty("actionFiniTime")
    private String actionFiniTime = null;

    @Size(min = 0, max = 36)
    @Valid
    @JsonProperty("actionOperator")
    private String actionOperator = null;

    /**
     * Has no length limit, unlike most other text fields here.
     */
    @Valid
    @JsonProperty("actionResult")
    private String actionResult = null;

    @Size(min = 0, max = 128)
    @Valid
    @JsonProperty("ruleName")
    private String ruleName = null;

    @Size(min = 0, max = 64)
    @Valid
    @JsonProperty("pkg")
    private String pkg = null;

    /**
     * Each element is validated in turn when the record is validated.
     */
    @Valid
    @JsonProperty("operationRecords")
    private List<ClosedLoopOperRecord> operationRecords = new ArrayList<>();

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("event")
    public JsonNode getEvent() {
        return event;
    }

    public void setEvent(JsonNode event) {
        this.event = event;
    }

    @JsonProperty("affectServiceID")
    public String getAffectServiceID() {
        return affectServiceID;
    }

    public void setAffectServiceID(String affectServiceID) {
        this.affectServiceID = affectServiceID;
    }

    @JsonProperty("serviceType")
    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    @JsonProperty("affectDescrption")
    public String getAffectDescrption() {
        return affectDescrption;
    }

    public void setAffectDescrption(String affectDescrption) {
        this.affectDescrption = affectDescrption;
    }

    @JsonProperty("closedLoopType")
    public String getClosedLoopType() {
        return closedLoopType;
    }

    public void setClosedLoopType(String closedLoopType) {
        this.closedLoopType = closedLoopType;
    }

    @JsonProperty("closedLoopState")
    public String getClosedLoopState() {
        return closedLoopState;
    }

    public void setClosedLoopState(String closedLoopState) {
        this.closedLoopState = closedLoopState;
    }

    @JsonProperty("actionOptions")
    public List<ClosedLoopAction> getActionOptions() {
        // Returns the stored list itself, so adding to it changes this record.
        return actionOptions;
    }

    public void setActionOptions(List<ClosedLoopAction> actionOptions) {
        // Keeps the caller's list reference. Passing null makes the record serialize this key as
        // null instead of [].
        this.actionOptions = actionOptions;
    }

    @JsonProperty("actionSelected")
    public String getActionSelected() {
        return actionSelected;
    }

    public void setActionSelected(String actionSelected) {
        this.actionSelected = actionSelected;
    }

    @JsonProperty("actionType")
    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    @JsonProperty("actionStartTime")
    public String getActionStartTime() {
        return actionStartTime;
    }

    public void setActionStartTime(String actionStartTime) {
        this.actionStartTime = actionStartTime;
    }

    @JsonProperty("actionFiniTime")
    public String getActionFiniTime() {
        return actionFiniTime;
    }

    public void setActionFiniTime(String actionFiniTime) {
        this.actionFiniTime = actionFiniTime;
    }

    @JsonProperty("actionOperator")
    public String getActionOperator() {
        return actionOperator;
    }

    public void setActionOperator(String actionOperator) {
        this.actionOperator = actionOperator;
    }

    @JsonProperty("actionResult")
    public String getActionResult() {
        return actionResult;
    }

    public void setActionResult(String actionResult) {
        this.actionResult = actionResult;
    }

    @JsonProperty("ruleName")
    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    @JsonProperty("pkg")
    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    @JsonProperty("operationRecords")
    public List<ClosedLoopOperRecord> getOperationRecords() {
        return operationRecords;
    }

    public void setOperationRecords(List<ClosedLoopOperRecord> operationRecords) {
        this.operationRecords = operationRecords;
    }

}
