package com.huawei.dsoe.cbb.rightgroupsparser;

import java.util.List;

/**
 * The caller's rights, built by CheckGroupIdUtil.getRightInfo. isGroup false means no group
 * filtering; then only the fields set before that decision are filled (see getRightInfo).
 * rightGroupIds holds the group ids the caller may use, computed by RightInfoUtil from groupIds,
 * roleIds and dealType.
 */
public class RightInfo {
    
    private boolean isGroup;
    
    private List<SourceEntity> resourcs;
    
    private List<Integer> roleIds;
    
    private List<String> groupIds;
    
    private List<String> dealType;
    
    private List<String> rightGroupIds;

    /**
     * @return whether results must be filtered by rightGroupIds
     */
    public boolean getIsGroup() {
        return isGroup;
    }

    /**
     * @param isGroup whether results must be filtered by rightGroupIds
     */
    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    /**
     * @return the resources of the token
     */
    public List<SourceEntity> getResourcs() {
        return resourcs;
    }

    /**
     * @param resourcs the resources of the token
     */
    public void setResourcs(List<SourceEntity> resourcs) {
        this.resourcs = resourcs;
    }

    /**
     * @return the roleIds
     */
    public List<Integer> getRoleIds() {
        return roleIds;
    }

    /**
     * @param roleIds the roleIds to set
     */
    public void setRoleIds(List<Integer> roleIds) {
        this.roleIds = roleIds;
    }

    /**
     * @return the groupIds
     */
    public List<String> getGroupIds() {
        return groupIds;
    }

    /**
     * @param groupIds the groupIds to set
     */
    public void setGroupIds(List<String> groupIds) {
        this.groupIds = groupIds;
    }

    /**
     * @return the deal types
     */
    public List<String> getDealType() {
        return dealType;
    }

    /**
     * @param dealType the deal types to set
     */
    public void setDealType(List<String> dealType) {
        this.dealType = dealType;
    }

    /**
     * @return the group ids the caller has rights on
     */
    public List<String> getRightGroupIds() {
        return rightGroupIds;
    }

    /**
     * @param rightGroupIds the group ids the caller has rights on
     */
    public void setRightGroupIds(List<String> rightGroupIds) {
        this.rightGroupIds = rightGroupIds;
    }

}
