/*
 * Presents a bare NodeInstance plus an info map as INodeData, and is built by NodeData.getParent
 * for the context's root node. It ends the upward walk: it has no parent, no children, no old
 * properties and no changed properties, and its action type and action name are empty. Properties
 * and node type come from the node instance, while resource name, version and package are read
 * from the nodeInfo keys resource_type, resource_version and resource_package.
 */
package com.huawei.dsoe.fulfillment.handler.javaapi;

import com.google.common.collect.Maps;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.plugincbb.fulfillmentprovider.javaapi.INodeData;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 节点数据实现类
 */
public class NodeDataInstance implements INodeData {
    /**
     * 节点数据
     */
    private NodeInstance nodeInstance;

    /**
     * 节点信息
     */
    private Map<String, Object> nodeInfo;

    @Override
    public INodeData getParent() {
        // Always null, so a plugin walking upward through getParent stops here.
        return null;
    }

    /**
     * 根据ToscaNode的type获取子节点
     *
     * @param resourceType type
     * @return List of NodeData
     */
    @Override
    public List<INodeData> getChildren(String resourceType) {
        return new ArrayList<INodeData>();
    }

    /**
     * 获取一个NodeTask的节点属性可获取更新后的值
     *
     * @return map
     */
    @Override
    public Map<String, Object> getProperty() {
        if (nodeInstance != null) {
            // A null node instance or a null cast result gives a new empty map.
            return CastUtil.castMap(nodeInstance.getProperties()) != null ? CastUtil.castMap(nodeInstance.getProperties()) : Maps.newHashMap();
        } else {
            return Maps.newHashMap();
        }
    }

    /**
     * 获取更新前的节点属性
     *
     * @return map
     */
    @Override
    public Map<String, Object> getOldProperty() {
        return Maps.newHashMap();
    }

    /**
     * 获取任务节点的资源类型
     *
     * @return string
     */
    @Override
    public String getResourceName() {
        // A null nodeInfo gives "", but a nodeInfo without the key gives null, not an empty
        // string; the same holds for the two getters below.
        return nodeInfo != null ? (String) nodeInfo.get("resource_type") : "";
    }

    /**
     * 获取任务节点的资源版本
     *
     * @return string
     */
    @Override
    public String getResourceVersion() {
        return nodeInfo != null ? (String) nodeInfo.get("resource_version") : "";
    }

    /**
     * 获取任务节点的respackage
     *
     * @return string
     */
    @Override
    public String getResourcePackage() {
        return nodeInfo != null ? (String)nodeInfo.get("resource_package") : "";
    }

    /**
     * 获取任务节点类型
     *
     * @return string
     */
    @Override
    public String getNodeType() {
        if (nodeInstance != null) {
            return nodeInstance.getType() != null ? nodeInstance.getType() : "";
        } else {
            return "";
        }
    }

    /**
     * 获取任务节点的动作类型
     *
     * @return string
     */
    @Override
    public String getActionType() {
        return "";
    }

    /**
     * 获取当前执行的ActionName
     *
     * @return string
     */
    @Override
    public String getCurActionName() {
        return "";
    }

    /**
     * 获取当前的哪些属性发生了变化
     *
     * @return List<String>
     */
    @Override
    public List<String> getChangedProperties() {
        return new ArrayList<String>();
    }

    /**
     * Set by NodeData.getParent together with setNodeInfo; both may be left null, which the
     * getters handle.
     */
    public void setNodeInstance(NodeInstance nodeInstance) {
        this.nodeInstance = nodeInstance;
    }

    public void setNodeInfo(Map<String, Object> nodeInfo) {
        this.nodeInfo = nodeInfo;
    }
}
