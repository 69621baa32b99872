/*
 * Jackson-mapped upgrade-task request that wraps a list of per-service target versions. The list
 * starts empty, so an omitted field reads as empty rather than null.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * 升级任务请求
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpgradeTaskReqPara {

    /**
     * 服务升级版本信息列表
     */
    @JsonProperty("upgradeVersionInfo")
    private List<UpgradeVersionInfo> upgradeVersionInfo = new ArrayList<UpgradeVersionInfo>();

    /**
     * 服务升级版本信息列表
     *
     * @return 服务升级版本信息列表
     **/
    public List<UpgradeVersionInfo> getUpgradeVersionInfo() {
        // Returns the held list directly, so callers may add entries to it in place.
        return upgradeVersionInfo;
    }

    public void setUpgradeVersionInfo(List<UpgradeVersionInfo> upgradeVersionInfo) {
        this.upgradeVersionInfo = upgradeVersionInfo;
    }

}
