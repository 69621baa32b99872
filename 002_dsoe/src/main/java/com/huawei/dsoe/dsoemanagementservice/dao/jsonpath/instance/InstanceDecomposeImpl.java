/*
 * Breaks a JSON instance tree into storable records by walking it against a model schema, and
 * collects them all in one InstanceInfo without any database work. The public decompose copies the
 * root identifiers into fields, optionally emits a vertex for the root, then recurses from path
 * "/". Each field's path is looked up in the schema: objects and object arrays recurse, compressed
 * paths become serialized vertices, and primitive values or primitive-array elements become index
 * or resource-mapping records. InstanceInfo is created once per bean and the identifiers are
 * fields, so a second call on the same instance adds to the earlier result.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexMOType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.InstanceInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IsIndexed;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.JsonPathInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelSchema;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ResourceMappingMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceVertex;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.SpecialIndexField;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ValueType;
import com.huawei.dsoe.dsoemanagementservice.dao.util.JsonNodeUtil;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes the container hand out a fresh bean per request, which matters because the
 * collected records and root identifiers live in instance fields.
 */
@Component
@Scope("prototype")
public class InstanceDecomposeImpl implements InstanceDecompose {
    private static final Logger LOGGER = LoggerFactory.getLogger(InstanceDecomposeImpl.class);

    /**
     * Serves both as the root path and as the terminator of every path segment, so a field b under
     * a gives "/a/b/".
     */
    private static final String SEPARATOR = "/";

    //json拆解后, 各个MO
    private final InstanceInfo instanceInfo = new InstanceInfo();

    //json对象序列换
    private final ObjectNodeSerializer objectNodeSerializer = new ObjectNodeSerializer();

    //模型topo MO
    private ModelSchema modelSchema;

    //整个树形结构json的根node的uuid, 存入DB
    private String rootId;

    //整个json树形结构根node的普通id, 来自对象store接口, 不存入DB
    private String rootServiceID;

    //模型实现id or ServiceID
    private String serviceOrImplId;

    //父ServiceID(服务拆解)
    private String parentServiceId;

    //NodeID: 业务模型拆解
    private String nodeId;

    //NodeUniqueID: 业务模型拆解
    private String nodeUniqueId;

    //判断是服务模型拆解还是业务模型拆解
    private boolean serviceDecompose;

    /**
     * 将JsonNode对象的数据, 按照模型uuid进行拆解
     * @param curModelSchema 待拆解模型
     * @param instanceRootInfo 实例根节点信息
     * @param jsonNode 待拆解的json对象
     * @param decomposeRootVertex 是否拆解Root vertex, 实例树型结构的根vertex一般是不用拆解的
     * @return 拆解后的各个MO集合存放在InstanceInfo对象中, 并不作DB操作
     * @throws ServiceException exception when decomposes
     */
    @Override
    public InstanceInfo decompose(ModelSchema curModelSchema, InstanceRootInfo instanceRootInfo, JsonNode jsonNode, boolean decomposeRootVertex) throws ServiceException {
        // A null schema is rejected before any field is set; instanceRootInfo is dereferenced
        // without a check, so it must be non-null.
        if (Objects.isNull(curModelSchema)) {
            LOGGER.error("null modelSchema.");
            throw new BadReqException(ExceptionErrorCode.MODEL_SCHEMA_NOT_EXISTS);
        }
        this.rootId = instanceRootInfo.getRootId();
        this.rootServiceID = instanceRootInfo.getRootServiceID();
        // Resource mappings record a parent service; when the caller gives an empty or null parent
        // id, rootId is used instead.
        this.parentServiceId = StringUtils.isNotEmpty(instanceRootInfo.getParentServiceId()) ? instanceRootInfo.getParentServiceId() : instanceRootInfo.getRootId();
        this.serviceOrImplId = instanceRootInfo.getImplID();
        this.nodeId = instanceRootInfo.getNodeId();
        this.nodeUniqueId = instanceRootInfo.getNodeUniqueId();
        this.modelSchema = curModelSchema;
        this.serviceDecompose = instanceRootInfo.isServiceDecompose();

        //实例树形结构的根vertex一般是不用拆解的
        if (decomposeRootVertex) {
            buildSaveVertexForRoot(jsonNode);
        }

        // Recursion starts at "/" for both the plain and the indexed path, with no compressed
        // ancestor.
        decompose(jsonNode, SEPARATOR, SEPARATOR, false);
        //将special index的listOrder字段存储在specialIndexMO中
        instanceInfo.getSpecialIndexMO().merge(instanceInfo.getListWithSortMO());
        return instanceInfo;
    }

