/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * picks the serializer of a class - strings are stored as they are, every other bean as JSON (Jackson).
 */
package com.huawei.bsp.redis.serializer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.redis.RedisAccessException;

public final class BeanSerializerMgr {
    private static final BeanSerializer STRING_SERIALIZER = new BeanSerializer() {
        @Override
        public String stringLize(Object bean) {
            return (String) bean;
        }

        @Override
        public <T> T fromString(String text, Class<T> clazz) {
            return clazz.cast(text);
        }
    };

    private static final BeanSerializer JSON_SERIALIZER = new BeanSerializer() {
        private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        @Override
        public String stringLize(Object bean) {
            try {
                return mapper.writeValueAsString(bean);
            } catch (JsonProcessingException e) {
                throw new RedisAccessException("serialize " + bean.getClass().getName() + " failed: " + e.getMessage());
            }
        }

        @Override
        public <T> T fromString(String text, Class<T> clazz) {
            try {
                return mapper.readValue(text, clazz);
            } catch (JsonProcessingException e) {
                throw new RedisAccessException("deserialize " + clazz.getName() + " failed: " + e.getMessage());
            }
        }
    };

    private BeanSerializerMgr() {
    }

    /**
     * Returns the serializer of the class, or null for a null class.
     */
    public static BeanSerializer getBeanSerializer(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        return String.class.equals(clazz) ? STRING_SERIALIZER : JSON_SERIALIZER;
    }
}
