/*
 * Stand-in for the outside framework interface of the same name (written from its callers in this project):
 * turns a bean into the text stored in Redis and back.
 */
package com.huawei.bsp.redis.serializer;

public interface BeanSerializer {
    String stringLize(Object bean);

    <T> T fromString(String text, Class<T> clazz);
}
