/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.distributedlock.PessimisticLock, written
 * from its callers in this project. One instance holds at most one named lock. The lock is a Redis key
 * (SET NX PX) whose value is this instance's random token, so it is exclusive across threads and processes and
 * only its holder can release it. While held, the lease is renewed in the background; a holder that dies lets the
 * lock lapse after the lease. Redis comes from RedisUtil (settings unicbb.redis.host / unicbb.redis.port).
 */
package com.huawei.netmatrix.unicbb.distributedlock;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.netmatrix.unicbb.cache.util.RedisUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisException;
import redis.clients.jedis.params.SetParams;

public class PessimisticLock {
    private static final Logger LOGGER = LoggerFactory.getLogger(PessimisticLock.class);

    private static final String KEY_PREFIX = "unicbb:pessimisticlock:";

    private static final String REDIS_ERROR = "unicbb.distributedlock.redis.error";

    private static final long LEASE_MILLIS = TimeUnit.SECONDS.toMillis(30);

    private static final long RENEW_MILLIS = LEASE_MILLIS / 3;

    private static final long RETRY_MILLIS = 100;

    private static final String RELEASE_SCRIPT =
        "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end";

    private static final String RENEW_SCRIPT =
        "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('pexpire', KEYS[1], ARGV[2]) else return 0 end";

    private static final ScheduledExecutorService RENEWER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "PessimisticLock-renewer");
        thread.setDaemon(true);
        return thread;
    });

    private final String token = UUID.randomUUID().toString();

    private String lockedKey;

    private ScheduledFuture<?> renewTask;

    /**
     * Tries to take the lock, waiting up to waitSeconds (0: one attempt).
     *
     * @return true when this instance now holds the lock
     */
    public synchronized boolean tryLock(String lockObject, long waitSeconds) throws ServiceException {
        checkFree(lockObject);
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(Math.max(0, waitSeconds));
        while (true) {
            if (acquire(lockObject)) {
                return true;
            }
            if (System.currentTimeMillis() >= deadline) {
                return false;
            }
            pause();
        }
    }

    /**
     * Waits until the lock is taken.
     */
    public synchronized void lock(String lockObject) throws ServiceException {
        checkFree(lockObject);
        while (!acquire(lockObject)) {
            pause();
        }
    }

    /**
     * Releases the lock held by this instance; nothing happens when it holds none.
     */
    public synchronized void unLock() throws ServiceException {
        if (lockedKey == null) {
            return;
        }
        String key = lockedKey;
        lockedKey = null;
        if (renewTask != null) {
            renewTask.cancel(false);
            renewTask = null;
        }
        Object result = eval(RELEASE_SCRIPT, key, token);
        if (!Long.valueOf(1L).equals(result)) {
            LOGGER.warn("Lock {} was no longer held when released", key);
        }
    }

    /**
     * Whether anyone holds the named lock now.
     */
    public boolean isLocked(String lockObject) throws ServiceException {
        String key = toKey(lockObject);
        try (Jedis jedis = connect()) {
            return jedis.exists(key);
        } catch (JedisException e) {
            throw redisError(e);
        }
    }

    private boolean acquire(String lockObject) throws ServiceException {
        String key = toKey(lockObject);
        String result;
        try (Jedis jedis = connect()) {
            result = jedis.set(key, token, SetParams.setParams().nx().px(LEASE_MILLIS));
        } catch (JedisException e) {
            throw redisError(e);
        }
        if (!"OK".equals(result)) {
            return false;
        }
        lockedKey = key;
        renewTask = RENEWER.scheduleAtFixedRate(() -> renew(key), RENEW_MILLIS, RENEW_MILLIS, TimeUnit.MILLISECONDS);
        return true;
    }

    private void renew(String key) {
        try {
            Object result = eval(RENEW_SCRIPT, key, token, String.valueOf(LEASE_MILLIS));
            if (!Long.valueOf(1L).equals(result)) {
                LOGGER.warn("Lock {} was lost before it was released", key);
                cancelRenew(key);
            }
        } catch (ServiceException e) {
            LOGGER.warn("Renew lock {} failed", key, e);
        }
    }

    private synchronized void cancelRenew(String key) {
        if (key.equals(lockedKey) && renewTask != null) {
            renewTask.cancel(false);
            renewTask = null;
        }
    }

    private Object eval(String script, String key, String... args) throws ServiceException {
        try (Jedis jedis = connect()) {
            return jedis.eval(script, Collections.singletonList(key), Arrays.asList(args));
        } catch (JedisException e) {
            throw redisError(e);
        }
    }

    private void checkFree(String lockObject) throws ServiceException {
        if (StringUtils.isEmpty(lockObject)) {
            throw new ServiceException("unicbb.distributedlock.param.error", "lock object is empty");
        }
        if (lockedKey != null) {
            throw new ServiceException("unicbb.distributedlock.state.error",
                "this lock already holds " + lockedKey);
        }
    }

    private static Jedis connect() throws ServiceException {
        Jedis jedis = RedisUtil.getJedis();
        if (jedis == null) {
            throw new ServiceException(REDIS_ERROR, "redis is not reachable");
        }
        return jedis;
    }

    private static void pause() throws ServiceException {
        try {
            Thread.sleep(RETRY_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ServiceException("unicbb.distributedlock.interrupted", "interrupted while waiting for lock");
        }
    }

    private static String toKey(String lockObject) {
        return KEY_PREFIX + lockObject;
    }

    private static ServiceException redisError(JedisException e) {
        ServiceException exception = new ServiceException(REDIS_ERROR, e.getMessage());
        exception.initCause(e);
        return exception;
    }
}
