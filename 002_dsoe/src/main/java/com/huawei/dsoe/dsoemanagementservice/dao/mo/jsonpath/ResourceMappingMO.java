/*
 * Describes a resource placed under a root and a parent service, with a flag telling whether it is
 * controlled. Equality depends only on resourceId, rootId and resourceType. Two mappings that
 * differ only in parentServiceId, rootServiceID or the controlled flag therefore count as equal.
 * toString prints every field except rootServiceID; the rest of the class is plain getters and
 * setters.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

public class ResourceMappingMO {
    private String rootId;
    private String rootServiceID;
    private String resourceType;
    private String parentServiceId;
    private String resourceId;
    private boolean controlled;

    @Override
    public int hashCode() {
        assert false;
        return 0;
    }

    /**
     * Returns false as soon as the other object has a null resourceId, rootId or resourceType. A
     * null on this side makes the String.equals calls false as well. So a mapping with any null
     * key field equals only itself, through the reference check. Example: two mappings with
     * resourceId r1, rootId t1 and type vm are equal even if their controlled flags differ.
     */
    @Override
    public boolean equals(Object otherObj) {
        if (null == otherObj) {
            return false;
        }

        if (this == otherObj) {
            return true;
        }

        if (otherObj instanceof ResourceMappingMO) {
            ResourceMappingMO otherMO = (ResourceMappingMO)otherObj;
            if (null == otherMO.getResourceId() || null == otherMO.getRootId() || null == otherMO.getResourceType()) {
                return false;
            }
            return otherMO.getResourceId().equals(this.resourceId) && otherMO.getRootId().equals(this.rootId) && otherMO.getResourceType().equals(this.resourceType);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Labels the controlled flag as isControlled in the output.
        return "{rootId:" + rootId + ",parentServiceId:" + parentServiceId + ",resourceId:" + resourceId + ",resourceType:" + resourceType + ",,isControlled:" + controlled + "}";
    }

    public String getRootId() {
        return rootId;
    }

    public String getRootServiceID() {
        return rootServiceID;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getParentServiceId() {
        return parentServiceId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public boolean isControlled() {
        return controlled;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public void setRootServiceID(String rootServiceID) {
        this.rootServiceID = rootServiceID;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setParentServiceId(String parentServiceId) {
        this.parentServiceId = parentServiceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setControlled(boolean controlled) {
        this.controlled = controlled;
    }
}
