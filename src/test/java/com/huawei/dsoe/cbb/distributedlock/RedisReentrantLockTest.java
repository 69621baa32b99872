/*
 * Checks the re-entrant Redis lock with two holders of one lock name. It covers exclusion between
 * them, re-entry and hold counting, unlock by a non-holder, timed waits that give up or are woken
 * by a release, and a lease that runs out without a release. Each test instance builds its own
 * random name, so a lock left held by one test does not block the next.
 */
package com.huawei.dsoe.cbb.distributedlock;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The re-entrant distributed lock on the local Redis. A holder is a lock object together with the
 * thread that built it, so the second holder is built on another thread.
 */
class RedisReentrantLockTest {
    private final String name = "tests-core-lock-" + UUID.randomUUID();

    /**
     * Building the lock on a common-pool thread and waiting for the result gives a second holder
     * that is not the test thread.
     */
    private RedisReentrantLock otherHolder() throws Exception {
        return CompletableFuture.supplyAsync(() -> new RedisReentrantLock(name)).get();
    }

    @Test
    void lockIsExclusiveUntilReleased() throws Exception {
        RedisReentrantLock mine = new RedisReentrantLock(name);
        RedisReentrantLock other = otherHolder();

        mine.lock();
        assertFalse(other.tryLock());
        mine.unlock();
        assertTrue(other.tryLock());
        // The holder that just released cannot take the lock back while the other one holds it.
        assertFalse(mine.tryLock());
        other.unlock();
    }

    @Test
    void sameHolderReentersAndReleasesOnLastUnlock() throws Exception {
        RedisReentrantLock mine = new RedisReentrantLock(name);
        RedisReentrantLock other = otherHolder();

        mine.lock();
        // Holds are counted: lock plus tryLock makes two, so the first unlock still keeps the
        // other holder out.
        assertTrue(mine.tryLock());
        mine.unlock();
        assertFalse(other.tryLock());
        mine.unlock();
        assertTrue(other.tryLock());
        other.unlock();
    }

    @Test
    void unlockWithoutHoldingFails() throws Exception {
        RedisReentrantLock mine = new RedisReentrantLock(name);
        assertThrows(IllegalMonitorStateException.class, mine::unlock);

        RedisReentrantLock other = otherHolder();
        other.lock();
        // Unlock also fails when the lock is held, but by the other holder.
        assertThrows(IllegalMonitorStateException.class, mine::unlock);
        other.unlock();
    }

    @Test
    void waiterIsWokenByTheReleaseAndGivesUpAfterItsWait() throws Exception {
        RedisReentrantLock mine = new RedisReentrantLock(name);
        RedisReentrantLock other = otherHolder();
        mine.lock();

        long start = System.nanoTime();
        // The timed attempt has to wait out its full 300 ms before it gives up.
        assertFalse(other.tryLock(300, TimeUnit.MILLISECONDS));
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(300));

        CompletableFuture<Boolean> waiter = CompletableFuture.supplyAsync(() -> other.tryLock(10, TimeUnit.SECONDS));
        // The 300 ms pause lets the waiter start waiting before the release. Getting the lock
        // within 2 s, well inside its 10 s wait, shows that the release woke it.
        Thread.sleep(300);
        start = System.nanoTime();
        mine.unlock();
        assertTrue(waiter.get(5, TimeUnit.SECONDS));
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(2));
        other.unlock();
    }

    @Test
    void waiterTakesALockWhoseLeaseRanOutWithoutARelease() throws Exception {
        RedisReentrantLock mine = new RedisReentrantLock(name);
        RedisReentrantLock other = otherHolder();

        // The arguments are a 100 ms wait and a 200 ms lease. With no unlock, the other holder
        // gets the lock within its 1 s wait once the lease ends.
        assertTrue(mine.tryLock(100, 200, TimeUnit.MILLISECONDS));
        assertTrue(other.tryLock(1, TimeUnit.SECONDS));
        other.unlock();

        assertTrue(mine.tryLock(100, 200, TimeUnit.MILLISECONDS));
        // An untimed lock must also take the lease that ran out. The 10 s bound on get keeps a
        // hang from stalling the run.
        CompletableFuture.runAsync(other::lock).get(10, TimeUnit.SECONDS);
        other.unlock();
    }

    @Test
    void leaseRunsOut() throws Exception {
        RedisReentrantLock mine = new RedisReentrantLock(name);
        RedisReentrantLock other = otherHolder();

        assertTrue(mine.tryLock(100, 200, TimeUnit.MILLISECONDS));
        assertFalse(other.tryLock());
        // 400 ms is twice the 200 ms lease, so a tryLock with no wait succeeds afterwards.
        Thread.sleep(400);
        assertTrue(other.tryLock());
        other.unlock();
    }
}
