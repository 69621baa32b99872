/*
 * Applies parsed upgrade commands (JSON path add, put or delete) to service properties and to node
 * properties and attributes. For an ImplInfo, both the drafting and the fulfillment node maps go
 * through the node-map overload, which matches nodes by id and hands each one to the per-node
 * merge. Each command's isProperties flag sends it to either properties or attributes. Commands
 * run in list order, and each result feeds the next one. jsonPathOperate performs one command
 * through JPathHelper; a null target stays null and an unknown operation type leaves the target
 * unchanged.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.upgrade;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.baize.resource.jpath.JPathHelper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dataapi.jsonpath.JsonPathOption;
import com.huawei.dsoe.dataapi.model.ApiUpgradeCommand;
import com.huawei.dsoe.dataapi.model.JsonPathOperationType;
import com.huawei.dsoe.dsoemanagementservice.common.converter.JsonObjectConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.NodeUpgradeInfoMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceUpgradeInfoMO;
import com.huawei.dsoe.dsoemanagementservice.dao.util.JsonNodeUtil;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.MapUtils;
import org.springframework.util.CollectionUtils;

/**
 * 合并升级数据类
 *
 */
public final class UpgradeInfoMerger {
    private UpgradeInfoMerger() {
    }

    /**
     * 合并升级数据
     *
     * @param implInfo 单据数据
     * @param nodeUpgradeInfoMOMap 解析完成的升级数据
     */
    public static void mergeUpgradeInfo(ImplInfo implInfo, Map<String, NodeUpgradeInfoMO> nodeUpgradeInfoMOMap)
        throws ServiceException {
        // 没有升级数据直接返回
        if (MapUtils.isEmpty(nodeUpgradeInfoMOMap)) {
            // A null or empty upgrade map means there is nothing to merge, and implInfo is left
            // untouched.
            return;
        }

        // The Optional chain copes with a null implInfo, drafting impl or node map by yielding
        // null, and the node-map overload then returns early.
        Map<String, NodeInstance> draftingNodeMap =
            Optional.ofNullable(implInfo).map(ImplInfo::getDraftingImpl).map(ServiceImplementation::getNodes)
                .orElse(null);
        UpgradeInfoMerger.mergeUpgradeInfo(draftingNodeMap, nodeUpgradeInfoMOMap);

        // The same upgrade map is applied to the fulfillment nodes, so a node id present in both
        // impls is upgraded in each.
        Map<String, NodeInstance> fulfillmentNodeMap =
            Optional.ofNullable(implInfo).map(ImplInfo::getFulfillmentImpl).map(ServiceImplementation::getNodes)
                .orElse(null);
        UpgradeInfoMerger.mergeUpgradeInfo(fulfillmentNodeMap, nodeUpgradeInfoMOMap);
    }

    /**
     * 合并升级数据
     *
     * @param serviceInfo 服务数据
     * @param serviceUpgradeInfoMO 解析完成的服务升级数据
     */
    public static void mergeUpgradeInfo(ServiceInfo serviceInfo, ServiceUpgradeInfoMO serviceUpgradeInfoMO)
        throws ServiceException {
        // 没有服务升级参数直接返回
        if (null == serviceUpgradeInfoMO || CollectionUtils.isEmpty(serviceUpgradeInfoMO.getServiceUpgradeCommand())
            || null == serviceInfo || JsonNodeUtil.isNodeNull(serviceInfo.getProperties())) {
            // Returns without change when there are no commands, no service, or properties that
            // are Java null or JSON null.
            return;
        }

        // 使用JPath组件升级serviceProperties
        List<ApiUpgradeCommand> apiUpgradeCommandList = serviceUpgradeInfoMO.getServiceUpgradeCommand();
        // The properties are turned into a plain Java object for JPath to work on, and they are
        // converted back only after all commands have run.
        Object propObj = JsonObjectConverter.jsonNodeToObject(serviceInfo.getProperties());
        for (ApiUpgradeCommand apiUpgradeCommand : apiUpgradeCommandList) {
            // Each command works on the previous command's result, so the order of the list
            // matters.
            propObj = jsonPathOperate(propObj, apiUpgradeCommand);
        }

        // 解析propObj转为service properties
        serviceInfo.setProperties(JsonObjectConverter.objToJsonNode(propObj));
    }

