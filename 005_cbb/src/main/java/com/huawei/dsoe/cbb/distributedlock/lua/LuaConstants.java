/*
 * Suffixes appended to a lock object's name to build its companion Redis keys: the waiter queue,
 * the release notification channel and the waiter set.
 */
package com.huawei.dsoe.cbb.distributedlock.lua;

/**
 * 定义Lua常量标识<br/>
 * 分布式锁采用Lua脚本对指定线程加锁和解锁，具体需要待加锁或解锁的线程标识用redis的set数据结构管理；具体加锁或解锁<br/>
 * 自旋（即加锁或者解锁失败）的线程使用Redis的队列管理；为提升自旋线程的加锁效率，使用Redis的PUB/SUB机制<br/>
 * 
 *
 */
public final class LuaConstants
{
    private LuaConstants()
    {
    }

    public static final String REDIS_QUEUE_SUFFIX = "_REDIS_QUEUE";

    public static final String REDIS_PUBSUB_SUFFIX = "_REDIS_CHANNEL";

    public static final String REDIS_SET_SUFFIX = "_REDIS_SET";
}
