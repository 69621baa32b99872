package com.huawei.dsoe.dsoemanagementservice.dao.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.Objects;

/**
 * Static helpers that treat Java null, JSON null and, in some checks, MissingNode as absent.
 */
public final class JsonNodeUtil {
    /**
     * Private Constructor.
     */
    private JsonNodeUtil() {
    }

    /**
     * 判断父节点中是否存在子属性
     *
     * @param parent 父节点
     * @param child 子属性
     * @return true：不存在 false：存在
     */
    public static boolean isNotExistChild(JsonNode parent, String child) {
        // A parent that is null, JSON null or missing counts as having no child.
        if (isNodeNotExist(parent)) {
            return true;
        }
        JsonNode node = parent.get(child);
        return isNodeNotExist(node);
    }

    /**
     * 判断该节点是否存在
     *
     * @param node 当前节点
     * @return true：不存在 false：存在
     */
    public static boolean isNodeNotExist(JsonNode node) {
        // Counts MissingNode as absent, unlike isNodeNull. Use this check for lookups with path(),
        // which return MissingNode.
        return Objects.isNull(node) || node.isNull() || node.isMissingNode();
    }

    /**
     * 判断该节点是否为空
     *
     * @param node 当前节点
     * @return true：为空  false：不为空
     */
    public static boolean isNodeNull(JsonNode node) {
        // MissingNode passes this check as present; only Java null and JSON null count as empty.
        return Objects.isNull(node) || node.isNull();
    }

    /**
     * Cast JsonNode to Typed JsonNode
     *
     * @param parent The base JsonNode
     * @param field The field of base JsonNode
     * @param <T> JsonNode subclass. eg: TextNode, BooleanNode, NumberNode, ArrayNode, ObjectNode, NullNode,
     *            MissingNode...
     * @return JsonNode Subclass. eg: TextNode, BooleanNode, NumberNode, ArrayNode, ObjectNode, NullNode, MissingNode...
     */
    public static <T> T toTypedNode(JsonNode parent, String field) {
        // Returns null rather than throwing when the parent or the field is absent or JSON null.
        if (isNodeNotExist(parent)) {
            return null;
        }
        JsonNode node = parent.get(field);
        if (isNodeNotExist(node)) {
            return null;
        }
        return toTypedNode(node);
    }

    /**
     * Cast JsonNode to Typed JsonNode
     *
     * @param node The base JsonNode
     * @param <T> JsonNode subclass. eg: TextNode, BooleanNode, NumberNode, ArrayNode, ObjectNode, NullNode,
     *            MissingNode...
     * @return JsonNode Subclass. eg: TextNode, BooleanNode, NumberNode, ArrayNode, ObjectNode, NullNode, MissingNode...
     */
    public static <T> T toTypedNode(JsonNode node) {
        // The target type T is chosen by the caller's assignment.
        if (isNodeNotExist(node)) {
            return null;
        }
        return CastUtil.castModel(node);
    }

    /**
     * String Value
     *
     * @param parent The base JsonNode
     * @param field The field of base JsonNode
     * @return The field value of JsonNode
     */
    public static String stringValue(JsonNode parent, String field) {
        // Assigning the result to JsonNode fixes T for the call below.
        JsonNode node = toTypedNode(parent, field);
        if (Objects.isNull(node) || node.isNull() || node.isMissingNode()) {
            return null;
        }
        // Returns null, never an empty string, when the field is absent or JSON null.
        return node.asText();
    }
}
