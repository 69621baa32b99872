/*
 * Contract for null-tolerant JsonNode lookups: presence checks, typed or text extraction of a
 * child, and collecting the dotted paths of properties that differ between two JSON trees.
 */
package com.huawei.dsoe.fulfillment.common.json;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Set;

public interface JsonNodeUtil {
    boolean isNotExistChild(JsonNode inputNode, String name);

    boolean isNodeNotExist(JsonNode inputNode);

    <T> T toTypedNode(JsonNode inputNode, String name);

    <T> T toTypedNode(JsonNode node);

    String stringValue(JsonNode inputNode, String name);

    void calcDeepChangedPros(String path, Set<String> changedProperties, JsonNode oldProperties, JsonNode newProperties);
}
