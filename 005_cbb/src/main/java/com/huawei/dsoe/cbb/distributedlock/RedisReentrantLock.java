package com.huawei.dsoe.cbb.distributedlock;

import com.huawei.dsoe.cbb.distributedlock.extend.RedisLockLeaseTimeRefresher;
import com.huawei.dsoe.cbb.distributedlock.redis.Block;
import com.huawei.dsoe.cbb.distributedlock.sync.FairRedisSync;
import com.huawei.dsoe.cbb.distributedlock.sync.NonFairRedisSync;
import com.huawei.dsoe.cbb.distributedlock.sync.RedisSync;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

/**
 * redis可重入分布式锁，默认非公平，可选公平模式
 *
 */
public class RedisReentrantLock extends AbstractReentrantLock<RedisSync> {

    /**
     * 自动延续分布式锁租期
     */
    protected final boolean autoRefresh;

    /**
     * 阻塞的channel
     */
    protected final String channel;

    /**
     * 构造一个可重入分布式锁
     *
     * @param object 加锁对象
     */
    public RedisReentrantLock(Object object) {
        super(object, new NonFairRedisSync());
        this.autoRefresh = false;
        this.channel = object.toString();
    }

    /**
     * 构造一个可重入分布式锁
     *
     * @param object      加锁对象
     * @param autoRefresh 是否自动延长租约
     */
    public RedisReentrantLock(Object object, boolean autoRefresh) {
        super(object, new NonFairRedisSync());
        this.autoRefresh = autoRefresh;
        this.channel = object.toString();
    }

    /**
     * 构造一个可重入分布式锁
     *
     * @param object      加锁对象
     * @param fair        是否公平锁
     * @param autoRefresh 是否自动延长租约
     */
    public RedisReentrantLock(Object object, boolean fair, boolean autoRefresh) {
        super(object, fair ? new FairRedisSync() : new NonFairRedisSync());
        this.autoRefresh = autoRefresh;
        // In fair mode each waiter gets its own channel by appending identify. Non-fair waiters
        // share the channel named after the object.
        this.channel = object.toString() + (fair ? identify : "");
    }

    @Override
    public void lock() {
        // 循环尝试获取锁
        while (!sync.lockAcquire(defaultLeaseTime, identify, object.toString())) {
            // 阻塞等待. The wait ends after one lease at most: a release notice published before the
            // subscribe is missed, and a lease that runs out publishes none.
            Block.getInstance().blocking(this.channel, defaultLeaseTime);
        }
        // The lease is registered for refresh only after the lock is held.
        if (autoRefresh) {
            RedisLockLeaseTimeRefresher.getInstance().add(object.toString(), identify, defaultLeaseTime);
        }
    }

    @Override
    public boolean tryLock() {
        boolean result = sync.tryLockAcquire(defaultLeaseTime, identify, object.toString());
        if (result && autoRefresh) {
            RedisLockLeaseTimeRefresher.getInstance().add(object.toString(), identify, defaultLeaseTime);
        }
        return result;
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) {
        // The parent delegates to the three-argument override below. Refresh is registered here
        // because that overload never does it.
        boolean res = super.tryLock(time, unit);
        if (res && autoRefresh) {
            RedisLockLeaseTimeRefresher.getInstance().add(object.toString(), identify, defaultLeaseTime);
        }
        return res;
    }

    @Override
    public boolean tryLock(long waitTime, long leaseTime, TimeUnit unit) {
        // Turns the wait into an absolute deadline, e.g. 2 SECONDS gives now + 2000 ms.
        long endTime = System.currentTimeMillis() + unit.toMillis(waitTime);
        do {
            // This uses the caller's leaseTime, not the default.
            boolean result = sync.lockAcquire(unit.toMillis(leaseTime), identify, object.toString());
            if (result) {
                return true;
            }
            if (endTime <= System.currentTimeMillis()) {
                break;
            }
            // Waits at most the remaining time before retrying, once more after the deadline too,
            // since a missed notice leaves the wait to run out.
            Block.getInstance().blocking(this.channel, endTime - System.currentTimeMillis());
        } while (true);
        // On timeout the failed attempt is reported to sync under this identify.
        sync.acquireFailed(identify, object.toString());
        return false;
    }

    @Override
    public void unlock() throws IllegalMonitorStateException {
        // This throws first if the lock is not held, so the refresher entry is removed only after
        // a successful release.
        super.unlock();
        if (autoRefresh) {
            RedisLockLeaseTimeRefresher.getInstance().remove(object.toString(), identify);
        }
    }

    @Override
    public void lockInterruptibly() {
        //该方法默认不提供实现，需子类去重写赋予实现
        throw new UnsupportedOperationException();
    }

    @Override
    public Condition newCondition() {
        //该方法默认不提供实现，需子类去重写赋予实现
        throw new UnsupportedOperationException();
    }
}
