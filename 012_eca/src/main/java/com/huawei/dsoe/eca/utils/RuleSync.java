/*
 * Holds process-wide, thread-safe state for each rule package name: the last recorded update time
 * and one reentrant lock. The lock is created on first request and then reused, so every caller
 * asking for the same name shares one lock.
 */
package com.huawei.dsoe.eca.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class RuleSync {
    // 保存规则包最近更新时间
    private static final Map<String, Long> DB_RULE_LATEST_TIME = new ConcurrentHashMap<>();

    // 保存规则包名, 一个规则包一把锁
    private static final Map<String, Lock> RULE_PACKAGE_NAME = new ConcurrentHashMap<>();

    private RuleSync() {
    }

    public static Long getLatestTime(String pkgName) {
        // Unknown or removed package names report 0 instead of null.
        return DB_RULE_LATEST_TIME.getOrDefault(pkgName, 0L);
    }

    public static void setLatestTime(String pkgName, Long latestTime) {
        DB_RULE_LATEST_TIME.put(pkgName, latestTime);
    }

    public static void removeLatestTime(String pkgName) {
        DB_RULE_LATEST_TIME.remove(pkgName);
    }

    public static Lock getRulePackageLock(String pkgName) {
        return RULE_PACKAGE_NAME.computeIfAbsent(pkgName, name -> new ReentrantLock());
    }

}
