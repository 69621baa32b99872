/*
 * Edits the properties and attributes of a conversion context's service info and node instances by
 * JSON path, and removes nodes by id. Service-level edits read the current properties or
 * attributes through a null-safe chain. They store back the object returned by the compiled path's
 * add, put or delete, set the service-info change flag and append an ApiUpgradeCommand describing
 * the edit. Node-level edits pack a boolean, the path, key and value into a NodeUpgradeParam, then
 * pass it with the operation type to DSOEDataEditorHelper, which looks nodes up by type or by id;
 * afterwards the node-info change flag is set. Throughout, the boolean is true for properties and
 * false for attributes.
 */
package com.huawei.dsoe.dataapi.api;

import com.huawei.baize.resource.jpath.JPathHelper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dataapi.helper.DSOEDataEditorHelper;
import com.huawei.dsoe.dataapi.helper.NodeUpgradeParam;
import com.huawei.dsoe.dataapi.jsonpath.JsonPathOption;
import com.huawei.dsoe.dataapi.model.ApiDataContext;
import com.huawei.dsoe.dataapi.model.ApiUpgradeCommand;
import com.huawei.dsoe.dataapi.model.JsonPathOperationType;
import com.huawei.dsoe.dataapi.model.NodeOperationType;
import com.huawei.dsoe.extmodel.ServiceDetailInfo;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;

import java.util.List;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;

/**
 * 数据编辑器
 */
public class DSOEDataEditor {
    /**
     * 示例：业务模型的properties中有一个array类型jsonPath为$.[0].folder_attribute.ftp_properties.OM_FOLDER.properties
     * @param ctx    转换上下文
     * @param jsonPath   路径
     * @param value   增加的对象
     * @throws ServiceException 未捕获异常
     */
    public void addServiceInfoProp(ApiDataContext ctx, String jsonPath, Object value)
            throws ServiceException {
        // Yields null when the context, its service info or its properties are null. A missing
        // container then ends the call before anything is written, flagged or recorded, so add
        // never creates the properties object itself.
        Object serviceInfoProp = Optional.ofNullable(ctx)
            .map(ApiDataContext::getServiceInfo)
            .map(ServiceDetailInfo::getProperties)
            .orElse(null);
        if (null == serviceInfoProp) {
            return;
        }

        // The object returned by add replaces the properties, so the context holds whatever root
        // the path operation hands back rather than relying on in-place change. If add throws, the
        // flag and the command below are skipped.
        ctx.getServiceInfo().setProperties(JPathHelper.compile(jsonPath).add(serviceInfoProp, value,
                JsonPathOption.CONFIG_INGORE_EXCEPTION));
        ctx.getDataUpgradeInfo().setServiceInfoHasChange(true);
        // 记录命令
        ApiUpgradeCommand upgradeCommand = new ApiUpgradeCommand(true,
                NodeOperationType.MODIFY.getOperationType(), JsonPathOperationType.ADD.getOperationType(),
                jsonPath, null, value);
        // Commands are appended in call order to the service-info list. This one carries true for
        // properties, MODIFY as the node operation, ADD as the path operation, the path, a null
        // key and the added value.
        ctx.getDataUpgradeInfo().addServiceInfoUpgadeCommand(upgradeCommand);
    }

    /**
     * 业务模型属性更新
     * @param ctx    转换上下文
     * @param jsonPath   路径
     * @param key  多参数时的关键字，数组为null
     * @param value    新值
     * @throws ServiceException 未捕获异常
     */
    public void putServiceInfoProp(ApiDataContext ctx, String jsonPath, String key, Object value)
            throws ServiceException {
        Object serviceInfoProp = Optional.ofNullable(ctx)
            .map(ApiDataContext::getServiceInfo)
            .map(ServiceDetailInfo::getProperties)
            .orElse(null);
        // Same guard as in addServiceInfoProp: a null context, service info or properties returns
        // silently with no flag and no command.
        if (null == serviceInfoProp) {
            return;
        }
        // put takes a key next to the path; the parameter doc gives null as the key when the path
        // targets an array. The returned object replaces the properties.
        ctx.getServiceInfo().setProperties(JPathHelper.compile(jsonPath).put(serviceInfoProp, key, value,
                JsonPathOption.CONFIG_INGORE_EXCEPTION));
        ctx.getDataUpgradeInfo().setServiceInfoHasChange(true);
        // The command keeps the key, so it holds the same path, key and value that were passed to
        // put.
        ApiUpgradeCommand upgradeCommand = new ApiUpgradeCommand(true,
                NodeOperationType.MODIFY.getOperationType(), JsonPathOperationType.PUT.getOperationType(),
                jsonPath, key, value);
        ctx.getDataUpgradeInfo().addServiceInfoUpgadeCommand(upgradeCommand);
    }

