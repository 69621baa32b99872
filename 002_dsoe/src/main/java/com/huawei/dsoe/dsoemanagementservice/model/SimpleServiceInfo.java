package com.huawei.dsoe.dsoemanagementservice.model;

/**
 * SimpleServiceInfo
 *
 */
public class SimpleServiceInfo {

    /**
     * id
     */
    private String id;

    /**
     * name
     */
    private String name;

    /**
     * serviceType
     */
    private String serviceType;

    /**
     * serviceTypeVersion
     */
    private String serviceTypeVersion;

    /**
     * nodeType
     */
    private String nodeType;

    /**
     * createTime
     */
    private String createTime;

    /**
     * updateTime
     */
    private String updateTime;

    /**
     * intentProvisonState
     */
    private String intentProvisonState;

    /**
     * provisonState
     */
    private String provisonState;

    /**
     * consistentState
     */
    private String consistentState;

    /**
     * pendingState
     */
    private String pendingState;

    /**
     * requestID
     */
    private String requestID;

    /**
     * implID
     */
    private String implID;

    /**
     * creator
     */
    private String creator;

    /**
     * modifier
     */
    private String modifier;

    /**
     * parentServiceId
     */
    private String parentServiceId;

    /**
     * category
     */
    private String category;

    /**
     * @return id
     */
    public String getId() {
        // This is a plain bean with no validation. Every field, including the times, is a String
        // and may be null or blank.
        return id;
    }

    /**
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * @return serviceType
     */
    public String getServiceType() {
        return serviceType;
    }

    /**
     * @return serviceTypeVersion
     */
    public String getServiceTypeVersion() {
        return serviceTypeVersion;
    }

    /**
     * @return nodeType
     */
    public String getNodeType() {
        // Unlike ServiceReqParaWrapper.getNodeType, there is no fallback to serviceType. This
        // returns null when nodeType was never set.
        return nodeType;
    }

    /**
     * @return createTime
     */
    public String getCreateTime() {
        // createTime and updateTime are stored as given, with no parsing or format check. Any
        // ordering or comparison must be done by the caller.
        return createTime;
    }

    /**
     * @return updateTime
     */
    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * @return intentProvisonState
     */
    public String getIntentProvisonState() {
        // Property names come from the accessor names. The "Provison" spelling matches the other
        // models' accessors, and renaming it changes the property name seen by bean-based mapping.
        return intentProvisonState;
    }

    /**
     * @return provisonState
     */
    public String getProvisonState() {
        // provisonState and intentProvisonState are independent fields. Nothing here keeps them
        // consistent with each other.
        return provisonState;
    }

    /**
     * @return consistentState
     */
    public String getConsistentState() {
        return consistentState;
    }

    /**
     * @return pendingState
     */
    public String getPendingState() {
        return pendingState;
    }

    /**
     * @return requestID
     */
    public String getRequestID() {
        // Only the request's id is held here. The request details live in objects such as
        // SimpleRequestInfo.
        return requestID;
    }

    /**
     * @return implID
     */
    public String getImplID() {
        return implID;
    }

    /**
     * @return creator
     */
    public String getCreator() {
        return creator;
    }

    /**
     * @return modifier
     */
    public String getModifier() {
        return modifier;
    }

    /**
     * @return parentServiceId
     */
    public String getParentServiceId() {
        // A null parentServiceId is accepted. Nothing here checks that it names an existing
        // service.
        return parentServiceId;
    }

    /**
     * @return category
     */
    public String getCategory() {
        return category;
    }

    /**
     * set id
     * 
     * @param id
     *            id
     */
    public void setId(String id) {
        // Setters store their argument unchanged, including null and blank values.
        this.id = id;
    }

    /**
     * set name
     * 
     * @param name
     *            name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * set serviceType
     * 
     * @param serviceType
     *            serviceType
     */
    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * setServiceTypeVersion
     * 
     * @param serviceTypeVersion
     *            serviceTypeVersion
     */
    public void setServiceTypeVersion(String serviceTypeVersion) {
        this.serviceTypeVersion = serviceTypeVersion;
    }

    /**
     * set nodeType
     * 
     * @param nodeType
     *            nodeType
     */
    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    /**
     * set createTime
     * 
     * @param createTime
     *            createTime
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * set updateTime
     * 
     * @param updateTime
     *            updateTime
     */
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * set intentProvisonState
     * 
     * @param intentProvisonState
     *            intentProvisonState
     */
    public void setIntentProvisonState(String intentProvisonState) {
        this.intentProvisonState = intentProvisonState;
    }

    /**
     * set provisonState
     * 
     * @param provisonState
     *            provisonState
     */
    public void setProvisonState(String provisonState) {
        this.provisonState = provisonState;
    }

    /**
     * set consistentState
     * 
     * @param consistentState
     *            consistentState
     */
    public void setConsistentState(String consistentState) {
        this.consistentState = consistentState;
    }

    /**
     * set pendingState
     * 
     * @param pendingState
     *            pendingState
     */
    public void setPendingState(String pendingState) {
        this.pendingState = pendingState;
    }

    /**
     * set requestID
     * 
     * @param requestID
     *            requestID
     */
    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    /**
     * set implID
     * 
     * @param implID
     *            implID
     */
    public void setImplID(String implID) {
        this.implID = implID;
    }

    /**
     * set creator
     * 
     * @param creator
     *            creator
     */
    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * set modifier
     * 
     * @param modifier
     *            modifier
     */
    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    /**
     * set parentServiceId
     * 
     * @param parentServiceId
     *            parentServiceId
     */
    public void setParentServiceId(String parentServiceId) {
        this.parentServiceId = parentServiceId;
    }

    /**
     * set category
     * 
     * @param category
     *            category
     */
    public void setCategory(String category) {
        this.category = category;
    }

}
