/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.util.json.JsonNodeUtil, written from its
 * callers in this project. Small helpers on Jackson trees: presence checks, reading a text field and binding a
 * tree to a type.
 */
package com.huawei.netmatrix.unicbb.util.json;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

public final class JsonNodeUtil {
    private JsonNodeUtil() {
    }

    /**
     * True for a Java null, a JSON null or a missing node.
     */
    public static boolean isNodeNotExist(JsonNode node) {
        return node == null || node.isNull() || node.isMissingNode();
    }

    /**
     * The text of the field, or null when the parent or the field is absent or JSON null.
     */
    public static String stringValue(JsonNode parent, String field) {
        if (isNodeNotExist(parent) || field == null) {
            return null;
        }
        JsonNode node = parent.get(field);
        return isNodeNotExist(node) ? null : node.asText();
    }

    /**
     * Binds the tree to the class; null gives null, a mismatch IllegalArgumentException.
     */
    public static <T> T parseJsonNode(JsonNode node, Class<T> clazz) {
        return JsonUtil.getMapper().convertValue(node, clazz);
    }

    public static <T> T parseJsonNode(JsonNode node, TypeReference<T> typeRef) {
        return JsonUtil.getMapper().convertValue(node, typeRef);
    }
}
