/*
 * Carries an upgrade's target version with lists of version strings for three groups (root,
 * history and member services) and a count, as a plain holder that callers fill and read. The
 * target version is fixed at construction, while the lists and the count can be replaced through
 * setters. The two-argument constructor leaves the history and member lists null and the count
 * zero, so readers must allow for null lists. Nothing ties the count to the list sizes: it stays
 * at whatever setNeedToUpgradeCount last stored.
 */
package com.huawei.dsoe.dsoemanagementservice.upgrade.model;

import java.util.List;

public class UpgradeInnerVersionInfo {
    /**
     * Final and set only by the constructors; no setter exists for it.
     */
    private final String targetVersion;

    private List<String> needToUpgradeRootServiceVersionList;

    private List<String> needToUpgradeHistoryServiceVersionList;

    private List<String> needToUpgradeMemberServiceVersionList;

    /**
     * Stays 0 until setNeedToUpgradeCount is called.
     */
    private long needToUpgradeCount;

    public UpgradeInnerVersionInfo(String targetVersion, List<String> needToUpgradeRootServiceVersionList) {
        this.targetVersion = targetVersion;
        this.needToUpgradeRootServiceVersionList = needToUpgradeRootServiceVersionList;
    }

    /**
     * Stores the given list references as they are, so later changes the caller makes to those
     * lists show through the getters.
     */
    public UpgradeInnerVersionInfo(String targetVersion, List<String> needToUpgradeRootServiceVersionList,
        List<String> needToUpgradeHistoryServiceVersionList, List<String> needToUpgradeMemberServiceVersionList) {
        this.targetVersion = targetVersion;
        this.needToUpgradeRootServiceVersionList = needToUpgradeRootServiceVersionList;
        this.needToUpgradeHistoryServiceVersionList = needToUpgradeHistoryServiceVersionList;
        this.needToUpgradeMemberServiceVersionList = needToUpgradeMemberServiceVersionList;
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    public List<String> getNeedToUpgradeRootServiceVersionList() {
        return needToUpgradeRootServiceVersionList;
    }

    public List<String> getNeedToUpgradeHistoryServiceVersionList() {
        return needToUpgradeHistoryServiceVersionList;
    }

    public List<String> getNeedToUpgradeMemberServiceVersionList() {
        return needToUpgradeMemberServiceVersionList;
    }

    public long getNeedToUpgradeCount() {
        return needToUpgradeCount;
    }

    public void setNeedToUpgradeRootServiceVersionList(List<String> needToUpgradeRootServiceVersionList) {
        this.needToUpgradeRootServiceVersionList = needToUpgradeRootServiceVersionList;
    }

    public void setNeedToUpgradeHistoryServiceVersionList(List<String> needToUpgradeHistoryServiceVersionList) {
        this.needToUpgradeHistoryServiceVersionList = needToUpgradeHistoryServiceVersionList;
    }

    public void setNeedToUpgradeMemberServiceVersionList(List<String> needToUpgradeMemberServiceVersionList) {
        this.needToUpgradeMemberServiceVersionList = needToUpgradeMemberServiceVersionList;
    }

    public void setNeedToUpgradeCount(long needToUpgradeCount) {
        this.needToUpgradeCount = needToUpgradeCount;
    }
}
