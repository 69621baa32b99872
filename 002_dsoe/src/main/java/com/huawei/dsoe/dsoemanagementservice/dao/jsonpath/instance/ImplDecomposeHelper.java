/*
 * Spring component with the steps that turn an ImplInfo into storable parts: a basic record,
 * per-node rows holding node JSON, index rows taken from node properties, and special index rows.
 * decomposeNodeInstance looks up the node's model schema through modelSchemaMgr and skips schemas
 * that index nothing. It then decomposes the properties through the InstanceDecompose bean, stamps
 * node ids on the L1 index lists and adds them, plus a checked special index, to the ImplParts.
 * Stored node JSON keeps only the bare package name. The versions are collected separately by
 * decomposePackageVersion.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.parser.NodeParser;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypePart;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.model.ModelSchemaMgr;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplBasic;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplNode;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplParts;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplSpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.InstanceInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.JsonPathInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelSchema;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.SpecialIndexField;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.SpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.util.JsonNodeUtil;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.util.PkgNameVer;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class ImplDecomposeHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ImplDecomposeHelper.class);

    /**
     * Attribute name of the whole-document path; a schema whose only path has this name has no
     * indexed fields.
     */
    private static final String ROOT_JSON_PATH_ATTR_NAME = "/";

    @Resource
    @Lazy
    private ModelSchemaMgr modelSchemaMgr;

    /**
     * description 获取packageName和对应的版本
     *
     * @param packageVersionMap 输入,包名 ->包版本
     * @param nodeInstanceMap 节点实例列表
     */
    public void decomposePackageVersion(Map<String, String> packageVersionMap,
                    Map<String, NodeInstance> nodeInstanceMap) {
        // Null or empty input leaves packageVersionMap untouched.
        if (MapUtils.isEmpty(nodeInstanceMap)) {
            return;
        }

        // Example: a node package "pkgA@2" adds pkgA -> 2. Nodes of the same package overwrite one
        // another, so the last one seen gives the version.
        nodeInstanceMap.entrySet().stream().forEach((curEntry) -> {
            String packageName  = curEntry.getValue().getPackageName();
            Map<ServiceTypePart, String> typePart = ServiceTypeParser.parsePackageName(packageName);
            String serviceType = typePart.get(ServiceTypePart.SERVICE_TYPE);
            String serviceTypeVersion = typePart.get(ServiceTypePart.SERVICE_TYPE_VERSION);
            // packageName 格式为packageName@version
            packageVersionMap.put(serviceType, serviceTypeVersion);
        });
    }

    /**
     * description 对单个NodeInstance进行inode至索引对象的转换
     *
     * @param implParts 目标
     * @param implInfo 来源
     * @param decomposeParam 附加参数
     * @param nodeOpInfo nodeInstance的附加属性
     * @throws ServiceException 异常情况下抛出异常
     */
    public void decomposeNodeInstance(ImplParts implParts, ImplInfo implInfo, ImplDecomposeParam decomposeParam,
                                      Map<String, Object> nodeOpInfo) throws ServiceException {
        // Both values come from decomposeParam; the unique id used for the index rows is read from
        // it later as well.
        String nodeId = decomposeParam.getNodeId();
        NodeInstance nodeInstance = decomposeParam.getNodeInstance();

        /**
         * 根据nodeId获取PackageName，该值为一个packageName@版本信息，把其切分后得到版本信息和PackageName键值对
         */
        ModelSchema modelSchema = getModelSchemaByNode(nodeId, nodeInstance);

        // 如果该模型Schema中只包含无索引的JSONPATH则不需要操作，return
        if (hasNoneIndexJsonPath(modelSchema)) {
            return;
        }

        // Properties are turned into a JSON object for decomposition; a node without properties
        // yields null, and nothing is indexed.
        ObjectNode properties = JsonUtil.getMapper().convertValue(nodeInstance.getProperties(), ObjectNode.class);
        if (Objects.isNull(properties)) {
            return;
        }

        // The impl id fills both the first and third slots; the root service id comes from the
        // impl.
        InstanceRootInfo instanceRootInfo = new InstanceRootInfo(implInfo.getId(),
                        null, implInfo.getId(), implInfo.getRootServiceID());
        // The InstanceDecompose bean is fetched from the Spring context on each call, not
        // injected.
        InstanceInfo instanceInfo = SpringContextUtil.getBean(InstanceDecompose.class)
                        .decompose(modelSchema, instanceRootInfo, properties, false);

        // 为L1索引填充nodeId和nodeUniqueId，并加入implParts
        fillL1Indexes(implParts, instanceInfo, decomposeParam);

        // get special index
        String specialIndexTable = modelSchema.getSpecialIndexTable();
        // A special index is kept only when the schema names a table and every field of the
        // decomposed index belongs to that table; otherwise it is dropped, and a failed check is
        // logged.
        SpecialIndexMO specialIndexMO = instanceInfo.getSpecialIndexMO();
        if (StringUtils.isNotEmpty(specialIndexTable)
                        && checkSpecialIndexTableName(specialIndexTable, specialIndexMO)) {
            // if table name in modelSchema is empty, do not directly check table name equality
            ImplSpecialIndexMO implSpecialIndexMO = buildImplSpecialIndexMO(implInfo, specialIndexMO,
                            nodeId, decomposeParam.getNodeUniqueId(), nodeOpInfo);
            // Stored under the schema's table name, so rows from several nodes gather per table.
            implParts.addImplSpecialIndex(specialIndexTable, implSpecialIndexMO);
        }
    }

    /**
     * description packageName@version 和nodeType 得到模型Schema信息
     *
     */
    public ModelSchema getModelSchemaByNode(String nodeId, NodeInstance nodeInstance) throws ServiceException {
        // The package name is validated before it is split into type and version. The schema is
        // then looked up by type, version and node type.
        String packageName = NodeParser.getPackageName(nodeId, nodeInstance);
        ServiceTypeParser.checkValid(packageName);
        Pair<String, String> typeAndVer = PkgNameVer.separateTypeVersion(packageName);
        String nodeType = NodeParser.getNodeType(nodeId, nodeInstance);
        return modelSchemaMgr.getModelSchemaOnSaveImpl(typeAndVer.getKey(), typeAndVer.getValue(), nodeType);
    }

    /**
     * The drafting implementation is stored whole, but the fulfillment is replaced by a copy
     * without its nodes map, since fulfillment nodes are stored as separate ImplNode rows.
     */
    public ImplBasic buildBasic(ImplInfo implInfo) {
        ImplBasic basic = new ImplBasic();
        basic.setId(implInfo.getId());
        basic.setServiceID(implInfo.getServiceID());
        basic.setRootServiceID(implInfo.getRootServiceID());
        basic.setDraftingImpl(implInfo.getDraftingImpl());
        basic.setFulfillmentImpl(copySpecialHandleNodes(implInfo.getFulfillmentImpl()));
        basic.setWorkPlan(implInfo.getWorkPlan());

        return basic;
    }

    /**
     * description 转换为Node结点对象实体
     *
     * @param implInfo Impl实例信息
     * @param nodeId 结点对象
     * @param nodeInstance nodeInfo的用户输入信息
     * @param nodeOpInfo node的附加信息
     * @return 节点对象属性以PO信息存储
     */
    public ImplNode buildImplNode(ImplInfo implInfo, String nodeId, NodeInstance nodeInstance,
                    Map<String, Object> nodeOpInfo) throws ServiceException {
        // Each call makes a new unique id, so building the same node twice gives two different
        // unique ids.
        ImplNode implNode = new ImplNode();
        implNode.setImplId(implInfo.getId());
        implNode.setServiceId(implInfo.getServiceID());
        implNode.setRootServiceID(implInfo.getRootServiceID());
        implNode.setNodeId(nodeId);
        implNode.setNodeUniqueId(UUIDUtils.createUuid());
        // nodeOpInfo must not be null; a missing or unparsable update time becomes 0.
        implNode.setUpdateTime(extractUpdateTime(nodeOpInfo));
        // A null instance gives a row with no type and no node JSON, which ImplCompose reads back
        // as a null node.
        if (nodeInstance != null) {
            if (nodeInstance.getType() != null) {
                //nodeInstance类型自定义的一个值。
                implNode.setNodeType(nodeInstance.getType());
            }
            implNode.setNodeInfo(convertNodeInstanceToNodeInfo(nodeInstance));
        }
        return implNode;
    }

    /**
     * Builds reduced rows with only the impl id, node id and node JSON; ids not found among the
     * fulfillment nodes are skipped, so the list can be shorter than nodeIdList.
     */
    public List<ImplNode> buildUpdateImplNode(ImplInfo implInfo, List<String> nodeIdList) throws ServiceException {
        List<ImplNode> implNodeList = Lists.newArrayListWithCapacity(nodeIdList.size());

        Map<String, NodeInstance> nodeInstanceMap = getFulfillNodes(implInfo);
        for (String nodeId : nodeIdList) {
            NodeInstance nodeInstance = nodeInstanceMap.get(nodeId);
            if (null == nodeInstance) {
                continue;
            }

            ImplNode implNode = new ImplNode();
            implNode.setImplId(implInfo.getId());
            implNode.setNodeId(nodeId);
            implNode.setNodeInfo(convertNodeInstanceToNodeInfo(nodeInstance));
            implNodeList.add(implNode);
        }

        return implNodeList;
    }

    /**
     * description 当NodeInfo为空，则直接存屏蔽None,否则转换为JsonNode并且按照规则----packageName只保留PackageName字段内容
     */
    private byte[] convertNodeInstanceToNodeInfo(NodeInstance nodeInstance) throws ServiceException {
        // The mapper that keeps nulls writes null fields too. When the tree is not null,
        // packageName must be present, and it is cut to the bare type, for example "pkgA@2" to
        // "pkgA".
        JsonNode nodeProp = JsonUtil.getMapperWithNull().convertValue(nodeInstance, JsonNode.class);
        if (!JsonNodeUtil.isNodeNull(nodeProp)) {
            String packageName = nodeProp.get("packageName").textValue();
            Map<ServiceTypePart, String> serviceTypePartMap = ServiceTypeParser.parsePackageName(packageName);

            ((ObjectNode) nodeProp).put("packageName", serviceTypePartMap.get(ServiceTypePart.SERVICE_TYPE));
        }

        return JsonUtil.jsonNodeToByte(nodeProp);
    }

    /**
     * description nodeOpInfo中提取updateTime
     *
     */
    private Long extractUpdateTime(Map<String, Object> nodesInfo) {
        try {
            // A missing key defaults to 0L, whose string "0" is then parsed; any conversion error
            // is logged and also gives 0.
            return TimeConverterUtil.timeStrToLong(nodesInfo.getOrDefault("updateTime", 0L)
                            .toString(), "updateTime");
        } catch (ServiceException serviceException) {
            LOGGER.warn("updateTime transfer error, default return 0L");
            return 0L;
        }
    }

    public ImplSpecialIndexMO buildImplSpecialIndexMO(ImplInfo implInfo, SpecialIndexMO specialIndexMO,
                                                      String nodeId, String nodeUniqueId,
                                                      Map<String, Object> nodeOpInfo) {
        // Built from the decomposed special index, then stamped with the impl and node identity
        // and the update time, like the L1 index rows.
        ImplSpecialIndexMO implSpecialIndexMO = new ImplSpecialIndexMO(specialIndexMO);
        implSpecialIndexMO.setNodeUniqueId(nodeUniqueId);
        implSpecialIndexMO.setRootId(implInfo.getId());
        implSpecialIndexMO.setServiceId(implInfo.getServiceID());
        implSpecialIndexMO.setRootServiceID(implInfo.getRootServiceID());
        implSpecialIndexMO.setNodeId(nodeId);
        implSpecialIndexMO.setUpdateTime(extractUpdateTime(nodeOpInfo));
        return implSpecialIndexMO;
    }

    /**
     * description 构建填充后节点的Key关系
     *
     * @param implInfo Impl信息
     * @return 节点键值关系，NodeId为key,NodeUniqueId为value
     */
    public Map<String, String> buildFulfillNodeRelation(ImplInfo implInfo) {
        // Returns the fulfillment's keyIds map itself when present; otherwise an immutable empty
        // map, so callers must not add to the result.
        ServiceImplExt impl = implInfo.getFulfillmentImpl();

        if (Objects.isNull(impl)) {
            LOGGER.warn("Fulfill impl is empty, can not generate node relation!");
            return Collections.emptyMap();
        }

        Map<String, String> nodes = impl.getKeyIds();

        if (Objects.isNull(nodes)) {
            LOGGER.warn("Fulfill impl nodes is empty, can not generate node relation!");
            return Collections.emptyMap();
        }

        return nodes;
    }

    /**
     * 检查特殊索引的所有字段是否都属于给定的表
     */
    public boolean checkSpecialIndexTableName(String tableName, SpecialIndexMO mo) {
        // An empty field list passes; the first field with another table name fails the check.
        for (SpecialIndexField field : mo.getFieldList()) {
            if (!tableName.equals(field.getTableName())) {
                LOGGER.error("checkSpecialIndexTableName fail, "
                                + "tableName {}, field.tableName {}, field.fieldName {}", tableName,
                                field.getTableName(), field.getTableName());
                return false;
            }
        }
        return true;
    }

    /**
     * Null schema, no paths, or only the root path all mean there is nothing to index. For
     * example, a single path "/" gives true, a single "/a" gives false, and any two paths give
     * false.
     */
    public boolean hasNoneIndexJsonPath(ModelSchema modelSchema) {
        if (Objects.isNull(modelSchema)) {
            return true;
        }

        Collection<JsonPathInfo> jsonPathInfoList = modelSchema.getJsonPathInfoList();
        if (CollectionUtils.isEmpty(jsonPathInfoList)) {
            return true;
        }

        // 如果该模型Schema中只包含无索引的JSONPATH则不需要操作，return
        if (1 == jsonPathInfoList.size()) {
            JsonPathInfo jsonPathInfo = jsonPathInfoList.iterator().next();
            return ROOT_JSON_PATH_ATTR_NAME.equals(jsonPathInfo.getAttrName());
        }

        return false;
    }

    /**
     * Unlike the two node getters below, this one falls back to a new mutable HashMap, not an
     * immutable empty map.
     */
    public Map<String, Map<String, Object>> getFullNodeInfos(ImplInfo implInfo) {
        return Optional.ofNullable(implInfo)
                        .map(ImplInfo::getFulfillmentImpl)
                        .map(ServiceImplExt::getNodeInfos)
                        .filter(MapUtils::isNotEmpty)
                        .orElse(new HashMap<>());
    }

    public Map<String, NodeInstance> getDraftingNodes(ImplInfo implInfo) {
        return Optional.ofNullable(implInfo)
                        .map(ImplInfo::getDraftingImpl)
                        .map(ServiceImplementation::getNodes)
                        .filter(MapUtils::isNotEmpty)
                        .orElse(Collections.emptyMap());
    }

    public Map<String, NodeInstance> getFulfillNodes(ImplInfo implInfo) {
        return Optional.ofNullable(implInfo)
                        .map(ImplInfo::getFulfillmentImpl)
                        .map(ServiceImplementation::getNodes)
                        .filter(MapUtils::isNotEmpty)
                        .orElse(Collections.emptyMap());
    }

    /*************************************************************    private    *******************************************/

    private void fillNodeAndNodeUniqueId(List<IndexMO> indexMOList, String nodeId, String nodeUniqueId) {
        // Overwrites any node ids already set on the index objects.
        indexMOList.stream().forEach(curIndexMO -> {
            curIndexMO.setNodeUniqueId(nodeUniqueId);// 填充uniqueId
            curIndexMO.setNodeId(nodeId);// 填充nodeId
        });
    }

    /**
     * Copies only the key ids, persist mode, node infos, update flag, root node and relations, as
     * the getters return them; nodes are left out on purpose.
     */
    private ServiceImplExt copySpecialHandleNodes(ServiceImplExt node) {
        if (node == null) {
            LOGGER.warn("null node.");
            return null;
        }

        ServiceImplExt cp = new ServiceImplExt();

        cp.setKeyIds(node.getKeyIds());//map<nodeId,uniqueId>

        cp.setPersistMode(node.getPersistMode());

        cp.setNodeInfos(node.getNodeInfos());//nodeInfo

        cp.setUpdateFlag(node.getUpdateFlag());

        cp.setRootNode(node.getRootNode());

        cp.setRelations(node.getRelations());

        return cp;
    }

    /**
     * The int, string and uuid index lists are each stamped with the node's ids and then added to
     * the ImplParts.
     */
    private void fillL1Indexes(ImplParts implParts, InstanceInfo instanceInfo, ImplDecomposeParam decomposeParam) {
        String nodeUniqueId = decomposeParam.getNodeUniqueId();
        String nodeId = decomposeParam.getNodeId();
        fillNodeAndNodeUniqueId(instanceInfo.getServiceIndexIntList(), nodeId, nodeUniqueId);
        fillNodeAndNodeUniqueId(instanceInfo.getServiceIndexStrList(), nodeId, nodeUniqueId);
        fillNodeAndNodeUniqueId(instanceInfo.getServiceIndexUuidList(), nodeId, nodeUniqueId);

        implParts.addImplFulfillNodeIndexInt(instanceInfo.getServiceIndexIntList());
        implParts.addImplFulfillNodeIndexStr64(instanceInfo.getServiceIndexStrList());
        implParts.addImplFulfillNodeIndexUuid(instanceInfo.getServiceIndexUuidList());
    }
}
