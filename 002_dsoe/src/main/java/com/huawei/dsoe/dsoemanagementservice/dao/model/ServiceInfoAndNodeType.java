/*
 * Pairs a service-info category with a node type and a recycle-bin flag so the combination can be
 * compared by value through equals and hashCode.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.model;

import com.google.common.base.Objects;
import com.huawei.dsoe.plugincbb.upgrade.ServiceInfoType;

public class ServiceInfoAndNodeType {
    private ServiceInfoType serviceInfoType;

    private String nodeType;

    private boolean isRecycleBinService;

    /**
     * Hashes only the category and node type. This still keeps the hashCode contract, because
     * objects that are equal always share those two fields; two objects that differ only in the
     * flag get the same hash but are not equal.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(serviceInfoType, nodeType);
    }

    @Override
    public boolean equals(Object otherObj) {
        // The type check runs before the identity check, and a null argument fails instanceof, so
        // equals(null) returns false.
        if (!(otherObj instanceof ServiceInfoAndNodeType)) {
            return false;
        }

        if (this == otherObj) {
            return true;
        }

        ServiceInfoAndNodeType otherMO = (ServiceInfoAndNodeType) otherObj;
        // Calls equals on this object's node type and category, so both must be non-null here; all
        // three fields must match for the result to be true.
        return this.nodeType.equals(otherMO.getNodeType())
                && this.serviceInfoType.equals(otherMO.getServiceInfoType())
                && this.isRecycleBinService == otherMO.isRecycleBinService;
    }

    /**
     * Changing any field after the object is stored in a hash-based collection changes its hash or
     * equality, and the entry can then no longer be found.
     */
    public void setServiceInfoType(ServiceInfoType serviceInfoType) {
        this.serviceInfoType = serviceInfoType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setRecycleBinService(boolean isRecycleBinService) {
        this.isRecycleBinService = isRecycleBinService;
    }

    public ServiceInfoType getServiceInfoType() {
        return serviceInfoType;
    }

    public String getNodeType() {
        return nodeType;
    }

    public boolean isRecycleBinService() {
        return isRecycleBinService;
    }

    public ServiceInfoAndNodeType(ServiceInfoType serviceInfoType, String nodeType, boolean isRecycleBinService) {
        this.serviceInfoType = serviceInfoType;
        this.nodeType = nodeType;
        this.isRecycleBinService = isRecycleBinService;
    }
}
