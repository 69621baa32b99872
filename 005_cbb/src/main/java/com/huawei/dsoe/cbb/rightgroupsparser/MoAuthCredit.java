package com.huawei.dsoe.cbb.rightgroupsparser;

/**
 * One item of the authorization request body. resId carries a group id and accessId a deal type,
 * as built by RightInfoUtil.
 */
public class MoAuthCredit {
    
    private String resId;
    
    private String accessId;

    /**
     * 构造器
     */
    public MoAuthCredit(String resId, String accessId) {
       this.resId = resId;
       this.accessId = accessId;
    }

    /**
     * @return the resId
     */
    public String getResId() {
        return resId;
    }

    /**
     * @return the accessId
     */
    public String getAccessId() {
        return accessId;
    }

    /**
     * @param resId the resId to set
     */
    public void setResId(String resId) {
        this.resId = resId;
    }

    /**
     * @param accessId the accessId to set
     */
    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    
}
