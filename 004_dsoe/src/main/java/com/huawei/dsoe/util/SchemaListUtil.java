/*
 * Reads the values of a list item's key fields, whose names come from the schema's key list. The
 * item may be a plain Map or a Jackson JsonNode. isUniqueList uses this to require that every
 * element of a list has at least one non-null key value.
 */
package com.huawei.dsoe.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.common.collect.Iterators;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public final class SchemaListUtil {

    private SchemaListUtil() {

    }

    /**
     * A null schema gives null, which the getListItemKey overloads treat as "no keys" and answer
     * with null.
     */
    public static List<String> getSchemaKey(SchemaNode schema) {
        if (Objects.nonNull(schema)) {
            return schema.getKey();
        }
        return null;
    }

    public static List<Object> getListItemKey(Map<?, ?> item, SchemaNode schema) {
        return getListItemKey(item, getSchemaKey(schema));
    }

    /**
     * Returns one slot per key name, in schema order. A missing field yields null in its slot:
     * with keys [id, name] and item {id:5}, the result is [5, null].
     */
    public static List<Object> getListItemKey(Map<?, ?> item, List<String> schemaKeys) {
        if (MapUtils.isEmpty(item) || CollectionUtils.isEmpty(schemaKeys)) {
            return null;
        }
        List<Object> keyList = new ArrayList<>(schemaKeys.size());
        for (String schemaKey : schemaKeys) {
            keyList.add(item.get(schemaKey));
        }
        return keyList;
    }

    public static List<Object> getListItemKey(JsonNode item, SchemaNode schema) {
        return getListItemKey(item, getSchemaKey(schema));
    }

    public static List<Object> getListItemKey(JsonNode item, List<String> schemaKeys) {
        // Arrays and scalar nodes are not objects, so they give null in the same way as an empty
        // item.
        if (isEmptyJson(item) || !item.isObject() || CollectionUtils.isEmpty(schemaKeys)) {
            return null;
        }
        List<Object> keyList = new ArrayList<>(schemaKeys.size());
        for (String schemaKey : schemaKeys) {
            JsonNode subNode = item.get(schemaKey);
            keyList.add(convertJsonValue(subNode));
        }
        return keyList;
    }

    /**
     * Round-trips the node through JSON text to get plain Java values such as maps, lists, numbers
     * and strings. JSON null and absent nodes become null.
     */
    private static Object convertJsonValue(JsonNode jsonNode) {
        if (isEmptyJson(jsonNode)) {
            return null;
        }
        return JsonUtil.fromJson(JsonUtil.toJson(jsonNode), Object.class);
    }

    /**
     * True for a null or empty list, or for one whose entries are all null or JSON null. For
     * example, [null, 5] is false.
     */
    public static boolean isEmpty(List<?> list) {
        return CollectionUtils.isEmpty(list)
                || list.stream()
                .allMatch(item -> Objects.isNull(item)
                        || (item instanceof JsonNode && ((JsonNode) item).isNull()));
    }

    /**
     * False when the schema has no keys or the list is empty. Otherwise every element must be a
     * Map with at least one non-null key value. With keys [id], [{id:1},{id:2}] is true and
     * [{id:1},{name:"x"}] is false.
     */
    public static boolean isUniqueList(List<?> list, SchemaNode schema) {
        List<String> schemaKey = getSchemaKey(schema);
        if (CollectionUtils.isEmpty(schemaKey) || CollectionUtils.isEmpty(list)) {
            return false;
        }
        return list.stream()
                .allMatch(item -> Objects.nonNull(item)
                        && Map.class.isAssignableFrom(item.getClass())
                        && !isEmpty(getListItemKey((Map) item, schemaKey)));
    }

    public static boolean isUniqueList(JsonNode jsonNode, SchemaNode schema) {
        List<String> schemaKey = getSchemaKey(schema);
        if (CollectionUtils.isEmpty(schemaKey) || isEmptyJson(jsonNode)
                || !jsonNode.isArray() || jsonNode.size() == 0) {
            return false;
        }
        if (!(jsonNode instanceof ArrayNode)) {
            return false;
        }
        ArrayNode list = (ArrayNode) jsonNode;
        // Elements that are not objects give a null key list, which isEmpty accepts, so they make
        // the result false.
        return Iterators.all(list.iterator(),
                node -> !isEmpty(getListItemKey(node, schemaKey)));
    }

    private static boolean isEmptyJson(JsonNode jsonNode) {
        return Objects.isNull(jsonNode) || jsonNode.isNull();
    }
}
