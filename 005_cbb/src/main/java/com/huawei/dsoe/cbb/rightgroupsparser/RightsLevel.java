/*
 * Lists the rights a caller can request. RightGroupsParserUtil maps each one to a deal type, and
 * level holds the same word the deal-type header uses.
 */
package com.huawei.dsoe.cbb.rightgroupsparser;

public enum RightsLevel {

    /**
     * 操作级别
     */
    OPERATE("operate"),
    /**
     * 查询级别
     */
    QUERY("query"),
    /**
     * 共享级别
     */
    SHARE("share");

    private final String level;

    RightsLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }
}
