/*
 * Mutable holder for one round of change handling: the previous and current service info, the
 * current implementation info, the changed nodes by key, and a finished flag. It has no logic
 * beyond accessors, and every field stays null or false until its setter is called.
 */
package com.huawei.dsoe.dsoemanagementservice.messagereceiver.model;

import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.Map;

/**
 * notify parameter
 *
 */
public class NotifyParameter {
    private ServiceInfo preService;

    private ServiceInfo currService;

    private ImplInfo currImplInfo;

    private Map<String, NodeInstance> changedNodes;

    private boolean finished;

    public void setPreService(ServiceInfo preService) {
        this.preService = preService;
    }

    public void setCurrService(ServiceInfo currService) {
        this.currService = currService;
    }

    public void setCurrImplInfo(ImplInfo currImplInfo) {
        this.currImplInfo = currImplInfo;
    }

    /**
     * The map is kept by reference, not copied, so later changes to it show through
     * getChangedNodes.
     */
    public void setChangedNodes(Map<String, NodeInstance> changedNodes) {
        this.changedNodes = changedNodes;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public ServiceInfo getPreService() {
        return preService;
    }

    public ServiceInfo getCurrService() {
        return currService;
    }

    public ImplInfo getCurrImplInfo() {
        return currImplInfo;
    }

    public Map<String, NodeInstance> getChangedNodes() {
        return changedNodes;
    }

    public boolean isFinished() {
        return finished;
    }
}