    /**
     * 合并升级数据
     *
     * @param nodeInstanceMap 单据节点实例
     * @param nodeUpgradeInfoMOMap 数据节点升级参数集合
     */
    public static void mergeUpgradeInfo(Map<String, NodeInstance> nodeInstanceMap,
        Map<String, NodeUpgradeInfoMO> nodeUpgradeInfoMOMap) throws ServiceException {
        // Only the instance map is checked here; nodeUpgradeInfoMOMap is dereferenced directly, so
        // callers must pass a non-null map.
        if (MapUtils.isEmpty(nodeInstanceMap)) {
            return;
        }

        for (Map.Entry<String, NodeInstance> nodeInstanceEntry : nodeInstanceMap.entrySet()) {
            String nodeId = nodeInstanceEntry.getKey();
            NodeInstance nodeInstance = nodeInstanceEntry.getValue();
            // Nodes are matched by their key in the instance map, and a node with no upgrade entry
            // is skipped.
            NodeUpgradeInfoMO nodeUpgradeInfoMO = nodeUpgradeInfoMOMap.get(nodeId);
            if (null == nodeUpgradeInfoMO) {
                continue;
            }

            mergeUpgradeInfo(nodeInstance, nodeUpgradeInfoMO);
        }
    }

    /**
     * 合并升级数据
     *
     * @param nodeInstance 节点实例
     * @param nodeUpgradeInfoMO 单节点参数升级实例
     */
    public static void mergeUpgradeInfo(NodeInstance nodeInstance, NodeUpgradeInfoMO nodeUpgradeInfoMO)
        throws ServiceException {
        // nodeInstance and the command list are used without null checks, so both must be non-null
        // whenever upgrade info is given.
        if (null == nodeUpgradeInfoMO) {
            return;
        }

        // 使用JPath组件升级nodeInstance
        List<ApiUpgradeCommand> apiUpgradeCommandList = nodeUpgradeInfoMO.getUpgradeCommandList();
        // Properties and attributes are tracked separately so each command changes only the
        // section it targets.
        Object nodeAttr = nodeInstance.getAttributes();
        Object nodeProp = nodeInstance.getProperties();
        for (ApiUpgradeCommand apiUpgradeCommand : apiUpgradeCommandList) {
            if (apiUpgradeCommand.isProperties()) {
                nodeProp = jsonPathOperate(nodeProp, apiUpgradeCommand);
            } else {
                nodeAttr = jsonPathOperate(nodeAttr, apiUpgradeCommand);
            }
        }

        // 回写升级后的properties和attributes
        nodeInstance.setProperties(nodeProp);
        // Both sections are written back even if no command touched one; an untouched section gets
        // back the same object it had.
        nodeInstance.setAttributes(nodeAttr);
    }

    /**
     * 合并升级数据
     *
     * @param nodeInfoJsonNode 节点基础信息
     * @param nodeUpgradeInfoMO 单节点参数升级实例
     */
    public static void mergeUpgradeInfo(JsonNode nodeInfoJsonNode, NodeUpgradeInfoMO nodeUpgradeInfoMO)
        throws ServiceException {
        if (null == nodeUpgradeInfoMO || JsonNodeUtil.isNodeNull(nodeInfoJsonNode)) {
            return;
        }

        // get returns null for an absent field, and the helper treats that the same as a JSON
        // null.
        JsonNode nodePropJsonNode = nodeInfoJsonNode.get("properties");
        JsonNode nodeAttrJsonNode = nodeInfoJsonNode.get("attributes");
        fillAndUpgradePropAndAttr(nodeInfoJsonNode, nodePropJsonNode, nodeAttrJsonNode, nodeUpgradeInfoMO);
    }

