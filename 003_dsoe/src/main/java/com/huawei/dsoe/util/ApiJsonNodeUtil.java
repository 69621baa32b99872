/*
 * Treats a Java null reference and a Jackson JSON null node alike as absent.
 */
package com.huawei.dsoe.util;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;

public final class ApiJsonNodeUtil {
    private ApiJsonNodeUtil() {
    }

    public static boolean isNodeNull(JsonNode node) {
        return Objects.isNull(node) || node.isNull();
    }
}
