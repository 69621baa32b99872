package com.huawei.dsoe.cbb.distributedlock.sync;

/**
 * <p>
 * redis 同步接口<br>
 * </p>
 *
 */
public interface RedisSync extends Sync
{
    /**
     * 加锁<br>
     * <p>
     * 具体在公平模式和非公平模式下分别交给子类实现<br>
     * </p>
     * 
     * @param leaseTime 分布式锁租期
     * @param identify 线程标识
     * @param object 分布式锁实体
     * @return {@code true} 加锁成功<br>
     *         {@code false} 加锁失败<br>
     */
    boolean lockAcquire(long leaseTime, String identify, String object);

    /**
     * This is a single attempt. The shared implementation always uses the non-fair try script.
     */
    boolean tryLockAcquire(long leaseTime, String identify, String object);

    /**
     * Parameter order differs from lockAcquire: identify comes first and leaseTime last.
     */
    void refreshLeaseTime(String identify, String object, long leaseTime);
}
