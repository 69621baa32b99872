/*
 * Record of one service instance. It holds byte-array ids for itself, its root service, its
 * request, its implementation and its parent service, plus its name, service and node types,
 * version, category, role name, primary key, state bytes, timestamps, creator and modifier, and a
 * reference count. Each byte-array accessor copies through ArrayUtils.clone, so stored arrays are
 * never shared with callers; all other accessors store and return values as given.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

public class ServiceInfoPo implements Serializable {
    private static final long serialVersionUID = 133498398570943417L;

    private byte[] id;

    private byte[] rootServiceID;

    private String name;

    private String serviceType;

    private String nodeType;

    private String serviceTypeVersion;

    /**
     * The two provisioning states start from ProvisionStateEnum values, taken when each instance
     * is created: CHECKED for the intent state and DESIGNED for the actual state. A setter
     * overrides them.
     */
    private byte intentProvisonState = ProvisionStateEnum.CHECKED.getValue();

    private byte provisonState = ProvisionStateEnum.DESIGNED.getValue();

    /**
     * consistentState and pendingState have no initializer, so they read 0 until set.
     */
    private byte consistentState;

    private byte pendingState;

    /**
     * createTime, updateTime, uncommitTime and referCount are Long, so null marks a value never
     * set, and unboxing it throws NullPointerException.
     */
    private Long createTime;

    private Long updateTime;

    private String creator;

    private String modifier;

    private Long uncommitTime;

    private byte[] requestID;

    private byte[] implID;

    private String category;

    private byte[] parentServiceId;

    private String roleName;

    private String primaryKey;

    private Long referCount;

    /**
     * Because of the clone on get, mutating the returned id changes nothing here; with no id
     * stored, the result is null.
     */
    public byte[] getId() {
        return ArrayUtils.clone(id);
    }

    public void setId(byte[] id) {
        this.id = ArrayUtils.clone(id);
    }

    public byte[] getRootServiceID() {
        return ArrayUtils.clone(rootServiceID);
    }

    public void setRootServiceID(byte[] rootServiceID) {
        this.rootServiceID = ArrayUtils.clone(rootServiceID);
    }

    public byte[] getRequestID() {
        return ArrayUtils.clone(requestID);
    }

    public void setRequestID(byte[] requestID) {
        this.requestID = ArrayUtils.clone(requestID);
    }

    public byte[] getImplID() {
        return ArrayUtils.clone(implID);
    }

    public void setImplID(byte[] implID) {
        this.implID = ArrayUtils.clone(implID);
    }

    public byte[] getParentServiceId() {
        return ArrayUtils.clone(this.parentServiceId);
    }

    public void setParentServiceId(byte[] parentServiceId) {
        this.parentServiceId = ArrayUtils.clone(parentServiceId);
    }

    public String getName() {
        return name;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getServiceTypeVersion() {
        return serviceTypeVersion;
    }

    public byte getIntentProvisonState() {
        return intentProvisonState;
    }

    public byte getProvisonState() {
        return provisonState;
    }

    public byte getConsistentState() {
        return consistentState;
    }

    public byte getPendingState() {
        return pendingState;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public String getCreator() {
        return creator;
    }

    public String getModifier() {
        return modifier;
    }

    public Long getUncommitTime() {
        return uncommitTime;
    }

    public String getCategory() {
        return category;
    }

    public String getRoleName() {
        return roleName;
    }

    /**
     * primaryKey is returned as stored, with no check on format or null.
     */
    public String getPrimaryKey() { return primaryKey; }

    /**
     * A caller that unboxes this with long n = getReferCount() gets a NullPointerException when no
     * count was set.
     */
    public Long getReferCount() { return referCount; }

    public void setName(String name) {
        this.name = name;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setServiceTypeVersion(String serviceTypeVersion) {
        this.serviceTypeVersion = serviceTypeVersion;
    }

    /**
     * No check ties the value to ProvisionStateEnum, so any byte can be stored, including one
     * outside the enum's values.
     */
    public void setIntentProvisonState(byte intentProvisonState) {
        this.intentProvisonState = intentProvisonState;
    }

    /**
     * Same for provisonState: the DESIGNED default holds only until this setter is called.
     */
    public void setProvisonState(byte provisonState) {
        this.provisonState = provisonState;
    }

    public void setConsistentState(byte consistentState) {
        this.consistentState = consistentState;
    }

    public void setPendingState(byte pendingState) {
        this.pendingState = pendingState;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public void setUncommitTime(Long uncommitTime) {
        this.uncommitTime = uncommitTime;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setPrimaryKey(String primaryKey) { this.primaryKey = primaryKey; }

    public void setReferCount(Long referCount) { this.referCount = referCount; }

}
