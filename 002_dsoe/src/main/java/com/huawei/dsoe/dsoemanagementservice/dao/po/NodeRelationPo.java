/*
 * Links a service to a resource node through a model id string, byte-array node and implementation
 * ids, service and root service ids, and the resource node key and id. The four-argument
 * constructor fills most of these and generates the model id, while nodeId and rootServiceID are
 * left for setters. Every byte-array getter and setter copies the array through ArrayUtils.clone,
 * as does the constructor.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

public class NodeRelationPo implements Serializable {
    private static final long serialVersionUID = 2641743353269359756L;

    private String modelid;

    private byte[] nodeId;

    private String serviceId;

    private String rootServiceID;

    private byte[] implId;

    private String resNodeKey;

    private String resNodeId;

    /**
     * Leaves every field null; the object is then filled through setters.
     */
    public NodeRelationPo() {
    }

    public NodeRelationPo(final String serviceId, final byte[] implId, final String resNodeKey, final String resNodeId) {
        // The model id is drawn from UUIDUtils.createUuid on each construction rather than taken
        // from the caller.
        this.modelid = UUIDUtils.createUuid();
        this.serviceId = serviceId;
        // Cloning means later changes to the caller's array do not reach this object; a null
        // implId stays null.
        this.implId = ArrayUtils.clone(implId);
        this.resNodeKey = resNodeKey;
        this.resNodeId = resNodeId;
    }

    public byte[] getNodeId() {
        return ArrayUtils.clone(nodeId);
    }

    public void setNodeId(final byte[] nodeId) {
        this.nodeId = ArrayUtils.clone(nodeId);
    }

    public byte[] getImplId() {
        return ArrayUtils.clone(implId);
    }

    public void setImplId(final byte[] implId) {
        this.implId = ArrayUtils.clone(implId);
    }

    public String getModelid() {
        return modelid;
    }

    public void setModelid(final String modelid) {
        this.modelid = modelid;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(final String serviceId) {
        this.serviceId = serviceId;
    }

    public String getRootServiceID() {
        return rootServiceID;
    }

    public void setRootServiceID(final String rootServiceID) {
        this.rootServiceID = rootServiceID;
    }

    public String getResNodeKey() {
        return resNodeKey;
    }

    public void setResNodeKey(final String resNodeKey) {
        this.resNodeKey = resNodeKey;
    }

    public String getResNodeId() {
        return resNodeId;
    }

    public void setResNodeId(final String resNodeId) {
        this.resNodeId = resNodeId;
    }
}
