/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.util.json.CustomFieldValueDeserialize,
 * written from its callers in this project. Jackson deserializer for free-form JsonNode fields that accepts the
 * value either as JSON or as a string holding serialized JSON: a string whose text is a JSON object or array is
 * parsed into that tree, anything else is kept as read.
 */
package com.huawei.netmatrix.unicbb.util.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class CustomFieldValueDeserialize extends JsonDeserializer<JsonNode> {
    @Override
    public JsonNode deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        JsonNode node = parser.readValueAsTree();
        if (node != null && node.isTextual()) {
            String text = node.asText().trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    return JsonUtil.getMapper().readTree(text);
                } catch (IOException e) {
                    return node;
                }
            }
        }
        return node;
    }
}
