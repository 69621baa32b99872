/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.cache.util.RedisUtil, written from its
 * callers in this project. It hands out pooled Jedis connections to the Redis named by the settings
 * unicbb.redis.host / UNICBB_REDIS_HOST (default 127.0.0.1), unicbb.redis.port / UNICBB_REDIS_PORT (default 6379)
 * and, when set, unicbb.redis.password / UNICBB_REDIS_PASSWORD. Closing a connection returns it to the pool.
 */
package com.huawei.netmatrix.unicbb.cache.util;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;
import redis.clients.jedis.exceptions.JedisException;

import stubs.Settings;

public final class RedisUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(RedisUtil.class);

    private static final String DEFAULT_HOST = "127.0.0.1";

    private static final int DEFAULT_PORT = 6379;

    private static final int MAX_TOTAL = 64;

    private static volatile JedisPool pool;

    private RedisUtil() {
    }

    /**
     * A connection from the pool, or null when Redis cannot be reached. The caller closes it.
     */
    public static Jedis getJedis() {
        try {
            return getPool().getResource();
        } catch (JedisException e) {
            LOGGER.error("Get jedis connection from {}:{} failed", getHost(), getPort(), e);
            return null;
        }
    }

    private static JedisPool getPool() {
        if (pool == null) {
            synchronized (RedisUtil.class) {
                if (pool == null) {
                    JedisPoolConfig config = new JedisPoolConfig();
                    config.setMaxTotal(MAX_TOTAL);
                    config.setMaxIdle(MAX_TOTAL);
                    config.setTestOnBorrow(true);
                    String password = Settings.get("unicbb.redis.password", "UNICBB_REDIS_PASSWORD", null);
                    pool = new JedisPool(config, getHost(), getPort(), Protocol.DEFAULT_TIMEOUT,
                        StringUtils.isEmpty(password) ? null : password);
                    LOGGER.info("Redis pool created for {}:{}", getHost(), getPort());
                }
            }
        }
        return pool;
    }

    private static String getHost() {
        return Settings.get("unicbb.redis.host", "UNICBB_REDIS_HOST", DEFAULT_HOST);
    }

    private static int getPort() {
        String port = Settings.get("unicbb.redis.port", "UNICBB_REDIS_PORT", String.valueOf(DEFAULT_PORT));
        try {
            return Integer.parseInt(port.trim());
        } catch (NumberFormatException e) {
            LOGGER.warn("Invalid redis port {}, use {}", port, DEFAULT_PORT);
            return DEFAULT_PORT;
        }
    }
}
