/*
 * Describes one service instance bound from JSON. Identity, type, audit and hierarchy fields are
 * kept as unchecked strings, next to a free-form properties tree, three lifecycle state strings
 * limited to fixed word lists, and the nested request record. Unknown keys are ignored on binding.
 * Because requestInfo is marked @Valid, validating this object also validates the nested
 * HookRequestInfo when it is present, so for example a timeout of 30 inside the request fails
 * validation of the whole service record. Constraints accept null and are not enforced by the
 * setters.
 */
package com.huawei.dsoe.plugincbb.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

import javax.validation.Valid;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

/**
 * HookServiceInformation
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HookServiceInformation {
    /**
     * Has no format rule, unlike implID and the request's ids, so any string binds here.
     */
    private String id;

    private String rootServiceId;

    private String name;

    private String serviceType;

    private String serviceTypeVersion;

    /**
     * Times are plain strings with no pattern, so their format is whatever the JSON supplies.
     */
    private String createTime;

    private String updateTime;

    private String creator;

    private String modifier;

    private String parentServiceId;

    private String roleName;

    private String primaryKey;

    /**
     * Free-form JSON tree; the constraints in this class do not look inside it.
     */
    @Valid
    private JsonNode properties;

    /**
     * Allows the same four words as the request's intentProvisonState, and each of them also
     * appears in provisonState's wider list.
     */
    @Size(max = 30, min = 0)
    @Pattern(regexp = "Designed|Provisioned|Terminated|Rollbacked")
    @Valid
    private String intentProvisonState;

    /**
     * Ten alternatives are matched against the whole value and split across two joined literals,
     * so the second part must keep its leading bar; "Provision-failed" passes, while
     * "Provision-Failed" fails on letter case.
     */
    @Size(max = 30, min = 0)
    @Pattern(regexp = "Designing|Designed|Design-failed|Provisioning|Provisioned|Provision-failed"
        + "|Terminating|Terminated|Terminate-failed|Rollbacked")
    @Valid
    private String provisonState;

    /**
     * Three-valued rather than boolean: "unknown" is accepted alongside "true" and "false".
     */
    @Size(max = 10, min = 0)
    @Pattern(regexp = "true|false|unknown")
    @Valid
    private String consistentState;

    /**
     * Cascades validation into HookRequestInfo, so its UUID, range and word-list rules apply when
     * this object is validated; a null requestInfo is skipped.
     */
    @Valid
    private HookRequestInfo requestInfo;

    /**
     * Uses the same whole-value UUID text layout as the request's id and serviceID, with hex
     * digits in either case.
     */
    @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
    @Valid
    private String implID;

    private String category;

    private String nodeType;

    /**
     * @return String
     */
    public String getId() {
        return id;
    }

    /**
     * @return String
     */
    public String getRootServiceId() {
        return rootServiceId;
    }

    /**
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * @return String
     */
    public String getServiceType() {
        return serviceType;
    }

    /**
     * @return String
     */
    public String getServiceTypeVersion() {
        return serviceTypeVersion;
    }

    /**
     * @return String
     */
    public String getCreateTime() {
        return createTime;
    }

    /**
     * @return String
     */
    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * @return String
     */
    public String getCreator() {
        return creator;
    }

    /**
     * @return String
     */
    public String getModifier() {
        return modifier;
    }

    /**
     * @return String
     */
    public String getParentServiceId() {
        return parentServiceId;
    }

    /**
     * @return String
     */
    public String getRoleName() {
        return roleName;
    }

    /**
     * @return String
     */
    public String getPrimaryKey() {
        return primaryKey;
    }

    /**
     * @return JsonNode
     */
    public JsonNode getProperties() {
        return properties;
    }

    /**
     * @return String
     */
    public String getIntentProvisonState() {
        return intentProvisonState;
    }

    /**
     * @return String
     */
    public String getProvisonState() {
        return provisonState;
    }

    /**
     * @return String
     */
    public String getConsistentState() {
        return consistentState;
    }

    /**
     * @return HookRequestInfo
     */
    public HookRequestInfo getRequestInfo() {
        return requestInfo;
    }

    /**
     * @return String
     */
    public String getImplID() {
        return implID;
    }

    /**
     * @return String
     */
    public String getCategory() {
        return category;
    }

    /**
     * @return String
     */
    public String getNodeType() {
        return nodeType;
    }

    /**
     * @param id id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param rootServiceId rootServiceId
     */
    public void setRootServiceId(String rootServiceId) {
        this.rootServiceId = rootServiceId;
    }

    /**
     * @param name name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param serviceType serviceType
     */
    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * @param serviceTypeVersion serviceTypeVersion
     */
    public void setServiceTypeVersion(String serviceTypeVersion) {
        this.serviceTypeVersion = serviceTypeVersion;
    }

    /**
     * @param createTime createTime
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * @param updateTime updateTime
     */
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * @param creator creator
     */
    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * @param modifier modifier
     */
    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    /**
     * @param parentServiceId parentServiceId
     */
    public void setParentServiceId(String parentServiceId) {
        this.parentServiceId = parentServiceId;
    }

    /**
     * @param roleName roleName
     */
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * @param primaryKey primaryKey
     */
    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * @param properties properties
     */
    public void setProperties(JsonNode properties) {
        this.properties = properties;
    }

    /**
     * @param intentProvisonState intentProvisonState
     */
    public void setIntentProvisonState(String intentProvisonState) {
        this.intentProvisonState = intentProvisonState;
    }

    /**
     * @param provisonState provisonState
     */
    public void setProvisonState(String provisonState) {
        // Assigns without checking the word list; an invalid state stays stored until validated.
        this.provisonState = provisonState;
    }

    /**
     * @param consistentState consistentState
     */
    public void setConsistentState(String consistentState) {
        this.consistentState = consistentState;
    }

    /**
     * @param requestInfo requestInfo
     */
    public void setRequestInfo(HookRequestInfo requestInfo) {
        // Stores the reference as given, so later changes to that request object are visible
        // through this one.
        this.requestInfo = requestInfo;
    }

    /**
     * @param implID implID
     */
    public void setImplID(String implID) {
        this.implID = implID;
    }

    /**
     * @param category category
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * @param nodeType nodeType
     */
    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }
}
