/*
 * Resolves schema and node-type metadata for service nodes. Schema nodes that reference a package
 * and type are replaced by the definition the catalog loader returns. Node instances are mapped to
 * catalog node types, and from there to schema nodes. When no schema exists, a list item's key is
 * inferred from its fields. Load and lookup failures are logged and become null, and callers fall
 * back to the inline schema or to no result.
 */
package com.huawei.dsoe.dsoemanagementservice.handle.helper;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.converter.JsonObjectConverter;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.dsoe.util.PkgNameVer;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchemaHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(SchemaHelper.class);

    /**
     * Shared instance; the class has no instance fields, so callers can share it.
     */
    private static final SchemaHelper HELPER = new SchemaHelper();

    /**
     * Order matters: "id" is tried before "uuid" when inferring a list item key.
     */
    private static final List<String> DEFAULT_KEYS = Collections.unmodifiableList(Arrays.asList("id", "uuid"));

    public static SchemaHelper getInstance() {
        return HELPER;
    }

    public SchemaNode loadSubSchema(SchemaNode parentSchema, String subType) {
        if (parentSchema == null) {
            return null;
        }

        // List schemas resolve to their entry schema whatever subType is, so subType may be empty
        // here.
        if ("list".equals(parentSchema.getType())) {
            return loadSchemaNode(parentSchema.getEntrySchema());
        }

        if (StringUtils.isEmpty(subType)) {
            return null;
        }

        // A missing subType key gives loadSchemaNode(null), which returns null.
        return MapUtils.isNotEmpty(parentSchema.getProperties()) ?
            loadSchemaNode(parentSchema.getProperties().get(subType)) : null;
    }

    /**
     * 用类型引用的Schema节点载入内联(Inline)Schema节点
     */
    public SchemaNode loadSchemaNode(SchemaNode schema) {
        // Falls back to the given schema when nothing can be loaded, for example for an internal
        // type or an empty package name.
        SchemaNode sub = schema != null ? loadSchemaNode(schema.getPackageName(), schema.getType()) : null;
        return sub != null ? sub : schema;
    }

    /**
     * 用<type, version>引用的Schema节点载入内联(Inline)Schema节点
     */
    public SchemaNode loadSchemaNode(String packageName, String type) {
        // Internal types and incomplete references are never looked up in the catalog.
        if (StringUtils.isEmpty(packageName) || StringUtils.isEmpty(type) || SchemaNode.isInternalType(type)) {
            return null;
        }

        SchemaNode schemaNode = null;
        try {
            MetaModelLoader metaModelLoader = IESCatalogLoaderUnite.getInstance();
            schemaNode = metaModelLoader.loadDataType(packageName, type);
        } catch (MetaModelParseException e) {
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn("load schema {} failed", packageName + ':' + type);
            }
        }

        return schemaNode;
    }

    public NodeType getNodeType(NodeInstance node) {
        if (Objects.isNull(node) || StringUtils.isEmpty(node.getPackageName())) {
            return null;
        }
        // The node's package name is split into service type and version, which go to the catalog
        // lookup together with the node's own type.
        Pair<String, String> typeAndVer = PkgNameVer.separateTypeVersion(node.getPackageName());
        return getNodeType(typeAndVer.getKey(), typeAndVer.getValue(), node.getType());
    }

    public NodeType getNodeType(String serviceType, String serviceTypeVersion, String nodeType) {
        try {
            return CatalogServiceAdapter.getNodeType(serviceType, serviceTypeVersion, nodeType);
        } catch (ServiceException e) {
            LOGGER.warn("getNodeType failed, {}:{}:{}", serviceType, serviceTypeVersion, nodeType);
            return null;
        }
    }

    public SchemaNode getSchemaNode(NodeType nodeType) {
        return nodeType != null ? CatalogServiceAdapter.constructSchemaNode(nodeType) : null;
    }

    public SchemaNode getSchemaNode(NodeInstance node) throws ServiceException {
        return getSchemaNode(getNodeType(node));
    }

    /**
     * A present schema decides the key even if it lists none; inference from the first list
     * element happens only without a schema.
     */
    List<String> getSchemaKey(SchemaNode schemaNode, List<?> propList) {
        if (schemaNode != null) {
            return schemaNode.getKey();
        }

        if (CollectionUtils.isNotEmpty(propList)) {
            // 此处只返回一个推断出的主键。
            String inferItemKey = inferItemKey(propList.get(0));
            // For example, a first item {"uuid":"a"} gives ["uuid"]; {"name":"x"} or a non-map
            // item gives null.
            return StringUtils.isNotEmpty(inferItemKey) ? Collections.singletonList(inferItemKey) : null;
        }

        return null;
    }

    private String inferItemKey(Object data) {
        if (!isMap(data)) {
            return null;
        }

        Map<Object, Object> map = CastUtil.castMap(data);

        // 按顺序获取首个实际存在的主键
        return DEFAULT_KEYS.stream()
            .filter(defKey -> map.get(defKey) != null).findFirst().orElse(null);
    }

    public boolean isMap(Object object) {
        // Checks the runtime class, so any Map or List implementation qualifies, and null does
        // not.
        return object != null && Map.class.isAssignableFrom(object.getClass());
    }

    public boolean isList(Object object) {
        return object != null && List.class.isAssignableFrom(object.getClass());
    }

    public Object clone(Object data) {
        if (Objects.isNull(data)) {
            return null;
        }
        try {
            // The round trip through a JsonNode builds a separate copy of plain data; a conversion
            // failure is logged and returns null, the same as a null input.
            return JsonObjectConverter.jsonNodeToObject(JsonObjectConverter.objToJsonNode(data));
        } catch (ServiceException e) {
            LOGGER.error("Clone object occurs exception.", e);
        }
        return null;
    }
}
