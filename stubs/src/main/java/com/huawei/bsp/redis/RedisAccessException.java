/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * an unchecked failure of a Redis access.
 */
package com.huawei.bsp.redis;

public class RedisAccessException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RedisAccessException(String message) {
        super(message);
    }
}
