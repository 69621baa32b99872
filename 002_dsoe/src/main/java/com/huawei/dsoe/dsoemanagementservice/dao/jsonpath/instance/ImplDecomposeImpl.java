/*
 * Splits an implementation instance into an ImplParts bundle of node rows, node relations, package
 * versions and index rows. The ImplInfo decompose path builds all of these from the fulfill nodes
 * and writes both index levels. decomposeDesigned instead works on drafting nodes after
 * eraseFunction, and adds special-index lists to the ordinary int, uuid and str index lists. The
 * ExtendImplInfo overloads hand each selected node to the helper's decomposeNodeInstance. Node
 * rows must exist in implParts before indexing, because parseNodeSchemes reads each node's unique
 * id from that list.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.helper.DesignedNodeFuncHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplNode;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplParts;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplSpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.InstanceInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IsIndexed;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelSchema;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.SpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.model.ExtendImplInfo;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class ImplDecomposeImpl implements ImplDecompose {
    private static final Logger LOGGER = LoggerFactory.getLogger(ImplDecomposeImpl.class);

    @Lazy
    @Resource
    private ImplDecomposeHelper decomposeHelper;

    @Override
    public ImplParts decompose(ImplInfo implInfo) throws ServiceException {
        // Null input yields null rather than an empty ImplParts, so callers must check the result.
        if (Objects.isNull(implInfo)) {
            LOGGER.warn("null implInfo.");
            return null;
        }
        ImplParts implParts = new ImplParts();
        implParts.setImplBasic(decomposeHelper.buildBasic(implInfo));

        // 设置ImplBasic包版本信息
        Map<String, String> packageVersionMap = Maps.newHashMap();
        // Drafting and fulfill nodes feed one shared version map; when both have the same key,
        // decomposePackageVersion decides which value wins.
        Map<String, NodeInstance> draftingNodes = decomposeHelper.getDraftingNodes(implInfo);
        Map<String, NodeInstance> fulfillNodes = decomposeHelper.getFulfillNodes(implInfo);
        decomposeHelper.decomposePackageVersion(packageVersionMap, draftingNodes);
        decomposeHelper.decomposePackageVersion(packageVersionMap, fulfillNodes);
        implParts.getImplBasic()
            .setPackageVersion(packageVersionMap);

        // This must run before buildFulfillImplIndex, whose unique-id lookup reads this node list
        // from implParts.
        implParts.setImplFulfillNodeList(buildImplNodeList(implInfo, fulfillNodes));
        implParts.setImplFulfillNodeRelations(decomposeHelper.buildFulfillNodeRelation(implInfo));

        buildFulfillImplIndex(implParts, implInfo, fulfillNodes);

        return implParts;
    }

    @Override
    public ImplParts decompose(ExtendImplInfo implInfo) throws ServiceException {
        // Passing true makes every non-null fulfill node decomposed; the two id lists stay null
        // and are never read, because the short-circuit on decomposeAllNodes skips them.
        return decomposeImpl(implInfo, null, null, true);
    }

    @Override
    public ImplParts decompose(ExtendImplInfo implInfo, List<String> needToUpdateNodeIds, List<String> needToAddNodeIds)
            throws ServiceException {
        // Only nodes named in either list are processed, and both lists must be non-null since
        // contains is called on them.
        return decomposeImpl(implInfo, needToUpdateNodeIds, needToAddNodeIds, false);
    }

    @Override
    public ImplParts decomposeDesigned(ImplInfo draftImplInfo) throws ServiceException {
        ImplParts implParts = new ImplParts();

        Map<String, NodeInstance> nodes = decomposeHelper.getDraftingNodes(draftImplInfo);
        Map<String, NodeInstance> nodeInstanceMap = DesignedNodeFuncHelper.eraseFunction(nodes, true);

        // The node list and the index are built from the map that eraseFunction returns, not from
        // the raw drafting nodes.
        implParts.setImplFulfillNodeList(buildImplNodeList(draftImplInfo, nodeInstanceMap));

        buildDesignedImplIndex(implParts, draftImplInfo, nodeInstanceMap);
        return implParts;
    }

    private ImplParts decomposeImpl(ExtendImplInfo implInfo, List<String> needToUpdateNodeIds,
            List<String> needToAddNodeIds, boolean decomposeAllNodes) throws ServiceException {
        ImplParts implParts = new ImplParts();
        Map<String, NodeInstance> nodeInstanceMap = decomposeHelper.getFulfillNodes(implInfo);
        // Nodes added below put their new unique id into this map, so the lookup that builds the
        // decompose param finds it.
        Map<String, String> nodeIdAndUniqueIdMap = implInfo.getNodeIdAndNodeUniqueIdMap();
        Map<String, Map<String, Object>> nodeInfos = decomposeHelper.getFullNodeInfos(implInfo);
        for (Map.Entry<String, NodeInstance> nodeInstanceEntry : nodeInstanceMap.entrySet()) {
            String nodeId = nodeInstanceEntry.getKey();
            NodeInstance nodeInstance = nodeInstanceEntry.getValue();
            // Example: with update list [a] and add list [b], node c is skipped, a is decomposed
            // under its existing unique id, and b first gets a new ImplNode row; null instances
            // are always skipped.
            if (null == nodeInstance || !decomposeAllNodes && !needToUpdateNodeIds.contains(nodeId)
                    && !needToAddNodeIds.contains(nodeId)) {
                continue;
            } else if (!decomposeAllNodes && needToAddNodeIds.contains(nodeId)) {
                ImplNode implNode = decomposeHelper.buildImplNode(implInfo, nodeId, nodeInstance,
                        nodeInfos.getOrDefault(nodeId, new HashMap<>()));
                implParts.getImplFulfillNodeList().add(implNode);
                nodeIdAndUniqueIdMap.put(nodeId, implNode.getNodeUniqueId());
            }
            // The unique id is read after any put above, so an added node carries its newly built
            // id; a node missing from the map gets null.
            ImplDecomposeParam decomposeParam = new ImplDecomposeParam(nodeInstance, nodeId,
                    nodeIdAndUniqueIdMap.get(nodeId));
            decomposeHelper.decomposeNodeInstance(implParts, implInfo, decomposeParam,
                    nodeInfos.getOrDefault(nodeId, new HashMap<>()));

        }
        return implParts;
    }

    private List<ImplNode> buildImplNodeList(ImplInfo implInfo, Map<String, NodeInstance> nodes)
            throws ServiceException {
        // The empty result is immutable, so callers must not add to it.
        if (MapUtils.isEmpty(nodes)) {
            LOGGER.warn("Nodes is empty, can not generate node list!");
            return Collections.emptyList();
        }
        // Node infos are fetched once; a node id without an entry is built with an empty map.
        Map<String, Map<String, Object>> nodeInfos = decomposeHelper.getFullNodeInfos(implInfo);
        List<ImplNode> implNodeList = Lists.newArrayList();
        for (Map.Entry<String, NodeInstance> entry : nodes.entrySet()) {
            String nodeId = entry.getKey();
            NodeInstance nodeInstance = entry.getValue();
            ImplNode implNode = decomposeHelper.buildImplNode(implInfo, nodeId, nodeInstance,
                    nodeInfos.getOrDefault(nodeId, new HashMap<>()));
            implNodeList.add(implNode);
        }
        return implNodeList;
    }

    /**
     * For each indexable node, level-1 index rows are added first, then an optional special-index
     * row, then the node's resource mappings.
     */
    private void buildFulfillImplIndex(ImplParts implParts, ImplInfo implInfo, Map<String, NodeInstance> nodes)
            throws ServiceException {
        List<NodeScheme> nodeInfos = parseNodeSchemes(implParts, nodes);
        Map<String, Map<String, Object>> fullNodeInfos = decomposeHelper.getFullNodeInfos(implInfo);
        for (NodeScheme nodeScheme : nodeInfos) {
            InstanceInfo instanceInfo = generateLevel1Index(implParts, implInfo, nodeScheme);
            generateLevel2Index(implParts, implInfo, nodeScheme, instanceInfo, fullNodeInfos);
            // 把模版资源的结构化信息添加到资源分解结构体中
            implParts.addImplFulfillNodeResourceMapping(instanceInfo.getResourceMappingList());
        }
    }

    /**
     * The designed path writes no special-index table rows; special-index values are merged into
     * the level-1 lists instead.
     */
    private void buildDesignedImplIndex(ImplParts implParts, ImplInfo implInfo, Map<String, NodeInstance> nodes)
            throws ServiceException {
        List<NodeScheme> nodeInfos = parseNodeSchemes(implParts, nodes);
        for (NodeScheme nodeScheme : nodeInfos) {
            InstanceInfo instanceInfo = generateLevel1Index(implParts, implInfo, nodeScheme);
            generateLevel2IndexJsonPath(implParts, instanceInfo);
        }
    }

    private List<NodeScheme> parseNodeSchemes(ImplParts implParts, Map<String, NodeInstance> nodes)
            throws ServiceException {
        // An empty or null map produces no schemes, so the callers' loops add nothing.
        if (MapUtils.isEmpty(nodes)) {
            LOGGER.warn("Nodes are empty, can not generate node index!");
            return Collections.emptyList();
        }
        List<NodeScheme> nodeSchemes = new ArrayList<>(nodes.size());
        // If two rows share a node id, the later unique id is kept; nodes with no row map to null.
        Map<String, String> nodeUniqueIdMap = implParts.getImplFulfillNodeList()
            .stream()
            .collect(Collectors.toMap(ImplNode::getNodeId, ImplNode::getNodeUniqueId, (o1, o2) -> o2));

        for (Map.Entry<String, NodeInstance> entry : nodes.entrySet()) {
            String nodeId = entry.getKey();
            NodeInstance node = entry.getValue();
            // A node is skipped when its instance is null, when its schema has no indexed JSON
            // path, or when its properties convert to null (Jackson returns null for null input).
            if (node == null) {
                continue;
            }
            ModelSchema modelSchema = decomposeHelper.getModelSchemaByNode(nodeId, node);
            if (decomposeHelper.hasNoneIndexJsonPath(modelSchema)) {
                continue;
            }
            ObjectNode properties = JsonUtil.getMapper()
                .convertValue(node.getProperties(), ObjectNode.class);
            if (Objects.isNull(properties)) {
                continue;
            }
            NodeScheme nodeScheme = new NodeScheme(nodeUniqueIdMap.get(nodeId), properties, nodeId, modelSchema);
            nodeSchemes.add(nodeScheme);
        }
        return nodeSchemes;
    }

    private InstanceInfo generateLevel1Index(ImplParts implParts, ImplInfo implInfo, NodeScheme nodeScheme)
            throws ServiceException {
        InstanceRootInfo instanceRootInfo = new InstanceRootInfo(implInfo.getId(), null, implInfo.getId(),
                implInfo.getRootServiceID());
        instanceRootInfo.setNodeId(nodeScheme.nodeId);
        instanceRootInfo.setNodeUniqueId(nodeScheme.nodeUniqueId);
        instanceRootInfo.setServiceDecompose(false);

        // The InstanceDecompose bean is looked up from the Spring context on every call, with the
        // required-params flag set to true.
        InstanceInfo instanceInfo = SpringContextUtil.getBean(InstanceDecompose.class)
            .decompose(nodeScheme.modelSchema, instanceRootInfo, nodeScheme.properties, true);
        addLevel1Indexes(implParts, instanceInfo.getServiceIndexIntList(), IsIndexed.INDEXINT);
        addLevel1Indexes(implParts, instanceInfo.getServiceIndexUuidList(), IsIndexed.INDEXUUID);
        addLevel1Indexes(implParts, instanceInfo.getServiceIndexStrList(), IsIndexed.INDEXSTR);
        return instanceInfo;
    }

    /**
     * A null or empty list is a no-op; otherwise the list is routed to the ImplParts collection
     * matching its index type.
     */
    private void addLevel1Indexes(ImplParts implParts, List<IndexMO> indexList, IsIndexed indexType) {
        if (CollectionUtils.isEmpty(indexList)) {
            return;
        }
        switch (indexType) {
            case INDEXINT:
                implParts.addImplFulfillNodeIndexInt(indexList);
                break;
            case INDEXUUID:
                implParts.addImplFulfillNodeIndexUuid(indexList);
                break;
            case INDEXSTR:
                implParts.addImplFulfillNodeIndexStr64(indexList);
                break;
            // Any other IsIndexed value is logged, and its entries are dropped.
            default:
                LOGGER.error("Not support index type:{}.", indexType);
                break;
        }
    }

    private void generateLevel2Index(ImplParts implParts, ImplInfo implInfo, NodeScheme nodeScheme,
            InstanceInfo instanceInfo, Map<String, Map<String, Object>> fullNodeInfos) {
        String specialIndexTable = nodeScheme.modelSchema.getSpecialIndexTable();
        SpecialIndexMO specialIndexMO = instanceInfo.getSpecialIndexMO();
        // A special-index row is added only when the schema names a table and the helper accepts
        // that name for this SpecialIndexMO; otherwise nothing is added.
        if (StringUtils.isNotEmpty(specialIndexTable)
                && decomposeHelper.checkSpecialIndexTableName(specialIndexTable, specialIndexMO)) {
            ImplSpecialIndexMO implSpecialIndexMO = decomposeHelper.buildImplSpecialIndexMO(implInfo, specialIndexMO,
                    nodeScheme.nodeId, nodeScheme.nodeUniqueId,
                    fullNodeInfos.getOrDefault(nodeScheme.nodeId, new HashMap<>()));
            implParts.addImplSpecialIndex(specialIndexTable, implSpecialIndexMO);
        }
    }

    private void generateLevel2IndexJsonPath(ImplParts implParts, InstanceInfo instanceInfo) {
        // The special-index object must be non-null here, since its lists are read without a
        // check.
        SpecialIndexMO specialIndexMO = instanceInfo.getSpecialIndexMO();
        addLevel1Indexes(implParts, specialIndexMO.getIndexIntList(), IsIndexed.INDEXINT);
        addLevel1Indexes(implParts, specialIndexMO.getIndexUuidList(), IsIndexed.INDEXUUID);
        addLevel1Indexes(implParts, specialIndexMO.getIndexStrList(), IsIndexed.INDEXSTR);
    }

    /**
     * Holds, for one indexable node, the inputs that both index builders need: its ids, its schema
     * and its properties as a JSON object.
     */
    private static class NodeScheme {
        private final String nodeUniqueId;

        private final ObjectNode properties;

        private final String nodeId;

        private final ModelSchema modelSchema;

        NodeScheme(String nodeUniqueId, ObjectNode properties, String nodeId, ModelSchema modelSchema) {
            this.nodeUniqueId = nodeUniqueId;
            this.properties = properties;
            this.nodeId = nodeId;
            this.modelSchema = modelSchema;
        }
    }
}
