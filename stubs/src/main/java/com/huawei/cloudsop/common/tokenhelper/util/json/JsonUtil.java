/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * JSON text to and from objects (through Jackson) and reading a value by its key path in nested maps.
 */
package com.huawei.cloudsop.common.tokenhelper.util.json;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

public final class JsonUtil {
    private static final ObjectMapper MAPPER =
        new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtil() {
    }

    public static String marshal(Object obj) throws IOException {
        return MAPPER.writeValueAsString(obj);
    }

    public static <T> T unMarshal(String json, TypeReference<T> typeRef) throws IOException {
        return MAPPER.readValue(json, typeRef);
    }

    /**
     * The value under map[path[0]][path[1]]..., or null when a key is missing or a step is not a map.
     */
    public static Object getObjectByPath(Map<String, Object> map, String[] path) {
        Object current = map;
        for (String key : path) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<?, ?>) current).get(key);
        }
        return current;
    }
}
