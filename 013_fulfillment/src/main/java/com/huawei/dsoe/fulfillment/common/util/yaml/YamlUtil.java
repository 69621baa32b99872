/*
 * Holds one shared Jackson ObjectMapper built on a YAML factory and set up once, in the static
 * block, to skip unknown properties instead of failing when YAML is read into objects.
 */
package com.huawei.dsoe.fulfillment.common.util.yaml;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

/**
 * YamlUtil
 *
 */
public final class YamlUtil {
    private static final ObjectMapper MAPPER = new ObjectMapper(new YAMLFactory());

    static {
        MAPPER.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    private YamlUtil() {
        super();
    }

    public static ObjectMapper getMapper() {
        return MAPPER;
    }
}
