/*
 * One node of a drafting request tree: a box or atomic node's package, type and inputs, plus its
 * member requests. SeparateBatchReq fills the request-side fields; DrafterWhiteTree fills id,
 * oldImpl and impl and rewrites member properties; MergeWhiteTree reads impl, nickname and
 * primaryKey. The only logic is in setId, which keeps each direct member's parentId equal to this
 * node's id.
 */
package com.huawei.dsoe.drafting.whitebox;

import com.huawei.dsoe.implementation.ServiceImplementation;

import java.util.List;
import java.util.Map;

public class DrafterWhiteTreeData {
    /**
     * 是否标记删除本成员
     */
    private boolean delete;

    /**
     * 是否仅更改本成员path参数
     */
    private boolean path;

    /**
     * 黑盒实例id
     */
    private String id;

    /**
     * 原子节点或黑盒的服务模型包名
     */
    private String packageName;

    /**
     * 原子节点或黑盒的节点类型
     */
    private String typename;

    /**
     * 原子节点或黑盒的输入参数
     */
    private Map<String, Object> properties;

    /**
     * 黑盒在父黑盒中的父节点id
     */
    private String parentId;

    /**
     * 树形请求的根实例id
     */
    private String rootId;

    /**
     * 成员业务名称
     */
    private String nickname;

    /**
     * 成员的编排请求
     */
    private List<DrafterWhiteTreeData> members;

    /**
     * 旧的定义态
     */
    private ServiceImplementation oldImpl;

    /**
     * 数组成员在实例树中，由主键(primary key)唯一确定
     */
    private Object primaryKey;

    /**
     * 生成的定义态，只包含基本黑盒，不包含成员
     */
    private ServiceImplementation impl;

    /**
     * 傻瓜式输入的编排请求id
     */
    private String requestId;

    /**
     * 设置实例id的时候，同时设置成员的parentId
     *
     * @param id 黑盒实例id
     */
    public void setId(String id) {
        // Only direct members are updated; deeper members get their parentId when their own setId
        // runs.
        this.id = id;
        // If members are set after this call, their parentId stays unset until setId is called
        // again.
        if (members != null) {
            for (DrafterWhiteTreeData m : members) {
                m.setParentId(id);
            }
        }
    }

    public boolean isDelete() {
        return delete;
    }

    public boolean isPath() {
        return path;
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTypename() {
        return typename;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public String getParentId() {
        return parentId;
    }

    public String getRootId() {
        return rootId;
    }

    public String getNickname() {
        return nickname;
    }

    public List<DrafterWhiteTreeData> getMembers() {
        return members;
    }

    public ServiceImplementation getOldImpl() {
        return oldImpl;
    }

    /**
     * Any type taken from the member's inputs; DrafterWhiteTree reuses it as the id only when it
     * is a valid UUID string.
     */
    public Object getPrimaryKey() {
        return primaryKey;
    }

    /**
     * Holds only this node's own drafting result; members' nodes are combined later by
     * MergeWhiteTree.
     */
    public ServiceImplementation getImpl() {
        return impl;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public void setPath(boolean path) {
        this.path = path;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Does not touch the members' parentId; call setId afterwards to propagate it.
     */
    public void setMembers(List<DrafterWhiteTreeData> members) {
        this.members = members;
    }

    /**
     * Null for a new instance; otherwise the stored implementation read through WhiteBoxDao.
     */
    public void setOldImpl(ServiceImplementation oldImpl) {
        this.oldImpl = oldImpl;
    }

    public void setPrimaryKey(Object primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setImpl(ServiceImplementation impl) {
        this.impl = impl;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
