/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.util.json.JsonUtil, written from its
 * callers in this project. JSON (de)serialization through Jackson: one shared mapper that leaves out null
 * fields and fails on unknown properties (GetErrorInfo tells error formats apart by that), one that keeps
 * nulls and ignores unknown properties (its callers convert a model into its base class, e.g.
 * ServiceImplExt into ServiceImplementation); malformed input or a type mismatch is reported as
 * IllegalArgumentException unless a method says otherwise.
 */
package com.huawei.netmatrix.unicbb.util.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public final class JsonUtil {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    private static final ObjectMapper MAPPER_WITH_NULL = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtil() {
    }

    /**
     * The shared mapper; null fields are left out when writing.
     */
    public static ObjectMapper getMapper() {
        return MAPPER;
    }

    /**
     * The shared mapper that writes null fields too.
     */
    public static ObjectMapper getMapperWithNull() {
        return MAPPER_WITH_NULL;
    }

    /**
     * A new mapper that leaves out null fields and ignores unknown properties when reading.
     */
    public static ObjectMapper buildIgnoreNullFailMapper() {
        return new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static String toJson(Object obj) {
        return write(MAPPER, obj);
    }

    public static String toJsonWithNull(Object obj) {
        return write(MAPPER_WITH_NULL, obj);
    }

    private static String write(ObjectMapper mapper, Object obj) {
        try {
            return mapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("object to json failed: " + e.getOriginalMessage(), e);
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return read(json, MAPPER.getTypeFactory().constructType(clazz));
    }

    public static <T> T fromJson(String json, TypeReference<T> typeRef) {
        return read(json, MAPPER.getTypeFactory().constructType(typeRef));
    }

    /**
     * Reads the JSON text with the given mapper.
     */
    public static <T> T fromJson(ObjectMapper mapper, String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return mapper.readValue(json, clazz);
        } catch (IOException e) {
            throw new IllegalArgumentException("json to object failed: " + e.getMessage(), e);
        }
    }

    /**
     * Reads the JSON file; a missing or malformed file gives IllegalArgumentException.
     */
    public static <T> T fromJson(File file, TypeReference<T> typeRef) {
        try {
            return MAPPER.readValue(file, typeRef);
        } catch (IOException e) {
            throw new IllegalArgumentException("json file to object failed: " + e.getMessage(), e);
        }
    }

    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        return read(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
    }

    public static <K, V> Map<K, V> fromJsonMap(String json, Class<K> keyClass, Class<V> valueClass) {
        return read(json, MAPPER.getTypeFactory().constructMapType(Map.class, keyClass, valueClass));
    }

    private static <T> T read(String json, JavaType type) {
        if (json == null) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new IllegalArgumentException("json to object failed: " + e.getMessage(), e);
        }
    }

    /**
     * Parses JSON text into a tree; null text gives null.
     */
    public static JsonNode toJsonNode(String json) {
        if (json == null) {
            return null;
        }
        try {
            return MAPPER.readTree(json);
        } catch (IOException e) {
            throw new IllegalArgumentException("json to node failed: " + e.getMessage(), e);
        }
    }

    /**
     * True for a missing node or a JSON null.
     */
    public static boolean isNull(JsonNode node) {
        return node == null || node.isNull() || node.isMissingNode();
    }

    public static byte[] jsonNodeToByte(JsonNode node) {
        if (node == null) {
            return null;
        }
        try {
            return MAPPER_WITH_NULL.writeValueAsBytes(node);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("json node to bytes failed: " + e.getOriginalMessage(), e);
        }
    }

    public static JsonNode jsonNodeFromByte(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return MAPPER.readTree(bytes);
        } catch (IOException e) {
            throw new IllegalArgumentException("bytes to json node failed: " + e.getMessage(), e);
        }
    }

    public static <T> T jsonNodeToObj(JsonNode node, Class<T> clazz) {
        return MAPPER.convertValue(node, clazz);
    }

    /**
     * Reads JSON text into plain Java values: maps, lists, strings, numbers, booleans or null.
     */
    public static Object objFromString(String json) throws IOException {
        return MAPPER.readValue(json, Object.class);
    }

    public static Map<String, Object> mapFromString(String json) throws IOException {
        return MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {
        });
    }

    /**
     * Walks nested maps (and lists, by index) along the given keys; null when a step is missing.
     */
    public static Object getObjectByPath(Object root, String[] paths) {
        Object current = root;
        for (String key : paths) {
            if (current instanceof Map) {
                current = ((Map<?, ?>) current).get(key);
            } else if (current instanceof List && key.matches("\\d+")) {
                List<?> list = (List<?>) current;
                int idx = Integer.parseInt(key);
                current = idx < list.size() ? list.get(idx) : null;
            } else {
                return null;
            }
            if (current == null) {
                return null;
            }
        }
        return current;
    }
}