    /**
     * 业务模型属性删除
     * @param ctx    转换上下文
     * @param jsonPath   路径
     * @throws ServiceException 未捕获异常
     */
    public void deleteServiceInfoProp(ApiDataContext ctx, String jsonPath)
            throws ServiceException {
        Object serviceInfoProp = Optional.ofNullable(ctx)
            .map(ApiDataContext::getServiceInfo)
            .map(ServiceDetailInfo::getProperties)
            .orElse(null);
        if (null == serviceInfoProp) {
            return;
        }
        // delete takes no key or value; its result again replaces the properties object.
        ctx.getServiceInfo().setProperties(JPathHelper.compile(jsonPath).delete(serviceInfoProp,
                JsonPathOption.CONFIG_INGORE_EXCEPTION));
        ctx.getDataUpgradeInfo().setServiceInfoHasChange(true);
        // With nothing to record beyond the path, both the key and the value fields of this DELETE
        // command are null.
        ApiUpgradeCommand upgradeCommand = new ApiUpgradeCommand(true,
                NodeOperationType.MODIFY.getOperationType(), JsonPathOperationType.DELETE.getOperationType(),
                jsonPath, null, null);
        ctx.getDataUpgradeInfo().addServiceInfoUpgadeCommand(upgradeCommand);
    }

    /**
     * 业务模型的attribute更新，只处理原值不为null场景，不在乎是否存在，不存在则新增
     *
     * @param ctx    转换上下文
     * @param jsonPath   路径
     * @param value   增加的对象
     * @throws ServiceException 未捕获异常
     */
    public void addServiceInfoAttr(ApiDataContext ctx, String jsonPath, Object value)
            throws ServiceException {
        // Same null-safe read, but of the attributes; if the service info has no attributes the
        // add is skipped rather than creating them.
        Object serviceInfoAttr = Optional.ofNullable(ctx)
            .map(ApiDataContext::getServiceInfo)
            .map(ServiceDetailInfo::getAttributes)
            .orElse(null);
        if (null == serviceInfoAttr) {
            return;
        }
        // As with properties, the returned object replaces the attributes, and the flag and
        // command run only after add returns.
        ctx.getServiceInfo().setAttributes(JPathHelper.compile(jsonPath).add(serviceInfoAttr, value,
                JsonPathOption.CONFIG_INGORE_EXCEPTION));
        ctx.getDataUpgradeInfo().setServiceInfoHasChange(true);
        // 记录命令
        ApiUpgradeCommand upgradeCommand = new ApiUpgradeCommand(false,
                NodeOperationType.MODIFY.getOperationType(),
                JsonPathOperationType.ADD.getOperationType(), jsonPath, null, value);
        ctx.getDataUpgradeInfo().addServiceInfoUpgadeCommand(upgradeCommand);
    }

    /**
     * 业务模型的attribute更新
     * @param ctx    转换上下文
     * @param jsonPath   路径
     * @param key     多参数时的关键字
     * @param value    替换的对象
     * @throws ServiceException 未捕获异常
     */
    public void putServiceInfoAttr(ApiDataContext ctx, String jsonPath, String key, Object value)
            throws ServiceException {
        Object serviceInfoAttr = Optional.ofNullable(ctx)
            .map(ApiDataContext::getServiceInfo)
            .map(ServiceDetailInfo::getAttributes)
            .orElse(null);
        if (null == serviceInfoAttr) {
            return;
        }
        // The key goes to put together with the path; the result replaces the attributes.
        ctx.getServiceInfo().setAttributes(JPathHelper.compile(jsonPath).put(serviceInfoAttr, key, value,
                JsonPathOption.CONFIG_INGORE_EXCEPTION));
        ctx.getDataUpgradeInfo().setServiceInfoHasChange(true);
        // 记录命令
        ApiUpgradeCommand upgradeCommand = new ApiUpgradeCommand(false,
                NodeOperationType.MODIFY.getOperationType(), JsonPathOperationType.PUT.getOperationType(),
                jsonPath, key, value);
        ctx.getDataUpgradeInfo().addServiceInfoUpgadeCommand(upgradeCommand);
    }

