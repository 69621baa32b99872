/*
 * Edits the properties or attributes of node instances inside a service implementation held by an
 * ApiDataContext, using JSON-path add, put or delete, and records each edit in the context's
 * upgrade info. The two public entry points pick nodes by id or by type, and both resolve the
 * implementation through getOperateImpl. Both then hand each chosen node to processSingleNode,
 * which changes the node in place and stores an ApiUpgradeCommand under the node id. The ids of
 * touched nodes are also added to the needToUpdateNodeIds collection shared through the context.
 */
package com.huawei.dsoe.dataapi.helper;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.huawei.baize.resource.jpath.JPathHelper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dataapi.jsonpath.JsonPathOption;
import com.huawei.dsoe.dataapi.model.ApiDataContext;
import com.huawei.dsoe.dataapi.model.ApiUpgradeCommand;
import com.huawei.dsoe.dataapi.model.JsonPathOperationType;
import com.huawei.dsoe.dataapi.model.NodeOperationType;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * @<p> DSOEDataEditorHelper<p/>
 */
public final class DSOEDataEditorHelper {

    private DSOEDataEditorHelper() {
    }

    /**
     * 根据节点实例ID修改节点的属性或者属性扩展信息，并且在 nodeInfoUpgradeCommandMap 保存执行状态
     *
     * @param context         ApiDataContext
     * @param nodeId          nodeId
     * @param upgradeParam    NodeUpgradeParam
     * @param operationType   JsonPathOperationType
     * @throws ServiceException ServiceException
     */
    public static void operateNodeInfoPropOrAttrByNodeId(ApiDataContext context, String nodeId,
                                                         NodeUpgradeParam upgradeParam, JsonPathOperationType operationType) throws ServiceException {

        // An empty id, or a context with no implementation nodes, leaves the context unchanged and
        // records nothing.
        if (StringUtils.isEmpty(nodeId)) {
            return;
        }

        ServiceImplementation serviceImpl = getOperateImpl(context);
        if (null == serviceImpl || MapUtils.isEmpty(serviceImpl.getNodes())) {
            return;
        }

        // 根据节点ID升级对应的节点
        NodeInstance nodeInstance = serviceImpl.getNodes().get(nodeId);
        // An id with no matching node gives a null instance, which processSingleNode skips, but
        // the id is still recorded on the next line.
        processSingleNode(context, nodeId, nodeInstance, upgradeParam, operationType);
        // 记录nodeId
        context.getDataUpgradeInfo().getNeedToUpdateNodeIds().add(nodeId);
    }

    /**
     * 根据节点类型修改节点的属性或者属性扩展信息，并且在 nodeInfoUpgradeCommandMap 保存执行状态
     *
     * @param context         ApiDataContext
     * @param nodeType        nodeType
     * @param upgradeParam    NodeUpgradeParam
     * @param operationType   JsonPathOperationType
     * @throws ServiceException ServiceException
     */
    public static void operateNodeInfoPropOrAttrByNodeType(ApiDataContext context, String nodeType,
                                                           NodeUpgradeParam upgradeParam, JsonPathOperationType operationType) throws ServiceException {

        if (StringUtils.isEmpty(nodeType)) {
            return;
        }

        ServiceImplementation serviceImpl = getOperateImpl(context);
        if (null == serviceImpl || MapUtils.isEmpty(serviceImpl.getNodes())) {
            return;
        }

        processByNodeType(context, nodeType, serviceImpl, upgradeParam, operationType);
    }

    /**
     * 判断NodeType是否一样
     *
     * @param nodeTypeItem nodeTypeItem
     * @param nodeType     nodeType
     * @return true or false
     */
    public static boolean isSameNodeType(String nodeTypeItem, String nodeType) {
        // Matches the exact type or any dotted subtype: for nodeType "a.b", both "a.b" and "a.b.c"
        // match, but "a.bc" does not because the dot is required. nodeType must be non-null, and
        // nodeTypeItem is dereferenced whenever it differs from nodeType.
        return nodeType.equals(nodeTypeItem) || nodeTypeItem.startsWith(nodeType + ".");
    }


