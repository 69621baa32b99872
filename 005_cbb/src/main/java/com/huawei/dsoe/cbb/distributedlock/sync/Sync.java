package com.huawei.dsoe.cbb.distributedlock.sync;

/**
 * <p>
 * 同步接口，定义解锁与加锁失败的处理<br>
 * </p>
 * 
 *
 */
public interface Sync
{
    /**
     * 获取解锁结果<br/>
     * 
     * @param identify 标识客户端的线程标识
     * @param object 加锁的实体
     * @return {@code true}解锁成功，{@code false}解锁失败
     */
    boolean unLockAcquire(String identify, String object);

    /**
     * 加锁失败，需要进入自旋<br>
     * 
     * @param identify 标识客户端的线程标识
     * @param object 加锁的实体
     */
    void acquireFailed(String identify, String object);
}
