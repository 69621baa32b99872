/*
 * Caches statistic results for a short time and guards each statistics query with a distributed
 * lock named by the caller's key. applyQuerying makes one lock attempt and, on success, keeps the
 * lock object in pessimisticLockMap. A later removeQuerying with the same key on the same bean can
 * then release it, so the two calls must be paired per key.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.cache;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.cache.CommonCacheOperator;
import com.huawei.dsoe.dsoemanagementservice.model.StatisticResult;
import com.huawei.netmatrix.unicbb.distributedlock.PessimisticLock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class StatisticsCacheManager {
    private static final String DOMAIN_NAME = "statisticResult";

    /**
     * 5 * 1000L = 5 000 ms, passed with each stored result.
     */
    private static final long EXPIRE_TIME_MILLISECONDS = 5 * 1000L;

    private final Map<String, PessimisticLock> pessimisticLockMap = new ConcurrentHashMap<>();

    private final CommonCacheOperator<StatisticResult> cacheOperator = new CommonCacheOperator<> (DOMAIN_NAME);

    public StatisticResult getStatisticResult(String redisKey) {
        return cacheOperator.get (redisKey, StatisticResult.class);
    }

    public void putStatisticResult(String redisKey, StatisticResult statisticResult) {
        cacheOperator.setNx (redisKey, statisticResult, EXPIRE_TIME_MILLISECONDS);
    }

    public synchronized Boolean applyQuerying(String key) throws ServiceException {
        PessimisticLock lock = new PessimisticLock ();
        String lockedObject = key;
        // 0 is passed as the second argument. A failed attempt stores nothing, so a later
        // removeQuerying for that key finds no lock and does nothing.
        boolean success = lock.tryLock (lockedObject, 0);
        if (success) {
            pessimisticLockMap.put (lockedObject, lock);
        }
        return success;
    }

    public synchronized void removeQuerying(String key) throws ServiceException {
        String lockedObject = key;
        // Removing the lock before unlocking releases each successful apply at most once; an
        // unknown key is ignored.
        PessimisticLock lock = pessimisticLockMap.remove (lockedObject);
        if (lock != null) {
            lock.unLock ();
        }
    }
}
