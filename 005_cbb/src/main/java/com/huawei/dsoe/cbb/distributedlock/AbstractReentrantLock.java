/*
 * Base for distributed locks that hands acquire and release to a Sync, keyed by the locked
 * object's toString and an owner string of process name plus thread id. The two-argument tryLock
 * converts the wait to milliseconds and forwards it with a five-second lease to the three-argument
 * form, which subclasses must override since here it throws. unlock asks the Sync to release and
 * throws IllegalMonitorStateException when it reports failure.
 */
package com.huawei.dsoe.cbb.distributedlock;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.dsoe.cbb.distributedlock.sync.Sync;

import java.util.concurrent.TimeUnit;

/**
 * 通用可重入分布式锁，子类只需要声明具体分布式的island即可
 *
 * @param <T> 子类实现 只需要声明具体分布式的island即可
 */
public abstract class AbstractReentrantLock<T extends Sync> implements IDistributedLock {

    protected final T sync;

    protected final Object object;

    /**
     * 当前进程、当前线程
     */
    protected final String identify;

    /**
     * 默认租期（毫秒）
     */
    protected final long defaultLeaseTime = TimeUnit.SECONDS.toMillis(5L);

    protected AbstractReentrantLock(Object object, T sync) {
        this.object = object;
        this.sync = sync;
        // The owner is fixed from the constructing thread, so calls from other threads still act
        // under that thread's id.
        this.identify = getIdentify();
    }

    private String getIdentify() {
        return DefaultEnvUtil.getProcessName() + ":" + Thread.currentThread().getId();
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) {
        return tryLock(unit.toMillis(time), defaultLeaseTime, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean tryLock(long waitTime, long leaseTime, TimeUnit unit) {
        //该方法默认不提供实现，需子类去重写赋予实现
        throw new UnsupportedOperationException();
    }

    @Override
    public void unlock() throws IllegalMonitorStateException {
        boolean res = sync.unLockAcquire(identify, object.toString());
        if (!res) {
            throw new IllegalMonitorStateException(
                    "attempt to unlock lock" + object + ", not locked by current thread" + identify);
        }
    }
}
