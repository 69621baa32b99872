/*
 * Turns a Jackson ObjectNode into JSON text by hand, checking a ModelSchema at each field's path
 * so that fields flagged as compressed are written as an empty [] or {} instead of their contents.
 * serialize rejects a null node and hands off to serializeImpl, which walks the fields. Nested
 * objects recurse back through serialize, and arrays go through serializeArrayNode, which also
 * recurses for object elements. Each level builds the child path by appending the key and '/' to
 * the parent path, so the caller supplies the starting prefix. Per-level counters passed to
 * appendComma put a comma before every written entry except the first.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance;

import com.fasterxml.jackson.core.io.CharTypes;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.JsonPathInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelSchema;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectNodeSerializer {
    private static final Logger LOGGER = LoggerFactory.getLogger(ObjectNodeSerializer.class);
    // initial buffer capacity is 32 + (field count << BIT_OFFSET)
    private static final int BIT_OFFSET = 4;

    /**
     * serialize for ObjectNode
     *
     * @param objectNode
     * @param jsonPath
     * @param modelSchema
     * @return
     */
    public String serialize(ObjectNode objectNode, String jsonPath, ModelSchema modelSchema)
            throws ServiceException {
        // A null node is logged and answered with null; the callers below treat a null result as
        // "write nothing for this entry".
        if (Objects.isNull(objectNode)) {
            LOGGER.warn("null objectNode. jsonPath:{}", jsonPath);
            return null;
        }
        return serializeImpl(objectNode, jsonPath, modelSchema);
    }

    /**
     * 序列化implement
     *
     * @param objectNode
     * @param jsonPath
     * @param modelSchema
     * @return
     * @throws ServiceException
     */
    private String serializeImpl(ObjectNode objectNode, String jsonPath, ModelSchema modelSchema)
            throws ServiceException {
        // fields() follows the node's own field order, so the output keeps that order. The buffer
        // capacity grows by 16 chars per field: for example, 3 fields give 32 + (3 << 4) = 80.
        Iterator<Map.Entry<String, JsonNode>> iterator = objectNode.fields();
        // objectNode默认长度
        StringBuilder sb = new StringBuilder(32 + (objectNode.size() << BIT_OFFSET));
        String childKey;
        JsonNode childValue;
        sb.append('{');

        int count = 0;
        while (iterator.hasNext()) {
            // 遍历子节点
            Map.Entry<String, JsonNode> entry = iterator.next();
            childKey = entry.getKey();
            childValue = entry.getValue();
            // Skipped entries do not advance count, so no stray comma is produced.
            if (Objects.isNull(childValue)) {
                continue;// 跳过空节点
            }
            // For example, parent path "root/" and key "ports" give the child path "root/ports/".
            // The same string is used both for the schema lookup and as the prefix for deeper
            // levels.
            String childJsonPath = jsonPath + childKey + '/';
            // The lookup can yield null; the checks below then treat the field as not compressed
            // and write it in full.
            JsonPathInfo childJsonPathInfo = modelSchema.getByJsonPath(childJsonPath);

            if (childValue.isArray()) {
                // 如果该值为arrayNode
                ArrayNode arrayNode = (ArrayNode) childValue;
                appendComma(sb, count);
                ++count;
                // A compressed array keeps its key but drops every element, so the output is
                // "key":[].
                if (Objects.nonNull(childJsonPathInfo) && childJsonPathInfo.isCompressed()) {
                    appendQuoted(sb, childKey).append(":[]");
                } else {
                    appendQuoted(sb, childKey).append(":[");
                    serializeArrayNode(modelSchema, sb, childJsonPath, arrayNode);
                    sb.append(']');
                }
            } else if (childValue.isObject()) {
                // 如果该值为objectNode,递归序列化
                String serialized = serialize((ObjectNode) childValue, childJsonPath, modelSchema);
                if (Objects.nonNull(serialized)) {
                    appendComma(sb, count);
                    ++count;
                    if (Objects.nonNull(childJsonPathInfo) && childJsonPathInfo.isCompressed()) {
                        appendQuoted(sb, childKey).append(":{}");
                    } else {
                        appendQuoted(sb, childKey).append(':').append(serialized);
                    }
                }
            } else {
                // 其它节点直接按toString输出
                appendComma(sb, count);
                ++count;
                // For scalar nodes, Jackson's toString yields JSON text: strings come out quoted
                // and escaped, while numbers, booleans and null come out as literals.
                appendQuoted(sb, childKey).append(':').append(childValue.toString());
            }
        }

        // An object that is empty, or whose values are all null, comes out as "{}".
        sb.append('}');
        return sb.toString();
    }

    /**
     * 添加|判断逗号
     *
     * @param sb
     * @param count
     */
    private void appendComma(StringBuilder sb, int count) {
        // count is the number of entries already written at this level, so 0 means this is the
        // first entry and needs no separator.
        if (count > 0) {
            sb.append(',');
        }
    }

    /**
     * 序列化数组节点
     *
     * @param modelSchema
     * @param arrayNode
     * @throws ServiceException
     */
    private void serializeArrayNode(ModelSchema modelSchema, StringBuilder sb, String childJsonPath,
            ArrayNode arrayNode) throws ServiceException {
        // Every element is serialized with the array's own path, which has no index segment. As a
        // result, the schema entries for fields inside array elements are the same for all
        // elements of one array.
        Iterator<JsonNode> arrayNodeIterator = arrayNode.elements();
        JsonNode arrayEleNode;
        ObjectNode arrayObjNode;
        int index = 0;
        while (arrayNodeIterator.hasNext()) {
            arrayEleNode = arrayNodeIterator.next();
            if (arrayEleNode.isObject()) {
                // 数组子节点为objectNode类型
                arrayObjNode = (ObjectNode) arrayEleNode;
                String serialized = serialize(arrayObjNode, childJsonPath, modelSchema);
                // 序列化结果为空,则无需添加字段
                if (Objects.nonNull(serialized)) {
                    // index counts only elements actually written; an element whose serialization
                    // is null adds neither a comma nor text.
                    appendComma(sb, index);
                    ++index;
                    sb.append(serialized);
                }
            } else {
                // 数组子节点为基本类型
                appendComma(sb, index);
                ++index;
                // Non-object elements include nested arrays. These are written whole through
                // toString, with no schema compression check inside them.
                sb.append(arrayEleNode.toString());
            }
        }
    }

    /**
     * 追加带引号的字符串
     *
     * @param sb
     * @param content
     * @return
     */
    private StringBuilder appendQuoted(StringBuilder sb, String content) {
        // Jackson's CharTypes.appendQuoted escapes quotes, backslashes and control characters but
        // adds no surrounding quotes, so the quotes are added here.
        sb.append('\"');
        CharTypes.appendQuoted(sb, content);
        sb.append('\"');
        return sb;
    }
}