    /**
     * 业务模型的attribute删除
     * @param ctx    转换上下文
     * @param jsonPath   路径
     * @throws ServiceException 未捕获异常
     */

    public void deleteServiceInfoAttr(ApiDataContext ctx, String jsonPath)
            throws ServiceException {
        Object serviceInfoAttr = Optional.ofNullable(ctx)
            .map(ApiDataContext::getServiceInfo)
            .map(ServiceDetailInfo::getAttributes)
            .orElse(null);
        if (null == serviceInfoAttr) {
            return;
        }
        // Delete of the attribute at jsonPath; the returned object becomes the new attributes.
        ctx.getServiceInfo().setAttributes(JPathHelper.compile(jsonPath).delete(serviceInfoAttr,
                JsonPathOption.CONFIG_INGORE_EXCEPTION));
        ctx.getDataUpgradeInfo().setServiceInfoHasChange(true);
        // Attribute DELETE command with null key and value, matching the property delete apart
        // from the false first argument.
        ApiUpgradeCommand upgradeCommand = new ApiUpgradeCommand(false,
                NodeOperationType.MODIFY.getOperationType(), JsonPathOperationType.DELETE.getOperationType(),
                jsonPath, null, null);
        ctx.getDataUpgradeInfo().addServiceInfoUpgadeCommand(upgradeCommand);
    }

    /**
     * 节点属性通过节点类型更新，只处理原值不为null场景，不在乎是否存在，不存在则新增
     *
     * @param ctx    转换上下文
     * @param nodeType   节点类型
     * @param jsonPath   路径
     * @param value    增加的对象
     * @throws ServiceException 未捕获异常
     */
    public void addNodeInfoPropByNodeType(ApiDataContext ctx, String nodeType, String jsonPath, Object value)
            throws ServiceException {
            // true selects node properties and the key is null for ADD. The helper picks every
            // node whose type matches nodeType and applies the operation described by this
            // parameter.
            NodeUpgradeParam upgradeParam = new NodeUpgradeParam(true, jsonPath, null, value);
            DSOEDataEditorHelper.operateNodeInfoPropOrAttrByNodeType(ctx, nodeType, upgradeParam,
                    JsonPathOperationType.ADD);
            // The node-info flag is set whenever the helper returns without throwing, whether or
            // not any node matched. No upgrade command is built in this class for node edits.
            // Unlike the service-level methods, ctx is dereferenced here without a null check.
            ctx.getDataUpgradeInfo().setNodeInfoHasChange(true);
    }

    /**
     * 节点属性置位通过节点类型更新
     *
     * @param ctx    转换上下文
     * @param nodeType   节点类型
     * @param jsonPath   路径
     * @param key   多参数时的关键字
     * @param value   替换的对象
     * @throws ServiceException 未捕获异常
     */
    public void putNodeInfoPropByNodeType(ApiDataContext ctx, String nodeType, String jsonPath, String key,
        Object value) throws ServiceException {
            // For PUT the key travels in the parameter next to the path and value.
            NodeUpgradeParam upgradeParam = new NodeUpgradeParam(true, jsonPath, key, value);
            DSOEDataEditorHelper.operateNodeInfoPropOrAttrByNodeType(ctx, nodeType, upgradeParam,
                    JsonPathOperationType.PUT);
            ctx.getDataUpgradeInfo().setNodeInfoHasChange(true);
    }

    /**
     * 节点属性删除通过节点类型更新
     * @param ctx    转换上下文
     * @param nodeType   节点类型
     * @param jsonPath   路径
     * @throws ServiceException 未捕获异常
     */

    public void deleteNodeInfoPropByNodeType(ApiDataContext ctx, String nodeType, String jsonPath)
            throws ServiceException {
            // DELETE carries neither key nor value, so both are null in the parameter.
            NodeUpgradeParam upgradeParam = new NodeUpgradeParam(true, jsonPath, null, null);
            DSOEDataEditorHelper.operateNodeInfoPropOrAttrByNodeType(ctx, nodeType, upgradeParam,
                    JsonPathOperationType.DELETE);
            ctx.getDataUpgradeInfo().setNodeInfoHasChange(true);
    }

