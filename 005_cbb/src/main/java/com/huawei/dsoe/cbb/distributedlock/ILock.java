package com.huawei.dsoe.cbb.distributedlock;

import java.util.concurrent.locks.Lock;

/**
 * 单机锁 进程内 线程间
 *
 */
public interface ILock extends Lock {
}
