/*
 * Summary record of one service instance: binary identifiers, naming and type strings, four state
 * bytes, timestamps, and the creator and modifier names. The id, requestID, implID,
 * parentServiceId and primaryKey arrays are copied with ArrayUtils.clone on both set and get, so
 * callers never share arrays with the instance and null stays null. The two provisioning states
 * start from ProvisionStateEnum values rather than zero, while consistentState and pendingState
 * start at the Java default of 0.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

public class SimpleServiceInfoPo implements Serializable {
    private static final long serialVersionUID = 133498398570943417L;

    /**
     * 主键之一。第一构件id。
     */
    private byte[] id;

    /**
     * 服务图实例名称。
     */
    private String name;

    /**
     * 服务类型
     */
    private String serviceType;

    /**
     * 类的名字
     */
    private String nodeType;

    private String serviceTypeVersion;

    /**
     * 期望下发状态，0：已设计；1：未验证；2：已检查。
     */
    private byte intentProvisonState = ProvisionStateEnum.CHECKED.getValue();

    /**
     * 实际下发状态。0：已放置；1：已设计；2：已开户；3：已修改；4：升级失败。
     */
    private byte provisonState = ProvisionStateEnum.DESIGNED.getValue();

    /**
     * 一致性检测状态。0：一致性检查一致；1：新增web实例；2：一致性检查不一致；3：删除web实例。
     */
    private byte consistentState;

    /**
     * 异步处理状态。0：已解决；1：未解决；2：处理中。
     */
    private byte pendingState;

    /**
     * 服务图实例的创建时间。
     */
    private Long createTime;

    /**
     * 服务图实例的更新时间。
     */
    private Long updateTime;

    /**
     * 服务图创建者。
     */
    private String creator;

    /**
     * 服务图更新者。
     */
    private String modifier;

    /**
     * 主键之一
     */
    private byte[] requestID;

    /**
     * 主键之一
     */
    private byte[] implID;

    /**
     * 类的类别属性
     */
    private String category;

    /***
     * 服务节点的配置角色
     */
    private String roleName;

    /**
     * 如果当前是子服务, 则这个标记的是父角色
     */
    private byte[] parentServiceId;

    /**
     * Copied in and out like the other binary ids; getPrimaryKey returns null if it was never set.
     */
    private byte[] primaryKey;

    public SimpleServiceInfoPo() {
    }

    /**
     * @return 返回 id 主键之一。
     */
    public byte[] getId() {
        // Returns a fresh copy, so changing the returned array has no effect on this instance; a
        // null id comes back as null.
        return ArrayUtils.clone(this.id);
    }

    /**
     * @param id
     *            主键之一。
     */
    public void setId(final byte[] id) {
        // Copies the argument, so later changes to the caller's array do not reach this object; a
        // null argument clears the id.
        this.id = ArrayUtils.clone(id);
    }

    public byte[] getRequestID() {
        return ArrayUtils.clone(this.requestID);
    }

    public void setRequestID(final byte[] requestID) {
        this.requestID = ArrayUtils.clone(requestID);
    }

    public byte[] getImplID() {
        return ArrayUtils.clone(this.implID);
    }

    public void setImplID(final byte[] implID) {
        this.implID = ArrayUtils.clone(implID);
    }

    /**
     * @return 返回 parentServiceId
     */
    public byte[] getParentServiceId() {
        // Null unless setParentServiceId was called with a non-null array.
        return ArrayUtils.clone(this.parentServiceId);
    }

    /**
     * @param parentServiceId
     *            parentServiceId
     */
    public void setParentServiceId(final byte[] parentServiceId) {
        // Stores a copy; passing null clears the parent link.
        this.parentServiceId = ArrayUtils.clone(parentServiceId);
    }

    /**
     * @return 返回 primaryKey
     */
    public byte[] getPrimaryKey() {
        return ArrayUtils.clone(this.primaryKey);
    }

    /**
     * @param primaryKey
     *            primaryKey
     */
    public void setPrimaryKey(final byte[] primaryKey) {
        this.primaryKey = ArrayUtils.clone(primaryKey);
    }

    /**
     * @return 返回 name 服务图实例名称。
     */
    public String getName() {
        return this.name;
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

    /**
     * @return 返回 intentProvisonState 期望下发状态，0：已设计；1：未验证；2：已检查。
     */
    public byte getIntentProvisonState() {
        // Returns the enum-based default until setIntentProvisonState is called.
        return this.intentProvisonState;
    }

    /**
     * @return 返回 provisonState 实际下发状态。0：已放置；1：已设计；2：已开户；3：已修改；4：升级失败。
     */
    public byte getProvisonState() {
        // Returns the DESIGNED default until setProvisonState is called.
        return this.provisonState;
    }

    /**
     * @return 返回 consistentState 一致性检测状态。0：一致性检查一致；1：新增web实例；2：一致性检查不一致；3：删除web实例。
     */
    public byte getConsistentState() {
        return this.consistentState;
    }

    /**
     * @return 返回 pendingState 异步处理状态。0：已解决；1：未解决；2：处理中。
     */
    public byte getPendingState() {
        return this.pendingState;
    }

    /**
     * @return 返回 createTime 服务图实例的创建时间。
     */
    public Long getCreateTime() {
        return this.createTime;
    }

    /**
     * @return 返回 updateTime 服务图实例的更新时间。
     */
    public Long getUpdateTime() {
        return this.updateTime;
    }

    /**
     * @return 返回 creator 服务图创建者。
     */
    public String getCreator() {
        return this.creator;
    }

    /**
     * @return 返回 modifier 服务图更新者。
     */
    public String getModifier() {
        return this.modifier;
    }

    public String getCategory() {
        return category;
    }

    public String getRoleName() {
        return roleName;
    }

    /**
     * @param name
     *            服务图实例名称。
     */
    public void setName(final String name) {
        this.name = name;
    }

    public void setServiceType(final String serviceType) {
        this.serviceType = serviceType;
    }

    public void setNodeType(final String nodeType) {
        this.nodeType = nodeType;
    }

    public void setServiceTypeVersion(final String serviceTypeVersion) {
        this.serviceTypeVersion = serviceTypeVersion;
    }

    /**
     * @param intentProvisonState
     *            期望下发状态，0：已设计；1：未验证；2：已检查。
     */
    public void setIntentProvisonState(final byte intentProvisonState) {
        // Accepts any byte; nothing here restricts it to the values listed in the field comment.
        this.intentProvisonState = intentProvisonState;
    }

    /**
     * @param provisonState
     *            实际下发状态。0：已放置；1：已设计；2：已开户；3：已修改；4：升级失败。
     */
    public void setProvisonState(final byte provisonState) {
        // Stored as given, with no check against the documented states.
        this.provisonState = provisonState;
    }

    /**
     * @param consistentState
     *            一致性检测状态。0：一致性检查一致；1：新增web实例；2：一致性检查不一致；3：删除web实例。
     */
    public void setConsistentState(final byte consistentState) {
        this.consistentState = consistentState;
    }

    /**
     * @param pendingState
     *            异步处理状态。0：已解决；1：未解决；2：处理中。
     */
    public void setPendingState(final byte pendingState) {
        this.pendingState = pendingState;
    }

    /**
     * @param createTime
     *            服务图实例的创建时间。
     */
    public void setCreateTime(final Long createTime) {
        // Passing null clears the time; the value is stored as given, with no unit conversion.
        this.createTime = createTime;
    }

    /**
     * @param updateTime
     *            服务图实例的更新时间。
     */
    public void setUpdateTime(final Long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * @param creator
     *            服务图创建者。
     */
    public void setCreator(final String creator) {
        this.creator = creator;
    }

    /**
     * @param modifier
     *            服务图更新者。
     */
    public void setModifier(final String modifier) {
        this.modifier = modifier;
    }

    public void setCategory(final String category) {
        this.category = category;
    }

    public void setRoleName(final String roleName) {
        this.roleName = roleName;
    }
}
