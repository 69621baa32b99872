package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Every byte array is copied on the way in and on the way out, so an instance never shares an
 * array with its callers. Null passes through as null.
 */
public class ImplBasicPo implements Serializable {

    /**
     * Keep this value fixed, or instances written with the current value will no longer
     * deserialize.
     */
    private static final long serialVersionUID = -565354703630189405L;

    /**
     * 草案ID
     */
    private byte[] id;

    /**
     * 服务ID
     */
    private byte[] serviceId;

    /**
     * 根服务ID
     */
    private byte[] rootServiceID;

    /**
     * 草案
     */
    private byte[] draftingImpl;

    /**
     * 执行计划
     */
    private byte[] fulfillmentImpl;

    /**
     * 工作计划
     */
    private byte[] workPlan;

    /**
     * 增量数据最近一次更新时间
     */
    private Long incImplID;

    /**
     * 保存模式 0 原始保存；1 精简保存
     */
    private byte nodeSaveMode;

    /**
     * 规则版本
     */
    private String packageVersion;

    /**
     * 返回ID的值
     *
     * @return 草案ID
     */
    public byte[] getId() {
        return ArrayUtils.clone(this.id);
    }

    /**
     * 设置ID的值
     *
     * @param id 草案ID
     */
    public void setId(byte[] id) {
        this.id = ArrayUtils.clone(id);
    }

    /**
     * 返回ServiceID
     *
     * @return 返回ServiceID
     */
    public byte[] getServiceId() {

        return ArrayUtils.clone(this.serviceId);
    }

    /**
     * 设置ServiceID
     *
     * @param serviceID ServiceID
     */
    public void setServiceId(byte[] serviceID) {
        this.serviceId = ArrayUtils.clone(serviceID);
    }

    /**
     * 返回根服务ID
     *
     * @return 返回根服务ID
     */
    public byte[] getRootServiceID() {

        return ArrayUtils.clone(this.rootServiceID);
    }

    /**
     * 设置rootServiceID
     *
     * @param rootServiceID ServiceID
     */
    public void setRootServiceID(byte[] rootServiceID) {
        this.rootServiceID = ArrayUtils.clone(rootServiceID);
    }

    /**
     * 返回草案值
     *
     * @return 草案值
     */
    public byte[] getDraftingImpl() {
        return ArrayUtils.clone(this.draftingImpl);
    }

    /**
     * 设置草案值
     *
     * @param draftingImpl 草案值
     */
    public void setDraftingImpl(byte[] draftingImpl) {
        this.draftingImpl = ArrayUtils.clone(draftingImpl);
    }

    /**
     * 返回执行计划的值
     *
     * @return 执行计划的值
     */
    public byte[] getFulfillmentImpl() {
        return ArrayUtils.clone(this.fulfillmentImpl);
    }

    /**
     * 设置执行计划的值
     *
     * @param fulfillmentImpl 执行计划
     */
    public void setFulfillmentImpl(byte[] fulfillmentImpl) {
        this.fulfillmentImpl = ArrayUtils.clone(fulfillmentImpl);
    }

    /**
     * 返回工作计划的值
     *
     * @return 工作计划的值
     */
    public byte[] getWorkPlan() {
        return ArrayUtils.clone(this.workPlan);
    }

    /**
     * 设置工作计划的值
     *
     * @param workPlan 工作计划
     */
    public void setWorkPlan(byte[] workPlan) {
        this.workPlan = ArrayUtils.clone(workPlan);
    }

    /**
     * 获取incImplID
     *
     * @return incImplID
     */
    public Long getIncImplID() {
        // May be null. Unlike the byte fields it is returned as is, since Long is immutable.
        return incImplID;
    }

    /**
     * 设置incImplID
     *
     * @param incImplID incImplID
     */
    public void setIncImplID(Long incImplID) {
        this.incImplID = incImplID;
    }

    /**
     * 获取原始保存模式
     *
     * @return 0 原始保存；1 精简保存
     */
    public byte getNodeSaveMode() {
        // A fresh instance reports 0 because a byte field defaults to zero, and the field comment
        // lists 0 as the raw save mode.
        return this.nodeSaveMode;
    }

    /**
     * 设置保存原始模式
     *
     * @param nodeSaveMode 0 原始保存；1 精简保存
     */
    public void setNodeSaveMode(byte nodeSaveMode) {
        // Any byte is accepted. Nothing here limits the value to 0 or 1.
        this.nodeSaveMode = nodeSaveMode;
    }

    /**
     * 获取规则版本
     *
     * @return 规则版本
     */
    public String getPackageVersion() {
        return this.packageVersion;
    }

    /**
     * 设置规则版本
     *
     * @param packageVersion 规则版本
     */
    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }
}
