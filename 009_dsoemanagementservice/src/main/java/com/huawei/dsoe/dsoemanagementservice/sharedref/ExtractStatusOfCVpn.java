/*
 * Copies from a VPN JSON document only the fields named in a fixed schema, and pairs list entries
 * of the target with those of a proxy document by a key field. extract checks both inputs and
 * walks the schema from its root with extractObject, which recurses into nested objects and hands
 * arrays to extractArray. extractArray indexes target entries by the value findKey locates, then
 * follows the proxy entries in order. So the proxy decides which entries appear and in what order,
 * while the target supplies the values.
 */
package com.huawei.dsoe.dsoemanagementservice.sharedref;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Extract status from cvpn information
 */
public final class ExtractStatusOfCVpn {
    /**
     * Only its node factory is used, to build the result nodes.
     */
    private static final ObjectMapper MAPPER = JsonUtil.getMapperWithNull();

    private static final String KEY = "key";

    /**
     * Each leaf gives the node type a target value must have to be copied, which is text for every
     * leaf here. The string "key" marks the field that identifies an accessPointList entry.
     */
    private static final JsonNode CVPN_SCHEMA = JsonUtil.toJsonNode("{\"vpnInfo\":{"
            + "\"operStatus\":\"\",\"vpnBasicInfo\":{\"adminStatus\":\"\"},"
            + "\"accessPointList\":[{\"id\":\"key\",\"operStatus\":\"\",\"adminStatus\":\"\",\"name\":\"\"}]}}");

    private ExtractStatusOfCVpn() {
    }

    /**
     * Null input on either side gives null, but non-object input gives a NullNode, so callers can
     * tell the two cases apart.
     */
    public static JsonNode extract(JsonNode target, JsonNode proxy) {
        // 不为空
        if (target == null || proxy == null) {
            return null;
        }

        // 全部都是Object类型
        if (!target.isObject() || !proxy.isObject()) {
            return NullNode.getInstance();
        }

        return extractObject(target, proxy, CVPN_SCHEMA);
    }

    static ObjectNode extractObject(JsonNode target, JsonNode proxy, JsonNode schema) {
        if (!target.isObject()) {
            return null;
        }

        ObjectNode result = new ObjectNode(MAPPER.getNodeFactory());
        final Iterator<Map.Entry<String, JsonNode>> itSchema = schema.fields();
        while (itSchema.hasNext()) {
            final Map.Entry<String, JsonNode> entry = itSchema.next();
            final String name = entry.getKey();

            final JsonNode targetItem = target.get(name);
            final JsonNode proxyItem = proxy == null ? null : proxy.get(name);
            final JsonNode schemaItem = entry.getValue();
            // Fields absent from the target are omitted, so a field present only in the proxy is
            // never copied.
            if (targetItem == null) {
                continue;
            }

            if (schemaItem.isObject()) {
                final JsonNode resultItem = extractObject(targetItem, proxyItem, schemaItem);
                // Empty nested results are dropped, so a branch with no matching fields leaves no
                // empty object behind.
                if (resultItem != null && resultItem.size() > 0) {
                    result.set(name, resultItem);
                }
            } else if (schemaItem.isArray()) {
                final JsonNode resultItem = extractArray(targetItem, proxyItem, schemaItem);
                if (resultItem != null && resultItem.size() > 0) {
                    result.set(name, resultItem);
                }
            } else if (targetItem.isNull() || targetItem.getNodeType() == schemaItem.getNodeType()) {
                result.set(name, targetItem);
            }
        }

        return result;
    }

    static JsonNode extractArray(JsonNode target, JsonNode proxy, JsonNode schema) {
        // Returns null when the target or proxy is not an array, or when the schema holds no
        // object template; the caller then omits the field.
        JsonNode schemaItem = getSchemeFirstNode(target, proxy, schema);
        if (schemaItem == null) {
            return null;
        }

        // 获取所有target的数据,key为Schema对应位置的key字段的值
        final Map<String, JsonNode> key2TargetItems = new Hashtable<>();
        final Iterator<JsonNode> itTraget = target.elements();
        while (itTraget.hasNext()) {
            JsonNode targetItem = itTraget.next();
            JsonNode key = findKey(targetItem, schemaItem);
            // Only text keys are indexed, and if two target entries share a key, the later one
            // replaces the earlier.
            if (key != null && key.isTextual()) {
                key2TargetItems.put(key.asText(), targetItem);
            }
        }

        final ArrayNode result = new ArrayNode(MAPPER.getNodeFactory());
        final Iterator<JsonNode> itProxy = proxy.elements();
        // Example: target entries with ids a and b and proxy entries with ids b, c and a give a
        // result of b then a; c has no target match and is skipped.
        while (itProxy.hasNext()) {
            final JsonNode proxyItem = itProxy.next();
            final JsonNode key = findKey(proxyItem, schemaItem);
            if (key == null || !key.isTextual()) {
                continue;
            }

            final JsonNode targetItem = key2TargetItems.get(key.asText());
            if (targetItem == null) {
                continue;
            }

            final JsonNode resultItem = extractObject(targetItem, proxyItem, schemaItem);
            if (resultItem != null) {
                result.add(resultItem);
            }
        }

        return result;
    }

    private static JsonNode getSchemeFirstNode(JsonNode target, JsonNode proxy, JsonNode schema) {
        if (!target.isArray() || proxy == null || !proxy.isArray()) {
            return null;
        }
        final JsonNode schemaItem = schema.get(0);
        if (schemaItem == null || !schemaItem.isObject()) {
            return null;
        }

        return schemaItem;
    }

    /**
     * Returns obj's value at the position where the schema holds the text "key", searching nested
     * objects depth first in schema order. Object schema nodes read as empty text, so only a
     * textual leaf can match. Arrays in the schema are not searched, and a missing path yields
     * null.
     */
    static JsonNode findKey(JsonNode obj, JsonNode schema) {
        if (obj == null || !obj.isObject()) {
            return null;
        }

        final Iterator<Map.Entry<String, JsonNode>> itSchema = schema.fields();
        while (itSchema.hasNext()) {
            final Map.Entry<String, JsonNode> entry = itSchema.next();
            final String name = entry.getKey();

            final JsonNode schemaItem = entry.getValue();
            if (schemaItem.asText().equals(KEY)) {
                return obj.get(name);
            }

            if (schemaItem.isObject()) {
                final JsonNode key = findKey(obj.get(name), schemaItem);
                if (key != null) {
                    return key;
                }
            }
        }

        return null;
    }
}