    //拆解json对象的各个字段
    private void decompose(JsonNode parentNode, String parentJsonPath, String parentStdJsonPath, boolean isAncestorSerialized) throws ServiceException {
        // A null parent ends this branch; otherwise every field is handled in iteration order.
        if (JsonNodeUtil.isNodeNull(parentNode)) {
            return;
        }
        Iterator<Map.Entry<String, JsonNode>> iterator = parentNode.fields();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonNode> entry = iterator.next();
            String childAttrName = entry.getKey();
            JsonNode childNode = entry.getValue();

            DecomposeParam decomposeParam = new DecomposeParam()
                .setJsonNode(childNode)
                .setAttrName(childAttrName)
                .setParentJsonPath(parentJsonPath)
                .setParentStdJsonPath(parentStdJsonPath)
                .setAncestorSerialized(isAncestorSerialized);
            // Anything that is neither array nor object, including a JSON null, falls to the
            // primitive branch.
            if (childNode.isArray()) {
                //construct array vertex
                buildSaveVertexForArray(decomposeParam);
            } else if (childNode.isObject()) {
                //construct obj vertex
                buildSaveVertexForObj(decomposeParam);
            } else {
                //primitive value
                JsonPathInfo jsonPathInfo = buildJsonPathInfo(parentJsonPath, childAttrName);
                // Paths absent from the schema yield a null entry, for which both checks are
                // false, so such primitives produce no records; one value can yield both an index
                // and a resource mapping.
                if (JsonPathInfoUtil.isIndexed(jsonPathInfo)) {
                    //build index
                    buildSaveIndex(childNode, jsonPathInfo);
                }
                if (JsonPathInfoUtil.isResourceMapping(jsonPathInfo)) {
                    //build resource mapping
                    buildResourceMappingMO(jsonPathInfo, childNode);
                }
            }
        }
    }

    /**
     * The array kind is decided by isPrimitiveArray. Primitive arrays are stored whole as one
     * vertex when compressed and are indexed per element. Object arrays recurse into each element
     * under a path without an index: field list under "/" gives "/list/" for schema lookup and
     * "/list[0]/", "/list[1]/" for the indexed path.
     */
    private void buildSaveVertexForArray(DecomposeParam decompseParam) throws ServiceException {
        if (JsonNodeUtil.isNodeNull(decompseParam.getJsonNode())) {
            return;
        }
        //path = path + attr + "/"
        JsonPathInfo jsonPathInfo = buildJsonPathInfo(decompseParam.getParentJsonPath(), decompseParam.getAttrName());
        String jsonPath = decompseParam.getParentJsonPath() + decompseParam.getAttrName() + SEPARATOR;
        ArrayNode arrayNode = (ArrayNode) decompseParam.getJsonNode();
        if (isPrimitiveArray(arrayNode)) {
            //construct primitive array vertex 原生数组
            if (JsonPathInfoUtil.isNeedSerialized(jsonPathInfo)) {
                buildSaveVertexForPrimitiveArray(arrayNode, jsonPathInfo);
            }
            boolean isIndexed = JsonPathInfoUtil.isIndexed(jsonPathInfo);
            boolean isResourceMapping = JsonPathInfoUtil.isResourceMapping(jsonPathInfo);
            // Every element is checked against the array's own schema entry, so all elements of
            // "/tags/" share one path id.
            for (int i = 0, iLen = decompseParam.getJsonNode().size(); i < iLen; i++) {
                JsonNode arrayEle = decompseParam.getJsonNode().get(i);
                if (isIndexed) {
                    //build index
                    buildSaveIndex(arrayEle, jsonPathInfo);
                }
                if (isResourceMapping) {
                    //build resource mapping
                    buildResourceMappingMO(jsonPathInfo, arrayEle);
                }
            }
        } else {
            //construct array vertex 对象数组
            int index = 0;
            // index counts only non-null elements: for [obj, null, obj] the two objects get [0]
            // and [1], since the null is skipped before the increment.
            Iterator<JsonNode> arrayIterator = arrayNode.elements();
            JsonNode eleNode;
            while (arrayIterator.hasNext()) {
                eleNode = arrayIterator.next();
                if (JsonNodeUtil.isNodeNull(eleNode)) {
                    continue;
                }
                String stdJsonPath = decompseParam.getParentStdJsonPath() + decompseParam.getAttrName() + '[' + index + ']' + SEPARATOR;
                if (JsonPathInfoUtil.isNeedSerialized(jsonPathInfo)) {
                    // When compressed, each element becomes its own vertex with the array's path
                    // id; the element is cast to ObjectNode, so it must be an object.
                    buildSaveVertexForArray(eleNode, jsonPathInfo);
                }

                // Recursion continues even below compressed paths; the flag passed down is true
                // once this path or any ancestor is compressed.
                decompose(eleNode, jsonPath, stdJsonPath, isSerialized(decompseParam.isAncestorSerialized(), jsonPathInfo));
                index++;
            }
        }
    }

    private void buildSaveVertexForArray(JsonNode jsonNode, JsonPathInfo jsonPathInfo) throws ServiceException {
        buildSaveVertex(jsonNode, jsonPathInfo);
    }

    private boolean isSerialized(boolean isAncestorSerialized, JsonPathInfo jsonPathInfo) {
        // A null entry keeps the ancestor's value, e.g. ancestor false plus unknown path gives
        // false.
        return isAncestorSerialized || (Objects.nonNull(jsonPathInfo) && jsonPathInfo.isCompressed());
    }

    /**
     * Objects recurse whether or not the schema knows their path, so known fields nested under an
     * unknown object are still found.
     */
    private void buildSaveVertexForObj(DecomposeParam decompseParam) throws ServiceException {
        String jsonPath = decompseParam.getParentJsonPath() + decompseParam.getAttrName() + SEPARATOR;
        JsonPathInfo jsonPathInfo = buildJsonPathInfo(decompseParam.getParentJsonPath(), decompseParam.getAttrName());
        String stdJsonPath = decompseParam.getParentStdJsonPath() + decompseParam.getAttrName() + SEPARATOR;
        if (JsonPathInfoUtil.isNeedSerialized(jsonPathInfo)) {
            buildSaveVertex(decompseParam.getJsonNode(), jsonPathInfo);
        }
        decompose(decompseParam.getJsonNode(), jsonPath, stdJsonPath, isSerialized(decompseParam.isAncestorSerialized(), jsonPathInfo));
    }

    /**
     * The lookup key is always the path without array indexes, ending in the separator.
     */
    private JsonPathInfo buildJsonPathInfo(String parentJsonPath, String attrName) {
        String jsonPath = parentJsonPath + attrName + SEPARATOR;
        return modelSchema.getByJsonPath(jsonPath);
    }

    /**
     * Judges by the first element only: [1, {}] counts as primitive, [{}, 1] as an object array,
     * and an empty array as primitive, so it produces at most a vertex and no per-element records.
     */
    private boolean isPrimitiveArray(ArrayNode arrayNode) {
        Iterator<JsonNode> arrayNodeIterator = arrayNode.elements();
        if (arrayNodeIterator.hasNext()) {
            JsonNode arrayEleNode = arrayNodeIterator.next();
            return BooleanUtils.isFalse(arrayEleNode.isObject());
        }
        return true;
    }

    /**
     * Uses the schema entry for "/", which must exist, and the root node must be an object for the
     * cast; the value type is always OBJ.
     */
    private void buildSaveVertexForRoot(JsonNode jsonNode) throws ServiceException {
        JsonPathInfo jsonPathInfo = modelSchema.getByJsonPath(SEPARATOR);
        ServiceVertex serviceVertex = new ServiceVertex();
        serviceVertex.setRootId(rootId);
        serviceVertex.setImplId(serviceOrImplId);
        serviceVertex.setJsonPathId(jsonPathInfo.getJsonPathId());
        serviceVertex.setValueType(ValueType.OBJ.getName());
        String properties = objectNodeSerializer.serialize((ObjectNode) jsonNode, SEPARATOR, modelSchema);
        serviceVertex.setProperties(null != properties ? properties.getBytes(StandardCharsets.UTF_8) : null);
        instanceInfo.addServiceVertex(serviceVertex);
    }

    /**
     * Vertex for a compressed object or object-array element, serialized with the entry's own path
     * and stored as UTF-8 bytes, or null when the serializer returns null.
     */
    private void buildSaveVertex(JsonNode jsonNode, JsonPathInfo jsonPathInfo) throws ServiceException {
        ServiceVertex serviceVertex = buildBasicVertex(jsonPathInfo);
        serviceVertex.setValueType(ValueType.OBJ.getName());
        String properties = objectNodeSerializer.serialize((ObjectNode) jsonNode, jsonPathInfo.getJsonPath(), modelSchema);
        serviceVertex.setProperties(null != properties ? properties.getBytes(StandardCharsets.UTF_8) : null);
        instanceInfo.addServiceVertex(serviceVertex);
    }

    private void buildSaveVertexForPrimitiveArray(JsonNode value, JsonPathInfo jsonPathInfo) throws ServiceException {
        ServiceVertex serviceVertex = buildBasicVertex(jsonPathInfo);
        serviceVertex.setValueType(ValueType.PRIMITIVEARRAY.getName());
        // The whole array, not its separate elements, becomes the vertex bytes.
        serviceVertex.setProperties(JsonUtil.jsonNodeToByte(value));
        instanceInfo.addServiceVertex(serviceVertex);
    }

    private ServiceVertex buildBasicVertex(JsonPathInfo jsonPathInfo) {
        ServiceVertex serviceVertex = new ServiceVertex();
        serviceVertex.setRootId(rootId);
        serviceVertex.setImplId(serviceOrImplId);
        serviceVertex.setJsonPathId(jsonPathInfo.getJsonPathId());
        // Properties start empty; each caller fills them in after choosing the value type.
        serviceVertex.setProperties(null);
        return serviceVertex;
    }

    /**
     * Unknown index kinds are dropped after logging. A named special index field adds a level-2
     * record with the value plus a matching level-1 record to the special-index set.
     * Independently, unless specialIndexActive is set, a level-1 record goes to the normal index
     * set, so a field with a special name but an inactive flag gets both.
     */
    private void buildSaveIndex(JsonNode jsonNode, JsonPathInfo jsonPathInfo) throws ServiceException {
        if (JsonPathInfoUtil.isIndexTypeInvalid(jsonPathInfo)) {
            return;
        }

        SpecialIndexField level2Index = newLevel2IndexMOIfExist(jsonPathInfo);
        if (level2Index != null) {
            Object jsonValue = getJsonValue(jsonNode, jsonPathInfo);
            instanceInfo.addSpecialIndex(level2Index, jsonValue, jsonPathInfo.listWithSortActive());

            /*添加level2类型对应的一级索引*/
            IndexMO level1Index = newLevel1IndexMO(jsonNode, jsonPathInfo);
            instanceInfo.addSpecialIndexJsonPath(level1Index, jsonPathInfo.getJudgeIsIndexed());
        }

        if (!jsonPathInfo.specialIndexActive()) {
            IndexMO level1Index = newLevel1IndexMO(jsonNode, jsonPathInfo);
            instanceInfo.addNormalIndex(level1Index, jsonPathInfo.getJudgeIsIndexed());
        }
    }

    private IndexMO newLevel1IndexMO(JsonNode jsonNode, JsonPathInfo jsonPathInfo) {
        // Service decomposition yields SERVICE records, otherwise NODE; all identifiers come from
        // the fields set in decompose.
        IndexMOType indexMOType = this.serviceDecompose ? IndexMOType.SERVICE : IndexMOType.NODE;
        IndexMO level1Index = new IndexMO(indexMOType);
        level1Index.setRootId(rootId);
        level1Index.setRootServiceID(rootServiceID);
        level1Index.setNodeId(nodeId);
        level1Index.setNodeUniqueId(nodeUniqueId);
        level1Index.setJsonPathId(jsonPathInfo.getJsonPathId());

        //设置索引值, 这里是对应jsonNode的value;
        level1Index.setValue(getJsonValue(jsonNode, jsonPathInfo));
        return level1Index;
    }

    private SpecialIndexField newLevel2IndexMOIfExist(JsonPathInfo jsonPathInfo) throws ServiceException {
        if (StringUtils.isEmpty(jsonPathInfo.getSpecialIndexFieldName())) {
            return null;
        }
        SpecialIndexField indexField = new SpecialIndexField();
        indexField.setTableName(jsonPathInfo.getSpecialIndexTable());
        indexField.setFieldName(jsonPathInfo.getSpecialIndexFieldName());
        // The raw index code from the schema entry is mapped to its enum constant.
        indexField.setIndexType(IsIndexed.fromValue(jsonPathInfo.getJudgeIsIndexed()));
        indexField.setStatisticsField(jsonPathInfo.isStatisticsField());
        return indexField;
    }

    private Object getJsonValue(JsonNode jsonNode, JsonPathInfo jsonPathInfo) {
        if (JsonNodeUtil.isNodeNull(jsonNode)) {
            return null;
        }
        // INDEXINT values go through Jackson asInt, so text "12" gives 12 and non-numeric text
        // gives 0; every other kind stores the text form, e.g. number 5 becomes "5".
        boolean isIndexInt = IsIndexed.INDEXINT.getValue() == jsonPathInfo.getJudgeIsIndexed();
        return isIndexInt ? jsonNode.asInt() : jsonNode.asText();
    }

    private void buildResourceMappingMO(JsonPathInfo jsonPathInfo, JsonNode jsonNode) {
        ResourceMappingMO invResMO = new ResourceMappingMO();
        invResMO.setRootId(rootId);
        invResMO.setRootServiceID(rootServiceID);
        invResMO.setParentServiceId(parentServiceId);
        // The resource id is the value's text form, so number 7 becomes "7" and a JSON null
        // becomes "null".
        invResMO.setResourceId(jsonNode.asText());
        invResMO.setControlled(jsonPathInfo.isControlled());
        invResMO.setResourceType(jsonPathInfo.getResourceType());
        instanceInfo.addResourceMapping(invResMO);
    }

    /**
     * Carries one field through the recursion; each setter returns this so decompose can fill it
     * in a single chain.
     */
    private static class DecomposeParam {
        private JsonNode jsonNode;
        private String attrName;

        //拆解后的vertxt对应的jsonPath不带下标
        private String parentJsonPath;

        //拆解后的vertxt对应的jsonPath带下标, 例如/servicePackage[0]/..
        private String parentStdJsonPath;
        /**
         * True when this field sits under a compressed path; updated for children through
         * isSerialized.
         */
        private boolean ancestorSerialized;

        public DecomposeParam setJsonNode(JsonNode jsonNode) {
            this.jsonNode = jsonNode;
            return this;
        }

        public DecomposeParam setAttrName(String attrName) {
            this.attrName = attrName;
            return this;
        }

        public DecomposeParam setParentJsonPath(String parentJsonPath) {
            this.parentJsonPath = parentJsonPath;
            return this;
        }

        public DecomposeParam setParentStdJsonPath(String parentStdJsonPath) {
            this.parentStdJsonPath = parentStdJsonPath;
            return this;
        }

        public DecomposeParam setAncestorSerialized(boolean ancestorSerialized) {
            this.ancestorSerialized = ancestorSerialized;
            return this;
        }

        public JsonNode getJsonNode() {
            return jsonNode;
        }

        public String getAttrName() {
            return attrName;
        }

        public String getParentJsonPath() {
            return parentJsonPath;
        }

        public String getParentStdJsonPath() {
            return parentStdJsonPath;
        }

        public boolean isAncestorSerialized() {
            return ancestorSerialized;
        }
    }
}