    /**
     * 节点的attributes属性更新通过节点类型更新，只处理原值不为null场景，不在乎是否存在，不存在则新增
     *
     * @param ctx    转换上下文
     * @param nodeType   节点类型
     * @param jsonPath   路径
     * @param value    增加的对象
     * @throws ServiceException 未捕获异常
     */
    public void addNodeInfoAttrByNodeType(ApiDataContext ctx, String nodeType, String jsonPath, Object value)
            throws ServiceException {
        // false selects node attributes instead of properties; the lookup by node type is the
        // same.
        NodeUpgradeParam upgradeParam = new NodeUpgradeParam(false, jsonPath, null, value);
        DSOEDataEditorHelper.operateNodeInfoPropOrAttrByNodeType(ctx, nodeType, upgradeParam,
                JsonPathOperationType.ADD);
       
        ctx.getDataUpgradeInfo().setNodeInfoHasChange(true);
    }

    /**
     * 节点的attributes属性更新通过节点类型更新
     *
     * @param ctx        转换上下文
     * @param nodeType  节点类型
     * @param jsonPath   路径
     * @param key   多参数时的关键字
     * @param value  替换的对象
     * @throws ServiceException 未捕获异常
     */
    public void putNodeInfoAttrByNodeType(ApiDataContext ctx, String nodeType, String jsonPath,
        String key, Object value) throws ServiceException {
        // Attribute PUT by node type; the key and value are both passed to the helper.
        NodeUpgradeParam upgradeParam = new NodeUpgradeParam(false, jsonPath, key, value);
        DSOEDataEditorHelper.operateNodeInfoPropOrAttrByNodeType(ctx, nodeType, upgradeParam, JsonPathOperationType.PUT);
        ctx.getDataUpgradeInfo().setNodeInfoHasChange(true);
    }

    /**
     * 节点的attributes属性删除通过节点类型更新
     *
     * @param ctx   转换上下文
     * @param nodeType   节点类型
     * @param jsonPath  路径
     * @throws ServiceException 未捕获异常
     */
    public void deleteNodeInfoAttrByNodeType(ApiDataContext ctx, String nodeType, String jsonPath)
        throws ServiceException {
        // Attribute DELETE by node type, with null key and value.
        NodeUpgradeParam upgradeParam = new NodeUpgradeParam(false, jsonPath, null, null);
        DSOEDataEditorHelper.operateNodeInfoPropOrAttrByNodeType(ctx, nodeType, upgradeParam, JsonPathOperationType.DELETE);
        ctx.getDataUpgradeInfo().setNodeInfoHasChange(true);
    }

    /**
     * 节点属性更新通过节点id更新，只处理原值不为null场景，不在乎是否存在，不存在则新增
     *
     * @param ctx    转换上下文
     * @param nodeId   节点id
     * @param jsonPath   路径
     * @param value    增加的对象
     * @throws ServiceException 未捕获异常
     */

    public void addNodeInfoProp(ApiDataContext ctx, String nodeId, String jsonPath, Object value)
            throws ServiceException {
            // Same parameter as addNodeInfoPropByNodeType, but the helper looks up a single node
            // by nodeId instead of matching by type.
            NodeUpgradeParam upgradeParam = new NodeUpgradeParam(true, jsonPath, null, value);
            DSOEDataEditorHelper.operateNodeInfoPropOrAttrByNodeId(ctx, nodeId, upgradeParam,
                    JsonPathOperationType.ADD);
            ctx.getDataUpgradeInfo().setNodeInfoHasChange(true);
    }

    /**
     * 节点属性置位通过节点id更新
     *
     * @param ctx    转换上下文
     * @param nodeId   节点id
     * @param jsonPath   路径
     * @param key   多参数时的关键字
     * @param value   替换的对象
     * @throws ServiceException 未捕获异常
     */

    public void putNodeInfoProp(ApiDataContext ctx, String nodeId, String jsonPath, String key,
        Object value) throws ServiceException {
            // Property PUT on the node with this id.
            NodeUpgradeParam upgradeParam = new NodeUpgradeParam(true, jsonPath, key, value);
            DSOEDataEditorHelper.operateNodeInfoPropOrAttrByNodeId(ctx, nodeId, upgradeParam,
                    JsonPathOperationType.PUT);
            ctx.getDataUpgradeInfo().setNodeInfoHasChange(true);
    }

