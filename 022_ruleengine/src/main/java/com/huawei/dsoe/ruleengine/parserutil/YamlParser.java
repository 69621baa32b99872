package com.huawei.dsoe.ruleengine.parserutil;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.IOException;

/**
 * To parse the YAML object from YAML file
 *
 * Demo:
 *
 * Map<String, Object> val = YamlParser.objFromString("key1:\n - string", Map.class);
 * String key1 = (String) ((List<Object>) val.get("key1")).get(0);
 *
 * Map<String, Object> temp = (Map<String, Object>) YamlParser.convertValue(val);
 * String result = (String) ((List<Object>) temp.get("key1")).get(0);
 *
 */
public final class YamlParser {
    /**
     * One shared mapper for all calls; ObjectMapper is thread-safe once configured, and it is
     * never reconfigured after this line.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper(new YAMLFactory());

    private YamlParser() {
    }

    /**
     * Get the object T from YAML string
     *
     * @param strYaml   The YAML string
     * @param valueType The object class
     * @param <T>       The object type
     * @return The deserialized object
     * @throws IOException The IOException
     */
    public static <T> T objFromString(String strYaml, Class<T> valueType) throws IOException {
        return MAPPER.readValue(strYaml, valueType);
    }

    /**
     * Get the object T from YAML bytes
     *
     * @param bytesYaml The YAML bytes
     * @param valueType The object class
     * @param <T>       The object type
     * @return The deserialized object
     * @throws IOException The IOException
     */
    public static <T> T objFromBytes(byte[] bytesYaml, Class<T> valueType) throws IOException {
        return MAPPER.readValue(bytesYaml, valueType);
    }

    /**
     * The TypeReference form keeps generic element types, e.g. Map<String, List<String>>, which a
     * Class argument cannot express.
     */
    public static <T> T objFromBytes(byte[] bytesYaml, TypeReference<T> valueTypeRef) throws IOException {
        return MAPPER.readValue(bytesYaml, valueTypeRef);
    }

    /**
     * Convert the object value into a plain object tree
     *
     * @param obj The object value
     * @return The res object
     */
    public static Object convertValue(Object obj) {
        // Round-trips the value through the mapper, turning beans or nested values into plain Map,
        // List, String and Number trees.
        return MAPPER.convertValue(obj, Object.class);
    }
}
