package com.huawei.dsoe.cbb.rightgroupsparser;

/**
 * One entry of the token's resources map. Either field is null when the entry lacked that key.
 */
public class SourceEntity {
    
    private String source;
    
    private String groupId;

    /**
     * @return the source
     */
    public String getSource() {
        return source;
    }

    /**
     * @return the groupId
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * @param source the source to set
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * @param groupId the groupId to set
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

}
