/*
 * Presents a TaskNode to Java API plugins as INodeData. Most getters read straight from the
 * TaskNode and replace null with an empty string or an empty collection. getParent moves up one
 * level: a parent TaskNode is wrapped in a new NodeData, while a node with only a ServiceImplExt
 * context gets a NodeDataInstance built from the context's root node instance and node info, with
 * resource_type filled from template metadata when missing. setTaskNode must be called before any
 * getter, since each getter reads taskNode.
 */
package com.huawei.dsoe.fulfillment.handler.javaapi;

import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.template.TemplateMetaUtil;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.ToscaNode;
import com.huawei.dsoe.fulfillment.respkg.util.NameAndVerUtil;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.plugincbb.fulfillmentprovider.javaapi.INodeData;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 节点数据实现类
 */
public class NodeData implements INodeData {

    private static final Logger LOGGER = LoggerFactory.getLogger(NodeData.class);

    /**
     * 节点任务对象
     */
    private TaskNode taskNode;


    /**
     * Three cases: no parent and no context gives null; a parent TaskNode gives a NodeData; no
     * parent but a context gives a NodeDataInstance for the context's root node.
     */
    @Override
    public INodeData getParent() {
        //1. If parent and context are not exist, there is no parent.
        if (null == taskNode.getParent() && taskNode.getContext() == null) {
            return null;
        }
        // Reached only when a parent or a context exists, so this branch is taken exactly when a
        // parent TaskNode exists.
        if(isTaskNodeParent(taskNode)) {
            NodeData parent = new NodeData();
            parent.setTaskNode(taskNode.getParent());
            return parent;
        } else {
            NodeDataInstance nodeDataInstance = new NodeDataInstance();
            NodeInstance parentNodeInstance = getParentFromNodeInstance(taskNode);
            nodeDataInstance.setNodeInstance(parentNodeInstance);
            nodeDataInstance.setNodeInfo(getNodeInfo(taskNode, parentNodeInstance));
            return nodeDataInstance;
        }
    }

    /**
     * 根据ToscaNode的type获取子节点
     *
     * @param resourceType type
     * @return List of NodeData
     */
    @Override
    public List<INodeData> getChildren(String resourceType) {
        List<INodeData> iNodeDataList = new ArrayList<>();
        for (TaskNode node : taskNode.getChildren()) {
            // StringUtils.equals is null-safe, so a null resourceType matches children whose
            // resource name is null.
            if (StringUtils.equals(node.getResourceName(), resourceType)) {
                NodeData nodeData = new NodeData();
                nodeData.setTaskNode(node);
                iNodeDataList.add(nodeData);
            }
        }
        return iNodeDataList;
    }

    /**
     * 获取一个NodeTask的节点属性可获取更新后的值
     *
     * @return map
     */
    @Override
    public Map<String, Object> getProperty() {
        // A null property map becomes a new empty map.
        return taskNode.getPropertyMap() != null ? taskNode.getPropertyMap() : Maps.newHashMap();
    }

    /**
     * 获取一个NodeTask的更新前的节点属性
     *
     * @return map
     */
    @Override
    public Map<String, Object> getOldProperty() {
        ToscaNode toscaNode = taskNode.getToscaNode();
        // Follows ToscaNode, then its pre-draft node, then that node's properties; a null at any
        // link gives a new empty map.
        return CastUtil.castMap(Optional.ofNullable(toscaNode).map(ToscaNode::getPreDraftNode).map(NodeInstance::getProperties).orElse(Maps.newHashMap()));
    }

    /**
     * 获取任务节点的资源类型
     *
     * @return string
     */
    @Override
    public String getResourceName() {
        return taskNode.getResourceName() != null ? taskNode.getResourceName() : "";
    }

    /**
     * 获取任务节点的资源版本
     *
     * @return string
     */
    @Override
    public String getResourceVersion() {
        // Version and, in getResourcePackage, name are both split from the same resource package
        // string by NameAndVerUtil.
        return NameAndVerUtil.getVersion(taskNode.getResourcePackage());
    }

    /**
     * 获取任务节点的respackage
     *
     * @return string
     */
    @Override
    public String getResourcePackage() {
        return NameAndVerUtil.getName(taskNode.getResourcePackage());
    }

    /**
     * 获取任务节点类型
     *
     * @return string
     */
    @Override
    public String getNodeType() {
        return taskNode.getNodeType() != null ? taskNode.getNodeType() : "";
    }

    /**
     * 获取任务节点的动作类型
     *
     * @return string
     */
    @Override
    public String getActionType() {
        // The action type is exposed as its toString text, or "" when unset.
        return taskNode.getActionType() != null ? taskNode.getActionType().toString() : "";
    }

    /**
     * 获取当前执行的ActionName
     *
     * @return string
     */
    @Override
    public String getCurActionName() {
        return taskNode.getCurActionName() != null ? taskNode.getCurActionName() : "";
    }

    @Override
    public List<String> getChangedProperties() {
        return taskNode.getChangedProperties() != null ? taskNode.getChangedProperties() : Collections.emptyList();
    }


    private boolean isTaskNodeParent(TaskNode node) {
        return null != node.getParent() || null == node.getContext();
    }

    private NodeInstance getParentFromNodeInstance(TaskNode node) {
        ServiceImplExt context = node.getContext();
        // A missing root node instance is replaced by a new empty NodeInstance, so the
        // NodeDataInstance built in getParent never holds null from here.
        return context.getNodeInstance(context.getRootNode()) != null ? context.getNodeInstance(context.getRootNode()) : new NodeInstance();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getNodeInfo(TaskNode node, NodeInstance parentNodeInstance) {
        ServiceImplExt context = node.getContext();
        Map<String, Map<String, Object>> nodeInfos = context.getNodeInfos();
        // A null nodeInfos or no entry for the root node gives a new map; otherwise the map stored
        // in the context is returned, so the resource_type added below is also written into the
        // context's nodeInfos.
        Map<String, Object> parentNodeInfo = nodeInfos == null ? Maps.newHashMap() : nodeInfos.get(context.getRootNode());
        if (parentNodeInfo == null) {
            parentNodeInfo = Maps.newHashMap();
        }
        //尝试从NodeInstance的中的模板的metadata里获取资源名称
        if(!parentNodeInfo.containsKey("resource_type")) {
            String parentResourceType = getResourceTypeFromTemplateMeta(parentNodeInstance);
            if (StringUtils.isNotEmpty(parentResourceType)) {
                LOGGER.info("getResourceTypeFromTemplateMeta resourceType: {}", parentResourceType);
                parentNodeInfo.put("resource_type", parentResourceType);
            }
        }
        return parentNodeInfo;
    }

    /**
     * Returns null when the template metadata has no mapping or the lookup throws a
     * ServiceException, which is logged rather than propagated.
     */
    private String getResourceTypeFromTemplateMeta(NodeInstance parentNodeInstance) {
        try {
            Map<String, String> resourceMapping = TemplateMetaUtil.getResourceMapping(parentNodeInstance.getPackageName(), parentNodeInstance);
            if (!MapUtils.isNotEmpty(resourceMapping)) {
                return null;
            }
            return resourceMapping.get("resource_type");
        } catch (ServiceException serviceException) {
            LOGGER.warn("get resourceMapping error.", serviceException);
        }
        return null;
    }

    public void setTaskNode(TaskNode taskNode) {
        this.taskNode = taskNode;
    }
}
