/*
 * Carries upgrade settings on top of WhiteActionParameter: the upgrade mode, a normal-service
 * flag, earlier create and update times, an earlier request action, a consistency state string and
 * an execution context. Each added field is a plain value that is set and read through accessors,
 * with no checks and no defaults beyond Java's own.
 */
package com.huawei.dsoe.dsoemanagementservice.business.statemgr;

import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.VersionUpgradeMode;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.upgrade.UpgradeExecutionContext;

public class UpgradeActionParameter extends WhiteActionParameter {

    /**
     * Stays false until setNormalService is called.
     */
    private boolean normalService;

    private VersionUpgradeMode versionUpgradeMode;

    private String oldCreateTime;

    private String oldUpdateTime;

    private String consistentState;

    private UpgradeExecutionContext upgradeExecContext;

    private String oldReqAction;

    /**
     * Uses the three-argument parent constructor, so needOperate starts as true.
     */
    public UpgradeActionParameter(ServiceInfo prevService, ServiceInfo currService, ActionType actionType) {
        super(prevService, currService, actionType);
    }

    /**
     * Returns the same RequestInfo as getRequestInfo, which the parent takes from the current
     * service, not the previous one.
     */
    public RequestInfo getBatchRequestInfo() {
        return getRequestInfo();
    }

    public boolean isNormalService() {
        return normalService;
    }

    public VersionUpgradeMode getVersionUpgradeMode() {
        return versionUpgradeMode;
    }

    public String getOldCreateTime() {
        return oldCreateTime;
    }

    public String getOldUpdateTime() {
        return oldUpdateTime;
    }

    public String getConsistentState() {
        return consistentState;
    }

    public UpgradeExecutionContext getUpgradeExecContext() {
        return upgradeExecContext;
    }

    public String getOldReqAction() {
        return oldReqAction;
    }

    public void setNormalService(boolean normalService) {
        this.normalService = normalService;
    }

    public void setVersionUpgradeMode(VersionUpgradeMode versionUpgradeMode) {
        this.versionUpgradeMode = versionUpgradeMode;
    }

    public void setOldCreateTime(String oldCreateTime) {
        this.oldCreateTime = oldCreateTime;
    }

    public void setOldUpdateTime(String oldUpdateTime) {
        this.oldUpdateTime = oldUpdateTime;
    }

    public void setConsistentState(String consistentState) {
        this.consistentState = consistentState;
    }

    public void setUpgradeExecContext(UpgradeExecutionContext upgradeExecContext) {
        this.upgradeExecContext = upgradeExecContext;
    }

    public void setOldReqAction(String oldReqAction) {
        this.oldReqAction = oldReqAction;
    }
}
