/*
 * Describes a closed-loop execution record: the event, affected service, loop type and state,
 * selected action timing and result, and operation records. Unlike ClosedLoopRecord, it has no
 * actionOptions or actionType field. It names the chosen rule under the key slectedRuleName and
 * carries a list of RecordRule entries. Jackson fills the fields directly, ignores unknown keys
 * and serializes through the annotated getters. Both lists start empty, and @Valid cascades
 * validation into each element.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.huawei.netmatrix.unicbb.util.json.CustomFieldValueDeserialize;
import com.huawei.dsoe.dsoemanagementservice.client.model.RecordRule;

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
public class ClosedLoopRecordV2 {

    /**
     * Accepts only a hyphenated 36-character UUID with hex digits of either case. null passes.
     */
    @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
    @Valid
    @JsonProperty("id")
    private String id = null;

    /**
     * Free-form JSON tree read through CustomFieldValueDeserialize.
     */
    @Valid
    @JsonProperty("event")
    @JsonDeserialize(using = CustomFieldValueDeserialize.class)
    private JsonNode event = null;

    /**
     * Checked with the same UUID pattern as id.
     */
    @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
    @Valid
    @JsonProperty("affectServiceID")
    private String affectServiceID = null;

    /**
     * An empty string fails the minimum of 1, but null is allowed.
     */
    @Size(min = 1, max = 36)
    @Valid
    @JsonProperty("serviceType")
    private String serviceType = null;

    @Size(min = 1, max = 255)
    @Valid
    @JsonProperty("affectDescrption")
    private String affectDescrption = null;

    /**
     * Must be exactly "Automatic" or "Manual", since the pattern has to match the whole value, and
     * case matters.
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
    @JsonProperty("actionSelected")
    private String actionSelected = null;

    /**
     * A 30-character cap applies to both time strings, with no format check.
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

    @Valid
    @JsonProperty("actionResult")
    private String actionResult = null;

    /**
     * The JSON key is literally slectedRuleName. Clients must send and expect that spelling, and
     * renaming the annotation breaks them.
     */
    @Size(min = 0, max = 128)
    @Valid
    @JsonProperty("slectedRuleName")
    private String slectedRuleName = null;

    @Size(min = 0, max = 64)
    @Valid
    @JsonProperty("pkg")
    private String pkg = null;

    @Valid
    @JsonProperty("operationRecords")
    private List<ClosedLoopOperRecord> operationRecords = new ArrayList<>();

    /**
     * Starts empty, and each RecordRule is validated in turn when this record is validated.
     */
    @Valid
    @JsonProperty("rules")
    private List<RecordRule> rules = new ArrayList<>();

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

    @JsonProperty("actionSelected")
    public String getActionSelected() {
        return actionSelected;
    }

    public void setActionSelected(String actionSelected) {
        this.actionSelected = actionSelected;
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

    @JsonProperty("slectedRuleName")
    public String getSlectedRuleName() {
        return slectedRuleName;
    }

    public void setSlectedRuleName(String slectedRuleName) {
        this.slectedRuleName = slectedRuleName;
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
        // Returns the live list, so changes made by the caller show up in this record.
        return operationRecords;
    }

    public void setOperationRecords(List<ClosedLoopOperRecord> operationRecords) {
        this.operationRecords = operationRecords;
    }

    @JsonProperty("rules")
    public List<RecordRule> getRules() {
        return rules;
    }

    public void setRules(List<RecordRule> rules) {
        // Stores the given reference as-is. null makes "rules" serialize as null rather than [].
        this.rules = rules;
    }

}
