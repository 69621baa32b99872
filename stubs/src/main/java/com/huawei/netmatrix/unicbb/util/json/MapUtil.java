/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.util.json.MapUtil, written from its callers
 * in this project. Finds the element at a dotted path ("a.b.0.c"; numbers index arrays) in a JSON tree.
 */
package com.huawei.netmatrix.unicbb.util.json;

import com.fasterxml.jackson.databind.JsonNode;

public final class MapUtil {
    private MapUtil() {
    }

    /**
     * The node at the dotted path, or null when a step is missing. An empty path gives the root.
     *
     * @throws ExceptionWithJsonPath when a step goes into a value that is neither an object nor an array, or
     *         indexes an array with a non-number
     */
    public static JsonNode findElement(JsonNode root, String path) throws ExceptionWithJsonPath {
        if (root == null || path == null || path.isEmpty()) {
            return root;
        }
        JsonNode current = root;
        StringBuilder walked = new StringBuilder();
        for (String step : path.split("\\.")) {
            if (current == null || current.isNull() || current.isMissingNode()) {
                return null;
            }
            if (current.isArray()) {
                if (!step.matches("\\d+")) {
                    throw new ExceptionWithJsonPath(String.format("%s is an array, index %s is not a number",
                        walked, step)).addLocator(walked.toString());
                }
                current = current.get(Integer.parseInt(step));
                walked.append('[').append(step).append(']');
            } else if (current.isObject()) {
                current = current.get(step);
                walked.append('.').append(step);
            } else {
                throw new ExceptionWithJsonPath(String.format("%s is not an object or array", walked))
                    .addLocator(walked.toString());
            }
        }
        return current;
    }
}
