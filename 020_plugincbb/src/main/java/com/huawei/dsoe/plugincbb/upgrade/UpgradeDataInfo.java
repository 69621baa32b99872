/*
 * Describes one service being upgraded: its ID, which kind of service info it is, whether it
 * belongs to the recycle bin, and its source and target versions. Fields start null or false and
 * are filled by chained setters that return this. No value is checked, so a getter returns null if
 * its setter was never called.
 */
package com.huawei.dsoe.plugincbb.upgrade;

/**
 * 升级信息
 */
public class UpgradeDataInfo {
    /**
     * Either ROOT_SERVICE, MEMBER_SERVICE or HISTORY_SERVICE, or null when unset.
     */
    private ServiceInfoType serviceInfoType;
    private boolean recycleBinService;
    private String serviceID;
    /**
     * Both versions are kept as plain strings, and nothing here compares or parses them.
     */
    private String sourceServiceVersion;
    private String targetServiceVersion;

    public ServiceInfoType getServiceInfoType() {
        return serviceInfoType;
    }

    public boolean isRecycleBinService() {
        return recycleBinService;
    }

    public String getServiceID() {
        return serviceID;
    }

    public String getSourceServiceVersion() {
        return sourceServiceVersion;
    }

    public String getTargetServiceVersion() {
        return targetServiceVersion;
    }

    public UpgradeDataInfo setServiceInfoType(ServiceInfoType serviceInfoType) {
        this.serviceInfoType = serviceInfoType;
        return this;
    }

    public UpgradeDataInfo setRecycleBinService(boolean recycleBinService) {
        this.recycleBinService = recycleBinService;
        return this;
    }

    public UpgradeDataInfo setServiceID(String serviceID) {
        this.serviceID = serviceID;
        return this;
    }

    public UpgradeDataInfo setSourceServiceVersion(String sourceServiceVersion) {
        this.sourceServiceVersion = sourceServiceVersion;
        return this;
    }

    public UpgradeDataInfo setTargetServiceVersion(String targetServiceVersion) {
        this.targetServiceVersion = targetServiceVersion;
        return this;
    }
}
