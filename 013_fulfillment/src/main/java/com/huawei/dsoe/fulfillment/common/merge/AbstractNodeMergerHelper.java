/*
 * Shared schema-lookup and value-conversion steps for merging nested map and list data under a
 * metamodel schema, with the logger supplied by the subclass through getLogger. Schemas come from
 * the draft template loader: a node type yields a schema node, and child schemas are found by
 * property name or, for lists, by the entry schema. A child schema is then resolved to a loaded
 * data type when its type is not internal. Scalar values are coerced to the schema's internal
 * type, and the keyed-list helpers create missing destination containers and drop destination
 * entries that a forced merge no longer finds in the source. Load failures are logged and become
 * null results rather than exceptions.
 */
package com.huawei.dsoe.fulfillment.common.merge;

import com.google.common.collect.Sets;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.template.DraftTemplateLoader;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * Node merge helper
 */
abstract class AbstractNodeMergerHelper {
    /**
     * Returns null when the loader throws, so callers treat a failed load of a package or type the
     * same as a missing schema.
     */
    public NodeType getNodeType(String packageName, String nodeType) {
        try {
            return DraftTemplateLoader.getNodeType(packageName, nodeType);
        } catch (ServiceException e) {
            getLogger().error("load nodeType failed", e);
            return null;
        }
    }

    public SchemaNode getSchemaNode(String packageName, String type, boolean isProps) {

        if (StringUtils.isEmpty(packageName) || StringUtils.isEmpty(type)) {
            return null;
        }
        NodeType nodeType = getNodeType(packageName, type);
        // A null node type yields a null schema; isProps is passed to the loader unchanged.
        return nodeType != null ? DraftTemplateLoader.constructSchemaNode(nodeType, isProps) : null;
    }

    boolean isMap(Object object) {
        return object != null && Map.class.isAssignableFrom(object.getClass());
    }

    /**
     * A key counts as undefined only when the schema has a property map that lacks it; a null
     * schema or a null property map lets every key through.
     */
    boolean isUndefined(SchemaNode schema, String key) {
        return Optional.ofNullable(schema)
            .map(SchemaNode::getProperties)
            .map(props -> !props.containsKey(key))
            .orElse(false);
    }

    boolean isJsonType(SchemaNode schema, String key) {
        return Optional.ofNullable(schema)
            .map(SchemaNode::getProperties)
            .map(props -> props.get(key))
            .map(sc -> "json".equalsIgnoreCase(sc.getType()))
            .orElse(false);
    }

    /**
     * attr is used only in log messages. For example, with type boolean the string "true" becomes
     * Boolean.TRUE, and with type integer "42" is parsed as JSON into a Number, while "abc" yields
     * null, which callers take as leaving the destination unchanged; non-internal types and other
     * internal types pass through as they are.
     */
    Object convertSimpleValue(Object attr, SchemaNode subSchema, Object rawData) {
        if (rawData == null || subSchema == null) {
            return rawData;
        }
        String type = subSchema.getType();
        if (!SchemaNode.isInternalType(type)) {
            return rawData;
        }
        if ("string".equalsIgnoreCase(type)) {
            return String.valueOf(rawData);
        }
        if ("boolean".equalsIgnoreCase(type)) {
            return Boolean.parseBoolean(String.valueOf(rawData));
        }
        if ("integer".equalsIgnoreCase(type) || "float".equalsIgnoreCase(type)) {
            return convertNumber(attr, type, rawData);
        }
        return rawData;
    }

    private Number convertNumber(Object attr, String type, Object rawData) {
        if (rawData == null) {
            return null;
        }
        try {
            Object obj = JsonUtil.objFromString(String.valueOf(rawData));
            if (obj != null && Number.class.isAssignableFrom(obj.getClass())) {
                return (Number) obj;
            }
        } catch (IOException e) {
            getLogger().warn("<<NodeMerge>> convert value {} to {} failed", attr, type);
        }
        getLogger().warn("<<NodeMerge>> convert value {} to {} return empty", attr, type);
        return null;
    }

    SchemaNode getChildSchemaNode(SchemaNode schema, String key) {
        if (schema == null || StringUtils.isEmpty(key)) {
            return null;
        }
        // With a property map the child is looked up by key; without one the schema is treated as
        // a list and its entry schema is used whatever the key.
        SchemaNode child =
            schema.getProperties() != null
                ? schema.getProperties().get(key)
                : schema.getEntrySchema();
        return loadSchemaNode(child);
    }

    /**
     * Falls back to the given schema when its type is internal, it has no package, or its data
     * type fails to load.
     */
    SchemaNode loadSchemaNode(SchemaNode schema) {
        SchemaNode subSchema =
            schema != null ? loadSchemaNode(schema.getPackageName(), schema.getType()) : null;
        return subSchema != null ? subSchema : schema;
    }

    private SchemaNode loadSchemaNode(String packageName, String type) {
        if (StringUtils.isEmpty(packageName)
            || StringUtils.isEmpty(type)
            || SchemaNode.isInternalType(type)) {
            return null;
        }
        SchemaNode schemaNode = null;
        try {
            schemaNode = DraftTemplateLoader.getModelLoader().loadDataType(packageName, type);
        } catch (MetaModelParseException e) {
            if (getLogger().isWarnEnabled()) {
                getLogger().warn("load schema {} failed", packageName + ':' + type);
            }
        }
        return schemaNode;
    }

    NodeData completeComplexNode(Map<Object, Object> dstMap, Object key, NodeData srcNode) {
        // The new empty container is put into dstMap before it is wrapped, so the caller's
        // recursive merge fills the object that dstMap already holds.
        Object dstData = srcNode.isList() ? new ArrayList<>() : new HashMap<>();
        dstMap.put(key, dstData);
        return new NodeData(dstData);
    }

    void applyDeletedItem(
        Map<List<Object>, Object> srcKeyMap, Map<List<Object>, Object> dstKeyMap, boolean force) {
        if (!force || MapUtils.isEmpty(dstKeyMap)) {
            return;
        }
        // Keys are collected first and removed afterwards because removing from dstKeyMap while
        // iterating its entry set would fail.
        Set<Object> delKeys = Sets.newHashSet();
        for (Map.Entry<List<Object>, Object> entry : dstKeyMap.entrySet()) {
            if (!srcKeyMap.containsKey(entry.getKey())) {
                delKeys.add(entry.getKey());
            }
        }
        delKeys.forEach(key -> dstKeyMap.remove(key));
    }

    boolean isPatchDelete(Object data) {
        // Marks a list item in the source as a request to delete the destination item with the
        // same key.
        return isMap(data) && "op-delete".equals(((Map<?, ?>) data).get("patchOperation"));
    }

    abstract Logger getLogger();
}
