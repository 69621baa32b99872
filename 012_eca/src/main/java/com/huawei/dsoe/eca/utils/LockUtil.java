/*
 * Acquires and releases distributed pessimistic locks. lock makes one bounded attempt and returns
 * null on failure, and unlock accepts that null, so the two can be paired without extra checks.
 * lockRecord turns a failed attempt on a closed-loop record into a 409 conflict.
 */
package com.huawei.dsoe.eca.utils;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.netmatrix.unicbb.distributedlock.PessimisticLock;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LockUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(LockUtil.class);

    /**
     * Wait limit passed to tryLock; its time unit is defined by PessimisticLock.
     */
    private static final int WAITE_TIME = 3;

    private LockUtil() {
    }

    public static PessimisticLock lock(String lockId) throws ServiceException {
        PessimisticLock pessimisticLock = new PessimisticLock();
        boolean isLock = pessimisticLock.tryLock(lockId, WAITE_TIME);
        // A null result means the lock was not obtained within the wait, so callers must check for
        // null before relying on it.
        return isLock ? pessimisticLock : null;
    }

    public static void unlock(PessimisticLock lock) throws ServiceException {
        if (Objects.nonNull(lock)) {
            lock.unLock();
        }
    }

    /**
     * 锁住数据库记录
     *
     * @param recordId 闭环记录ID
     * @return 获取到的锁
     * @throws ServiceException 记录已被其他用户锁住
     */
    public static PessimisticLock lockRecord(String recordId) throws ServiceException {
        // Record locks use the key "ECA_" plus the record ID, so record 42 locks "ECA_42".
        PessimisticLock lock = LockUtil.lock("ECA_" + recordId);
        if (Objects.isNull(lock)) {
            LOGGER.error("ClosedLoopRecord {} is operated by another user", recordId);
            // A busy record is reported as a 409 conflict, not as a missing lock.
            throw new BadReqException("closedloop.eca.operation_conflict.error", 409);
        }
        return lock;
    }
}
