/*
 * JSON node helpers shared by the event converters: a deep copy made by serializing and reparsing,
 * null checks that treat a Java null and a JSON null alike, and an emptiness test.
 */
package com.huawei.dsoe.eca.dao.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class JsonNodeUtil {
    private JsonNodeUtil() {
    }

    public static JsonNode clone(JsonNode jsonNode) {
        if (Objects.isNull(jsonNode)) {
            return null;
        }

        return JsonUtil.toJsonNode(JsonUtil.toJson(jsonNode));
    }

    /**
     * An object or array counts as empty when it has no members or only empty ones, while scalars
     * never do. Testing an object also removes its empty members in place at every nesting level,
     * so callers get a pruned node as a side effect.
     */
    public static boolean isEmptyJson(JsonNode jsonNode) {
        if (jsonNode == null || jsonNode.isNull()) {
            return true;
        }

        if (jsonNode.isObject()) {
            return isEmptyObject((ObjectNode) jsonNode);
        }
        if (jsonNode.isArray()) {
            return isEmptyArray((ArrayNode) jsonNode);
        }
        return false;
    }

    public static boolean isEmptyObject(ObjectNode eventNode) {
        Iterator<Map.Entry<String, JsonNode>> fields = eventNode.fields();
        boolean isEmpty = true;
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> next = fields.next();
            if (isEmptyJson(next.getValue())) {
                fields.remove();
            } else {
                isEmpty = false;
            }
        }
        return isEmpty;
    }

    /**
     * Arrays are only tested, not pruned, though objects inside them are pruned by the recursive
     * call.
     */
    public static boolean isEmptyArray(ArrayNode eventNode) {
        boolean isEmpty = true;
        for (JsonNode subNode : eventNode) {
            if (!JsonNodeUtil.isEmptyJson(subNode)) {
                isEmpty = false;
            }
        }
        return isEmpty;
    }

    public static boolean isNullJsonNode(JsonNode jsonNode) {
        return Objects.isNull(jsonNode) || jsonNode.isNull();
    }
}
