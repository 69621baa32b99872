/*
 * Locks member services by mapping each ServiceInfo to a string key and delegating to
 * LockOperator. The key is rootServiceId:roleName:primaryKey when both the root id and the primary
 * key are non-empty; otherwise it is the service id. lock turns a failed tryLock into a 409
 * conflict that names the member. unLock and isLocked build the key the same way, so they act on
 * the lock that lock took only if those three fields, or the id, are unchanged between the calls.
 */
package com.huawei.dsoe.dsoemanagementservice.operator;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 级联成员服务加锁器
 * @see LockOperator
 *
 */
@Lazy
@Service
public class CascadeLockOperator {
    
    /**
     * LOGGER
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CascadeLockOperator.class);
    
    /**
     * 分隔符
     */
    private static final char SPLIT_CHAR = ':';
    
    @Lazy
    @Autowired
    private LockOperator lockOperator;
    
    /**
     * 锁定ServiceInfo方法
     * @param member ServiceInfo
     * @throws ServiceException ServiceException
     */
    public void lock(ServiceInfo member) throws ServiceException  {
        String lockKey = getLockKey(member);
        
        LOGGER.warn("Lock member service : {} : {}", lockKey, member.getId());
        
        // A false result means the key is already held. The method does not retry; it reports the
        // conflict to the caller.
        boolean result = lockOperator.tryLock(lockKey);
        if (!result) {
            LOGGER.error("Lock member service : {} : {} failed", lockKey, member.getId());
            // The 409 status and the member's name are passed into the conflict error so the
            // client can see which service is busy.
            throw new BadReqException(ExceptionErrorCode.OPER_UNFINISHEDSERVICE_CONFLICT, 409, 
                    new String[]{member.getName()});
        } else {
            LOGGER.warn("Lock member service : {} : {} succeed", lockKey, member.getId());
        }
    }
    
    /**
     * 解锁ServiceInfo方法
     * @param member ServiceInfo
     * @throws ServiceException ServiceException
     */
    public void unLock(ServiceInfo member) throws ServiceException {
        String lockKey = getLockKey(member);
        
        LOGGER.warn("Unlock member service : {} : {}", lockKey, member.getId());
        
        // Nothing here checks whether this caller holds the lock; the key is handed to
        // LockOperator as is.
        lockOperator.unLock(lockKey);
    }
    
    /**
     * 返回ServiceInfo是否已锁定
     * @param member ServiceInfo
     * @return 是否已锁定
     * @throws ServiceException ServiceException
     */
    public boolean isLocked(ServiceInfo member) throws ServiceException {
        return lockOperator.isLocked(getLockKey(member));
    }
    
    /**
     * 返回加锁键
     * @param member ServiceInfo
     * @return 加锁键
     */
    public String getLockKey(ServiceInfo member) {
        // Both rootServiceId and primaryKey must be non-empty to use the composite key; roleName
        // is not checked.
        if (StringUtils.isNotEmpty(member.getRootServiceId()) 
                && StringUtils.isNotEmpty(member.getPrimaryKey())) {
            // The key for root "r1", role "vm" and primary key "k9" is "r1:vm:k9". A null roleName
            // becomes the text "null" through string concatenation, giving "r1:null:k9".
            return member.getRootServiceId() + SPLIT_CHAR + member.getRoleName() + SPLIT_CHAR + member.getPrimaryKey();
        } else {
            return member.getId();
        }
    }
    
}