    /**
     * 填充对象并根据升级文件替换其中的属性值
     */
    private static void fillAndUpgradePropAndAttr(JsonNode nodeInfoJsonNode, JsonNode nodePropJsonNode,
        JsonNode nodeAttrJsonNode, NodeUpgradeInfoMO nodeUpgradeInfoMO) throws ServiceException {
        // 将nodePropJsonNode和nodeAttrJsonNode解析为java对象
        Object nodeProp = JsonNodeUtil.isNodeNull(nodePropJsonNode) ? null
            : JsonObjectConverter.jsonNodeToObject(nodePropJsonNode);
        // An absent or JSON-null section becomes null, and jsonPathOperate returns null for null
        // input, so commands aimed at a missing section do nothing.
        Object nodeAttr = JsonNodeUtil.isNodeNull(nodeAttrJsonNode) ? null
            : JsonObjectConverter.jsonNodeToObject(nodeAttrJsonNode);

        // 使用JPath组件升级nodeProp和nodeAttr
        boolean isPropChange = false;
        // These flags record that a command targeted the section, not that its content actually
        // changed.
        boolean isAttrChange = false;

        List<ApiUpgradeCommand> apiUpgradeCommandList = nodeUpgradeInfoMO.getUpgradeCommandList();
        for (ApiUpgradeCommand apiUpgradeCommand : apiUpgradeCommandList) {
            if (apiUpgradeCommand.isProperties()) {
                nodeProp = jsonPathOperate(nodeProp, apiUpgradeCommand);
                isPropChange = true;
            } else {
                nodeAttr = jsonPathOperate(nodeAttr, apiUpgradeCommand);
                isAttrChange = true;
            }
        }
        // A section is rewritten only if it was targeted and is non-null, so a section that was
        // absent is never created. The cast needs nodeInfoJsonNode to be an object node.
        if (isPropChange && null != nodeProp) {
            // 当后续properties被调用到后建议进行深拷贝，避免脏数据
            ObjectNode nodeInfoJsonNodeObj = (ObjectNode) nodeInfoJsonNode;
            nodeInfoJsonNodeObj.set("properties", JsonObjectConverter.objToJsonNode(nodeProp));
        }
        if (isAttrChange && null != nodeAttr) {
            // 当后续attributes被调用到后建议进行深拷贝，避免脏数据
            ObjectNode nodeInfoJsonNodeObj = (ObjectNode) nodeInfoJsonNode;
            nodeInfoJsonNodeObj.set("attributes", JsonObjectConverter.objToJsonNode(nodeAttr));
        }
    }

    /**
     * 描述JPath操作变更件需要操作对象
     *
     * @param oldObject, 原对象
     * @param upgradeCommand, 升级命令
     *
     * @return object, 更新后对象
     */
    private static Object jsonPathOperate(Object oldObject, ApiUpgradeCommand upgradeCommand) {
        // Null in gives null out, which keeps an absent section absent through every later
        // command.
        if (null == oldObject) {
            return null;
        }

        // 检索命令类型是否合法
        JsonPathOperationType operationType =
            JsonPathOperationType.fromValue(upgradeCommand.getJsonPathOperationType());
        // A command whose type string fromValue does not recognise is skipped, leaving the object
        // as it was.
        if (operationType == null) {
            return oldObject;
        }

        // 进行相关变更操作
        Object retObject = oldObject;
        String jsonPath = upgradeCommand.getJsonPath();
        // key is read for every command but used only by PUT.
        String key = upgradeCommand.getKey();
        Object value = upgradeCommand.getValue();
        switch (operationType) {
            case ADD:
                // The path is compiled again for each command, and all three operations pass the
                // same JsonPathOption.
                retObject =
                    JPathHelper.compile(jsonPath).add(oldObject, value, JsonPathOption.CONFIG_INGORE_EXCEPTION);
                break;
            case PUT:
                retObject =
                    JPathHelper.compile(jsonPath).put(oldObject, key, value, JsonPathOption.CONFIG_INGORE_EXCEPTION);
                break;
            case DELETE:
                retObject = JPathHelper.compile(jsonPath).delete(oldObject, JsonPathOption.CONFIG_INGORE_EXCEPTION);
                break;
            // Any other enum constant returns the input object unchanged.
            default:
                break;
        }
        return retObject;

    }
}
