/*
 * Maps a resource, given by a type key and a resource id, to a root id, a parent service and a
 * root service, all three held as byte arrays, with a byte marking whether the resource is
 * controlled. The byte-array accessors copy through ArrayUtils.clone on each call.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import javax.validation.Valid;

import org.apache.commons.lang3.ArrayUtils;

public class ResourceMappingPo implements Serializable {
    private static final long serialVersionUID = -3911278268925733723L;

    @Valid
    private byte[] rootId;

    @Valid
    private byte[] parentServiceId;

    @Valid
    private byte[] rootServiceID;
    /**
     * 资源 key（如 E2E，NRM：需要自定义格式：NRM_原始key）
     */
    private String resourceType;

    private String resourceId;

    /**
     * Jackson binds this field to the JSON key isControlled, and the setter carries the same name
     * so that input with that key sets it; it reads 0 when the key is absent.
     */
    @JsonProperty("isControlled")
    private byte controlled;

    /**
     * A null rootId stays null through clone, so callers must check the result before using it.
     */
    public byte[] getRootId() {
        return ArrayUtils.clone(rootId);
    }

    public void setRootId(byte[] rootId) {
        this.rootId = ArrayUtils.clone(rootId);
    }

    public byte[] getParentServiceId() {
        return ArrayUtils.clone(parentServiceId);
    }

    public void setParentServiceId(byte[] parentServiceId) {
        this.parentServiceId = ArrayUtils.clone(parentServiceId);
    }

    public byte[] getRootServiceID() {
        return ArrayUtils.clone(rootServiceID);
    }

    public void setRootServiceID(byte[] rootServiceID) {
        this.rootServiceID = ArrayUtils.clone(rootServiceID);
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public byte getControlled() {
        return controlled;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @JsonProperty("isControlled")
    public void setControlled(byte controlled) {
        this.controlled = controlled;
    }
}
