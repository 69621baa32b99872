/*
 * Holds upgrade data for one service implementation, keyed by id, implId and mode per its field
 * comments, plus a binary payload and two upgrade command strings. The payload is copied with
 * ArrayUtils.clone on both set and get. ArrayUtils.clone passes null through, so getUpgradeData
 * returns null when no payload was set, not an empty array. The five-argument constructor sets
 * every field except the payload, which has to be supplied afterwards through setUpgradeData.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

public class ServiceUpgradeInfoPo implements Serializable {
    private static final long serialVersionUID = 133498398570943427L;

    /**
     * 联合主键之一。第一构件id。
     */
    private String id;

    /**
     * 联合主键之一。第二构件id。
     */
    private String implId;

    /**
     * 联合主键之一。升级类型，0：service公共；1：gse图；2：uee图。
     */
    private byte mode;

    /**
     * 二进制数据。
     */
    private byte[] upgradeData;

    /**
     * 构件分组升级指令。
     */
    private String upgradeCommand;

    /**
     * 单构件升级指令。
     */
    private String nodeUpgradeCommand;

    public byte[] getUpgradeData() {
        // Each call returns a fresh copy, so changing the result leaves the stored payload
        // unchanged.
        return ArrayUtils.clone(this.upgradeData);
    }

    public void setUpgradeData(final byte[] upgradeData) {
        this.upgradeData = ArrayUtils.clone(upgradeData);
    }

    /**
     * The mode byte is stored as given; nothing here limits it to the values listed in its field
     * comment.
     */
    public ServiceUpgradeInfoPo(final String id, final String implId, final byte mode, final String upgradeCommand, final String nodeUpgradeCommand) {
        this.id = id;
        this.implId = implId;
        this.mode = mode;
        this.upgradeCommand = upgradeCommand;
        this.nodeUpgradeCommand = nodeUpgradeCommand;
    }

    public ServiceUpgradeInfoPo() {
    }

    /**
     * @return 返回 id 联合主键之一。
     */
    public String getId() {
        return this.id;
    }

    /**
     * @param id
     *            联合主键之一。
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * @return 返回 implId 联合主键之一。
     */
    public String getImplId() {
        return this.implId;
    }

    /**
     * @param implId
     *            联合主键之一。
     */
    public void setImplId(final String implId) {
        this.implId = implId;
    }

    /**
     * @return 返回 mode 联合主键之一。
     */
    public byte getMode() {
        return this.mode;
    }

    /**
     * @param mode
     *            联合主键之一。
     */
    public void setMode(final byte mode) {
        this.mode = mode;
    }

    /**
     * @return 返回 upgradeCommand 构件分组升级指令。
     */
    public String getUpgradeCommand() {
        return this.upgradeCommand;
    }

    /**
     * @param upgradeCommand
     *            构件分组升级指令。
     */
    public void setUpgradeCommand(final String upgradeCommand) {
        this.upgradeCommand = upgradeCommand;
    }

    /**
     * @return 返回 nodeUpgradeCommand 单构件升级指令。
     */
    public String getNodeUpgradeCommand() {
        return this.nodeUpgradeCommand;
    }

    /**
     * @param nodeUpgradeCommand
     *            单构件升级指令。
     */
    public void setNodeUpgradeCommand(final String nodeUpgradeCommand) {
        this.nodeUpgradeCommand = nodeUpgradeCommand;
    }
}
