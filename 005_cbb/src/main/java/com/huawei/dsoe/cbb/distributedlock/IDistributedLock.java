package com.huawei.dsoe.cbb.distributedlock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

/**
 * 分布式锁接口 设计分布式的时候推荐
 *
 */
public interface IDistributedLock extends Lock {

    /**
     * 获取锁 尝试waitTime时长，获取到租约leaseTime，超期失效租约
     *
     * @param waitTime  获取锁等待时间
     * @param leaseTime 租约
     * @param unit      时间单位
     * @return 是否获取锁成功
     */
    boolean tryLock(long waitTime, long leaseTime, TimeUnit unit);
}
