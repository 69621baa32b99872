/*
 * Gathers what an upgrade of one service needs: ids, an upgrade mode, a raw byte payload, commands
 * for the service itself and a map of per-node upgrade info keyed by string. The payload is copied
 * with ArrayUtils.clone on both set and get, so the stored array can't be changed from outside.
 * The command list and node map, by contrast, are stored and returned by reference. The
 * no-argument constructor starts with an empty list and an empty map. The full constructor
 * replaces both with whatever it is passed, null included.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.dsoe.dataapi.model.ApiUpgradeCommand;
import com.huawei.dsoe.dsoemanagementservice.common.enums.DataUpgradeModeEnum;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class ServiceUpgradeInfoMO {
    private String id;
    private String implId;
    private DataUpgradeModeEnum mode;
    private byte[] upgradeData;
    private List<ApiUpgradeCommand> serviceUpgradeCommand = Lists.newArrayList();
    /**
     * Starts empty so a default-built object can take put calls without a null check.
     */
    private Map<String, NodeUpgradeInfoMO> nodeUpgradeCommand = Maps.newHashMap();

    /**
     * Never sets upgradeData, which stays null until setUpgradeData is called.
     */
    public ServiceUpgradeInfoMO(String id, String implId, DataUpgradeModeEnum DataUpgradeModeEnum, List<ApiUpgradeCommand> serviceUpgradeCommand,  Map<String, NodeUpgradeInfoMO> nodeUpgradeCommand) {
        this.id = id;
        this.implId = implId;
        this.mode = DataUpgradeModeEnum;
        this.serviceUpgradeCommand = serviceUpgradeCommand;
        this.nodeUpgradeCommand = nodeUpgradeCommand;
    }

    public ServiceUpgradeInfoMO() {
    }

    /**
     * ArrayUtils.clone returns null for a null array, so an unset payload reads back as null, not
     * as an empty array.
     */
    public byte[] getUpgradeData() {
        return ArrayUtils.clone(upgradeData);
    }

    public void setUpgradeData(byte[] upgradeData) {
        this.upgradeData = ArrayUtils.clone(upgradeData);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImplId() {
        return implId;
    }

    public void setImplId(String implId) {
        this.implId = implId;
    }

    public DataUpgradeModeEnum getMode() {
        return mode;
    }

    public void setMode(DataUpgradeModeEnum DataUpgradeModeEnum) {
        this.mode = DataUpgradeModeEnum;
    }

    public List<ApiUpgradeCommand> getServiceUpgradeCommand() {
        return serviceUpgradeCommand;
    }

    public void setServiceUpgradeCommand(List<ApiUpgradeCommand> serviceUpgradeCommand) {
        this.serviceUpgradeCommand = serviceUpgradeCommand;
    }

    public Map<String, NodeUpgradeInfoMO> getNodeUpgradeCommand() {
        return nodeUpgradeCommand;
    }

    public void setNodeUpgradeCommand(Map<String, NodeUpgradeInfoMO> nodeUpgradeCommand) {
        this.nodeUpgradeCommand = nodeUpgradeCommand;
    }
}
