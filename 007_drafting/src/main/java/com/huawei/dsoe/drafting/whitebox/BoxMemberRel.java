/*
 * Plain data holder linking a member instance to its parent box instance by id. It also carries
 * the member's nickname and the primary key that identifies an array member within the instance
 * tree. It has no behaviour beyond its getters and setters.
 */
package com.huawei.dsoe.drafting.whitebox;

public class BoxMemberRel {
    /**
     * 黑盒实例id
     */
    private String parentId;

    /**
     * 成员实例id
     */
    private String memberId;

    /**
     * 成员业务名称
     */
    private String nickname;

    /**
     * 数组成员在实例树中，由主键(primary key)唯一确定
     */
    private Object primaryKey;

    public String getParentId() {
        return parentId;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getNickname() {
        return nickname;
    }

    public Object getPrimaryKey() {
        return primaryKey;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPrimaryKey(Object primaryKey) {
        this.primaryKey = primaryKey;
    }
}