    /**
     * 节点属性删除通过节点id更新
     *
     * @param ctx    转换上下文
     * @param nodeId   节点id
     * @param jsonPath   路径
     * @throws ServiceException 未捕获异常
     */
    public void deleteNodeInfoProp(ApiDataContext ctx, String nodeId, String jsonPath)
            throws ServiceException {
            // Property DELETE on the node with this id.
            NodeUpgradeParam upgradeParam = new NodeUpgradeParam(true, jsonPath, null, null);
            DSOEDataEditorHelper.operateNodeInfoPropOrAttrByNodeId(ctx, nodeId, upgradeParam,
                    JsonPathOperationType.DELETE);
            ctx.getDataUpgradeInfo().setNodeInfoHasChange(true);
    }

    /**
     * 节点的attributes属性更新通过节点id更新，只处理原值不为null场景，不在乎是否存在，不存在则新增
     *
     * @param ctx    转换上下文
     * @param nodeId   节点id
     * @param jsonPath   路径
     * @param value    增加的对象
     * @throws ServiceException 未捕获异常
     */
    public void addNodeInfoAttr(ApiDataContext ctx, String nodeId, String jsonPath, Object value)
            throws ServiceException {
        // Attribute ADD on the node with this id; false selects attributes.
        NodeUpgradeParam upgradeParam = new NodeUpgradeParam(false, jsonPath, null, value);
        DSOEDataEditorHelper.operateNodeInfoPropOrAttrByNodeId(ctx, nodeId, upgradeParam,
                JsonPathOperationType.ADD);
        ctx.getDataUpgradeInfo().setNodeInfoHasChange(true);
    }

    /**
     * 节点的attributes属性更新通过节点id更新
     *
     * @param ctx    转换上下文
     * @param nodeId   节点id
     * @param jsonPath  路径
     * @param key   多参数时的关键字
     * @param value  替换的对象
     * @throws ServiceException 未捕获异常
     */
    public void putNodeInfoAttr(ApiDataContext ctx, String nodeId, String jsonPath, String key, Object value)
            throws ServiceException {
        // Attribute PUT on the node with this id, with key and value.
        NodeUpgradeParam upgradeParam = new NodeUpgradeParam(false, jsonPath, key, value);
        DSOEDataEditorHelper.operateNodeInfoPropOrAttrByNodeId(ctx, nodeId, upgradeParam, JsonPathOperationType.PUT);
        ctx.getDataUpgradeInfo().setNodeInfoHasChange(true);
    }

    /**
     * 节点的attributes属性删除通过节点id更新
     *
     * @param ctx    转换上下文
     * @param nodeId   节点id
     * @param jsonPath  路径
     * @throws ServiceException 未捕获异常
     */
    public void deleteNodeInfoAttr(ApiDataContext ctx, String nodeId, String jsonPath)
        throws ServiceException {
        // Attribute DELETE on the node with this id.
        NodeUpgradeParam upgradeParam = new NodeUpgradeParam(false, jsonPath, null, null);
        DSOEDataEditorHelper.operateNodeInfoPropOrAttrByNodeId(ctx, nodeId, upgradeParam,
                JsonPathOperationType.DELETE);
        ctx.getDataUpgradeInfo().setNodeInfoHasChange(true);
    }

    /**
     * 通过nodeid删除节点
     *
     * @param ctx    转换上下文
     * @param nodeIdList  待删除的节点ID列表
     * @throws ServiceException 未捕获异常
     */
    public void deleteByNodeIds(ApiDataContext ctx, List<String> nodeIdList) throws ServiceException {
        // A null or empty id list returns before the context is read, so ctx may be null only in
        // that case.
        if (CollectionUtils.isEmpty(nodeIdList)) {
            return;
        }
        // Once the list has entries, ctx and its impl info must be non-null, because both
        // implementations are read from them here.
        ServiceImplementation draftingImpl = ctx.getImplInfo().getDraftingImpl();
        ServiceImplExt fulfillmentImpl = ctx.getImplInfo().getFulfillmentImpl();

        // Each id is removed from the drafting node map. Ids not present in the map leave it
        // unchanged, and a null implementation or node map skips this side entirely.
        if (null != draftingImpl && null != draftingImpl.getNodes()){
            nodeIdList.stream().forEach(nodeId->draftingImpl.getNodes().remove(nodeId));
        }

        // The fulfillment side is handled on its own, so an id present in only one implementation
        // is still removed there. This method sets neither change flag and records no command.
        if (null != fulfillmentImpl && null != fulfillmentImpl.getNodes()){            
            nodeIdList.stream().forEach(nodeId->fulfillmentImpl.getNodes().remove(nodeId));
        }
    }
}
