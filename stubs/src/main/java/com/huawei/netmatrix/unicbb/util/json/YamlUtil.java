/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.util.json.YamlUtil, written from its
 * callers in this project. Reads YAML text into plain Java values through Jackson's YAML mapper.
 */
package com.huawei.netmatrix.unicbb.util.json;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.IOException;
import java.util.Map;

public final class YamlUtil {
    private static final ObjectMapper MAPPER = new ObjectMapper(new YAMLFactory());

    private YamlUtil() {
    }

    public static ObjectMapper getMapper() {
        return MAPPER;
    }

    /**
     * Maps, lists, strings, numbers, booleans or null, as the YAML text holds them.
     */
    public static Object objFromString(String yaml) throws IOException {
        return MAPPER.readValue(yaml, Object.class);
    }

    public static Map<String, Object> mapFromString(String yaml) throws IOException {
        return MAPPER.readValue(yaml, new TypeReference<Map<String, Object>>() {
        });
    }
}