    /**
     * Prefers the fulfillment implementation when it has at least one node; otherwise it returns
     * the drafting one, which may itself be null or empty. A null context or ImplInfo gives null.
     */
    public static ServiceImplementation getOperateImpl(ApiDataContext context) {

        ServiceImplementation fulfillmentImpl = Optional.ofNullable(context).map(ApiDataContext::getImplInfo)
                .map(ImplInfo::getFulfillmentImpl).orElse(null);
        ServiceImplementation draftingImpl = Optional.ofNullable(context).map(ApiDataContext::getImplInfo)
                .map(ImplInfo::getDraftingImpl).orElse(null);
        // fulfillmentImpl为空或没有节点时使用draftingImpl，否则使用fulfillmentImpl
        if (fulfillmentImpl != null && MapUtils.isNotEmpty(fulfillmentImpl.getNodes())) {
            return fulfillmentImpl;
        } else {
            return draftingImpl;
        }
    }

    /**
     * 根据类型来处理节点数据
     */
    private static void processByNodeType(ApiDataContext context, String nodeType, ServiceImplementation serviceImpl,
                                          NodeUpgradeParam upgradeParam, JsonPathOperationType operationType) throws ServiceException {
        // Every node whose type matches is recorded and then edited, in the iteration order of the
        // nodes map.
        for (Map.Entry<String, NodeInstance> curEntry : serviceImpl.getNodes().entrySet()) {
            String nodeId = curEntry.getKey();
            NodeInstance nodeInstance = curEntry.getValue();
            String curNodeType = nodeInstance.getType();
            if (isSameNodeType(curNodeType, nodeType)) {
                context.getDataUpgradeInfo().getNeedToUpdateNodeIds().add(nodeId);
                processSingleNode(context, nodeId, nodeInstance, upgradeParam, operationType);
            }
        }
    }

    /**
     * 更新单个节点
     */
    private static void processSingleNode(ApiDataContext context, String nodeId, NodeInstance nodeInstance,
                                          NodeUpgradeParam upgradeParam, JsonPathOperationType operationType)
        throws ServiceException {
        if (null == nodeInstance) {
            return;
        }

        // upgradeParam and operationType must be non-null here, since both are dereferenced for
        // any existing node.
        boolean isProp = upgradeParam.isProp();
        String jsonPath = upgradeParam.getJsonPath();
        String key = upgradeParam.getKey();
        Object value = upgradeParam.getValue();

        Object nodePropOrAttr = isProp ? nodeInstance.getProperties() : nodeInstance.getAttributes();
        // ADD starts from an empty array node when the target is absent and PUT from an empty
        // object node, while DELETE leaves an absent target null.
        switch (operationType) {
            case ADD:
                if (null == nodePropOrAttr) {
                    nodePropOrAttr = JsonNodeFactory.instance.arrayNode();
                }
                // The returned tree is kept, because it is what gets written back to the node
                // below.
                nodePropOrAttr = JPathHelper.compile(jsonPath).add(nodePropOrAttr, value,
                    JsonPathOption.CONFIG_INGORE_EXCEPTION);
                break;
            case PUT:
                if (null == nodePropOrAttr) {
                    nodePropOrAttr = JsonNodeFactory.instance.objectNode();
                }
                nodePropOrAttr = JPathHelper.compile(jsonPath).put(nodePropOrAttr, key, value,
                    JsonPathOption.CONFIG_INGORE_EXCEPTION);
                break;
            case DELETE:
                if (null != nodePropOrAttr) {
                    nodePropOrAttr = JPathHelper.compile(jsonPath).delete(nodePropOrAttr,
                        JsonPathOption.CONFIG_INGORE_EXCEPTION);
                }
                break;
            default:
                // do nothing
                break;
        }

        // The value is written back on every branch, so a newly created container becomes the
        // node's properties or attributes.
        if (isProp) {
            nodeInstance.setProperties(nodePropOrAttr);
        } else {
            nodeInstance.setAttributes(nodePropOrAttr);
        }

        // 记录升级命令
        ApiUpgradeCommand upgradeCommand = new ApiUpgradeCommand(isProp,
            NodeOperationType.MODIFY.getOperationType(), operationType.getOperationType(),
            jsonPath, key, value);
        // A command is recorded for every existing node passed in, including a DELETE on an absent
        // target. It is tagged as a MODIFY node operation and carries the path, key and value
        // used.
        context.getDataUpgradeInfo().addNodeInfoUpgradeCommand(nodeId, upgradeCommand);
    }

}
