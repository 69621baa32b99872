/*
 * Holds the basic attributes of one instance for bean validation and transfer: its ids, the
 * drafting and fulfillment implementations, the work plan, the node save mode, an increment id and
 * package versions. There is only a no-arg constructor and plain accessors, so callers fill the
 * object through setters and a validator then checks the annotated constraints.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import com.huawei.dsoe.dsoemanagementservice.common.enums.NodeSaveModeEnum;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.api.WorkPlan;

import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

/**
 * 实例基本属性
 */

public class ImplBasic {
    /**
     * Allows at most 36 characters drawn from letters, digits, hyphen and underscore; an empty
     * string passes both checks, and null passes as well because these constraints treat null as
     * valid.
     */
    @Size(max = 36, min = 0)
    @Pattern(regexp = "[a-zA-Z0-9\\-\\_]{0,36}")
    @Valid
    private String id;
    /**
     * Same rule as id: up to 36 letters, digits, hyphens or underscores.
     */
    @Size(max = 36, min = 0)
    @Pattern(regexp = "[a-zA-Z0-9\\-\\_]{0,36}")
    @Valid
    private String serviceID;
    private String rootServiceID;

    @Valid
    private ServiceImplementation draftingImpl;

    @Valid
    private ServiceImplExt fulfillmentImpl;

    @Valid
    private WorkPlan workPlan;
    @Valid
    private NodeSaveModeEnum nodeSaveMode;

    /**
     * Starts at 0 rather than null, so a new object reports 0 until a caller sets the increment
     * id.
     */
    @Valid
    private Long incImplID = 0L;

    @Valid
    private Map<String, String> packageVersion;

    public ImplBasic() { }

    public String getId() {
        return id;
    }

    public String getServiceID() {
        return serviceID;
    }

    public String getRootServiceID() {
        return rootServiceID;
    }

    public ServiceImplementation getDraftingImpl() {
        return draftingImpl;
    }

    public ServiceImplExt getFulfillmentImpl() {
        return fulfillmentImpl;
    }

    public WorkPlan getWorkPlan() {
        return workPlan;
    }

    public NodeSaveModeEnum getNodeSaveMode() {
        return nodeSaveMode;
    }

    public Long getIncImplID() {
        return incImplID;
    }

    public Map<String, String> getPackageVersion() {
        return packageVersion;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public void setRootServiceID(String rootServiceID) {
        this.rootServiceID = rootServiceID;
    }

    public void setDraftingImpl(ServiceImplementation draftingImpl) {
        this.draftingImpl = draftingImpl;
    }

    public void setFulfillmentImpl(ServiceImplExt fulfillmentImpl) {
        this.fulfillmentImpl = fulfillmentImpl;
    }

    public void setWorkPlan(WorkPlan workPlan) {
        this.workPlan = workPlan;
    }

    public void setNodeSaveMode(NodeSaveModeEnum nodeSaveMode) {
        this.nodeSaveMode = nodeSaveMode;
    }

    public void setIncImplID(Long incImplID) {
        this.incImplID = incImplID;
    }

    public void setPackageVersion(Map<String, String> packageVersion) {
        this.packageVersion = packageVersion;
    }
}
