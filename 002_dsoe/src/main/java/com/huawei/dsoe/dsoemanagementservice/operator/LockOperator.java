/*
 * Serialises work on a service by taking a PessimisticLock keyed by its lowercased ID and keeping
 * each held lock in a concurrent map. A later unLock with the same ID, in any letter case,
 * therefore releases the very instance that acquired it. The lock overloads throw a 409
 * BadReqException naming the service when the lock cannot be had, while tryLock returns the
 * outcome as a boolean. Overloads without a timeout use LOCK_WAIT_SECONDS, and each successful
 * lock or tryLock is meant to be paired with unLock.
 */
package com.huawei.dsoe.dsoemanagementservice.operator;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.netmatrix.unicbb.distributedlock.PessimisticLock;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class LockOperator {

    private static final Logger LOGGER = LoggerFactory.getLogger(LockOperator.class);

    /**
     * Default timeout handed to PessimisticLock.tryLock by the lock and tryLock overloads that
     * take none.
     */
    private static final int LOCK_WAIT_SECONDS = 5;

    //悲观锁Map
    private volatile Map<String, PessimisticLock> pessimisticLockMap = new ConcurrentHashMap<>();

    @Lazy
    @Autowired
    private LockHelper lockHelper;

    /**
     * 上锁服务
     *
     * @param serviceInfo 服务
     * @param timeout     服务锁超时时间
     */
    public void lock(ServiceInfo serviceInfo, int timeout) throws ServiceException {
        if (Objects.isNull(serviceInfo)) {
            LOGGER.warn("Lock service failed, service is null");
            return;
        }

        boolean lockResult = tryLock(serviceInfo.getId(), timeout);
        if (!lockResult) {
            LOGGER.warn("Lock service {} failed", serviceInfo.getId());
            // The name for the message comes from LockHelper.getBasicInfo. When the lock was
            // requested by ID alone the name is empty, so this failure path reads the service
            // record from the database.
            throw new BadReqException(ExceptionErrorCode.OPER_UNFINISHEDSERVICE_CONFLICT, 409,
                    new String[]{lockHelper.getBasicInfo(serviceInfo).getName()});
        }
        LOGGER.warn("Lock service {} succeed", serviceInfo.getId());
    }

    public void lock(ServiceInfo serviceInfo) throws ServiceException {
        lock(serviceInfo, LOCK_WAIT_SECONDS);
    }

    public void lock(String serviceID, int timeout) throws ServiceException {
        if (StringUtils.isEmpty(serviceID)) {
            LOGGER.warn("Lock service failed, serviceID is empty");
            return;
        }

        // Wraps the bare ID so both entry points share the same failure handling and conflict
        // message.
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.setId(serviceID);
        lock(serviceInfo, timeout);
    }

    public void lock(String serviceID) throws ServiceException {
        lock(serviceID, LOCK_WAIT_SECONDS);
    }

    public boolean tryLock(String serviceId) throws ServiceException {
        return tryLock(serviceId, LOCK_WAIT_SECONDS);
    }

    /**
     * 上锁服务
     *
     * @param serviceId 服务
     * @param timeout   服务锁超时时间
     * @return true:获取锁成功 false:获取锁失败
     */
    public boolean tryLock(String serviceId, int timeout) throws ServiceException {
        if (StringUtils.isEmpty(serviceId)) {
            LOGGER.warn("Lock service failed, serviceID is empty");
            // An empty ID counts as success, so callers go on without any lock being taken or
            // stored.
            return true;
        }

        LOGGER.warn("Lock service {}", serviceId);
        try {
            // A new lock object is made for each attempt and kept in the map only when acquired,
            // so unLock finds exactly the lock this call took.
            PessimisticLock lock = new PessimisticLock();
            String lockObject = getLockObject(serviceId);
            boolean result = lock.tryLock(lockObject, timeout);
            if(result) {
                pessimisticLockMap.put(lockObject, lock);
            }
            return result;
        } catch (Exception e) {
            LOGGER.error("pessimisticLock.tryLock failed", e);
            // Any failure inside the lock, including a runtime one, is logged and raised as
            // JEDIS_OPERATION_FAILED rather than returned as false.
            throw new BadReqException(
                ExceptionErrorCode.JEDIS_OPERATION_FAILED, new String[0]);
        }
    }

    /**
     * 解锁服务
     *
     * @param serviceID 服务ID
     */
    public void unLock(String serviceID) throws ServiceException {
        if (StringUtils.isEmpty(serviceID)) {
            LOGGER.warn("UnLock service failed, serviceID is empty");
            return;
        }
        try {
            // Removing the entry before releasing means a second unLock for the same ID finds
            // nothing and does nothing; an ID never locked through this map is likewise a no-op.
            PessimisticLock lock = pessimisticLockMap.remove(getLockObject(serviceID));
            if(lock != null) {
                lock.unLock();
            }
        } catch (Exception e) {
            LOGGER.error("pessimisticLock.unLockService failed", e);
            throw new BadReqException(
                    ExceptionErrorCode.JEDIS_OPERATION_FAILED, new String[0]);
        }
        LOGGER.warn("UnLock service {}", serviceID);
    }

    public void unLock(ServiceInfo serviceInfo) throws ServiceException {
        if (Objects.isNull(serviceInfo)) {
            LOGGER.warn("UnLock service failed, service is null");
            return;
        }
        unLock(serviceInfo.getId());
    }

    public boolean isLocked(String serviceID) {
        try {
            String lockObject = getLockObject(serviceID);

            // id非空时直接查询分布式锁状态，否则从本地map中查找锁
            if (StringUtils.isNotEmpty(lockObject)) {
                // Queries the lock state by key with a new PessimisticLock, so the answer does not
                // depend on this instance's map.
                return new PessimisticLock().isLocked(lockObject);
            } else {
                PessimisticLock lock = pessimisticLockMap.get(lockObject);
                if(lock == null) {
                    return false;
                }
                return lock.isLocked(lockObject);
            }
        } catch (Exception e) {
            // Errors are logged and reported as not locked rather than thrown.
            LOGGER.error("isServiceLocked failed", e);
        }
        return false;
    }

    private String getLockObject(String serviceID) {
        // Null maps to the empty key, and Locale.ROOT keeps lowercasing independent of the server
        // locale, so "ABC" and "abc" share one lock.
        return serviceID == null ? "" : StringUtils.lowerCase(serviceID, Locale.ROOT);
    }
}
