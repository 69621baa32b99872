/*
 * Locks and unlocks a service's member tree through LockOperator. lockMembers locks every
 * descendant in depth-first order and, if any lock fails, releases the ones already taken and
 * rethrows. The unlock methods log failures instead of throwing, so release loops always reach
 * every member.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.sync;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.LockOperator;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 一致性修复加锁帮助类
 */
@Service
public class SyncLockHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(SyncLockHelper.class);

    @Resource
    private LockOperator lockOperator;

    /**
     * 给所有成员服务加锁,失败时释放已加的锁
     *
     * @param serviceInfo 根服务
     * @throws ServiceException
     */
    public void lockMembers(ServiceInfo serviceInfo) throws ServiceException {
        List<ServiceInfo> members = new ArrayList<>();
        collectMembers(serviceInfo, members);
        if (CollectionUtils.isEmpty(members)) {
            return;
        }
        List<ServiceInfo> lockedList = new ArrayList<>();
        try {
            for (ServiceInfo member : members) {
                lockOperator.lock(member);
                lockedList.add(member);
            }
        } catch (ServiceException exception) {
            // Only successfully locked members are rolled back; the member whose lock failed never
            // reached lockedList.
            for (ServiceInfo member : lockedList) {
                unLock(member);
            }
            throw exception;
        }
    }

    /**
     * 解除所有成员服务的锁
     * @param members 成员服务集合
     */
    public void unlockMembers(List<ServiceInfo> members) {
        if (CollectionUtils.isNotEmpty(members)) {
            for (ServiceInfo member : members) {
                unLock(member);
            }
        }
    }

    /**
     * Pre-order and without the starting service itself: A with members [B (with D), C] yields [B,
     * D, C].
     */
    public void collectMembers(ServiceInfo serviceInfo, List<ServiceInfo> members) {
        if (CollectionUtils.isNotEmpty(serviceInfo.getMemberServiceList())) {
            for (ServiceInfo member : serviceInfo.getMemberServiceList()) {
                members.add(member);
                collectMembers(member, members);
            }
        }
    }

    public void unLock(ServiceInfo serviceInfo) {
        try {
            lockOperator.unLock(serviceInfo);
        } catch (ServiceException e) {
            LOGGER.warn("Unlock service {} failed", serviceInfo.getId());
        }
    }
}
