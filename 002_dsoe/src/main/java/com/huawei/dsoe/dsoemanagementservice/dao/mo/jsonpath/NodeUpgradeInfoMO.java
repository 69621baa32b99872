/*
 * Carries the upgrade commands for one node together with an implementation id and a node id. Both
 * constructors only assign fields: the no-argument form leaves all three null.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import com.huawei.dsoe.dataapi.model.ApiUpgradeCommand;

import java.util.List;

public class NodeUpgradeInfoMO {
    private String implId;
    private String nodeId;
    private List<ApiUpgradeCommand> upgradeCommandList;

    public String getImplId() {
        return implId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public List<ApiUpgradeCommand> getUpgradeCommandList() {
        return upgradeCommandList;
    }

    public void setImplId(String implId) {
        this.implId = implId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setUpgradeCommandList(List<ApiUpgradeCommand> upgradeCommandList) {
        this.upgradeCommandList = upgradeCommandList;
    }

    /**
     * Keeps the given list by reference, so later changes the caller makes to it show through
     * getUpgradeCommandList.
     */
    public NodeUpgradeInfoMO(String implId,String nodeId, List<ApiUpgradeCommand> upgradeCommandList) {
        this.implId = implId;
        this.nodeId = nodeId;
        this.upgradeCommandList = upgradeCommandList;
    }

    public NodeUpgradeInfoMO() {
    }
}
