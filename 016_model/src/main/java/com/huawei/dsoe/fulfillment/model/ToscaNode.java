/*
 * Carries one topology node: its ids, the draft and fulfilled NodeInstance snapshots from before
 * and after a change, resource naming and two flags. Lombok supplies the accessors. getPropertyMap
 * reads properties from one of the two drafts, and TaskNode uses it for property lookups.
 */
package com.huawei.dsoe.fulfillment.model;

import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import lombok.Getter;
import lombok.Setter;

import java.util.HashMap;
import java.util.Map;

@Getter
@Setter
public class ToscaNode {

    /**
     * 当前执行节点ID
     */
    private String nodeId;

    /**
     * 之前一个节点的ID
     */
    private String preNodeId;

    /**
     * 当前拓扑节点ID
     */
    private String currNodeId;

    /**
     * 变更前草稿节点
     */
    private NodeInstance preDraftNode;

    /**
     * 变更后草稿节点
     */
    private NodeInstance currDraftNode;

    /**
     * 变更前履行的节点
     */
    private NodeInstance preFulfillNode;

    /**
     * 半履行快照
     */
    private NodeInstance semiFulfillNode;

    /**
     * 包名
     */
    private String packageName;

    /**
     * 节点类型
     */
    private String nodeType;

    /**
     * 资源名称
     */
    private String resourceName;

    /**
     * 资源包
     */
    private String resourcePackage;

    /**
     * 资源申请
     */
    private boolean resourceAllocate;

    /**
     * 没有上一次生效的前台节点，对应草稿状态修改
     */
    private boolean noLastImpl;

    /**
     * Picks the pre-change draft when usePreProperty is true and the current draft otherwise. It
     * does not fall back to the other draft when the chosen one is null, and it never returns
     * null.
     */
    public Map<String, Object> getPropertyMap(boolean usePreProperty) {

        if (usePreProperty && getPreDraftNode() != null) {

            return (Map<String, Object>) CastUtil.castMap(getPreDraftNode().getProperties());
        } else if (!usePreProperty && getCurrDraftNode() != null) {

            return (Map<String, Object>) CastUtil.castMap(getCurrDraftNode().getProperties());
        } else {
            // A fresh empty map is built on each call, so entries written into it are not kept on
            // the node.
            return new HashMap<>();
        }
    }
}
