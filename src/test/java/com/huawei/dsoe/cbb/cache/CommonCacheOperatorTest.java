/*
 * Exercises one CommonCacheOperator through plain writes, reads and clears, through the
 * conditional writes and their expiry, and across two domains, checking what each call returns.
 * Each test instance draws its own random key, so tests do not share a value.
 */
package com.huawei.dsoe.cbb.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * The cache operator on the local Redis.
 */
class CommonCacheOperatorTest {
    private final String key = UUID.randomUUID().toString();

    private final CommonCacheOperator<String> cache = new CommonCacheOperator<>("tests-core-a");

    @Test
    void valueIsStoredReadAndCleared() {
        assertTrue(cache.set(key, "1.0.2"));
        assertEquals("1.0.2", cache.get(key, String.class));
        assertEquals(1, cache.clear(key));
        assertNull(cache.get(key, String.class));
        // A second clear of the key that is already gone reports 0 removed instead of failing.
        assertEquals(0, cache.clear(key));
    }

    @Test
    void nxWritesOnlyANewKeyAndXxOnlyAnExistingOne() throws InterruptedException {
        // The key is absent at this point, so the only-if-present write is refused. Both refused
        // writes with 10000 store nothing, which leaves the 200 of the accepted setXx as the
        // lifetime checked after the sleep.
        assertFalse(cache.setXx(key, "x", 10000));
        assertTrue(cache.setNx(key, "first", 200));
        assertFalse(cache.setNx(key, "second", 10000));
        assertTrue(cache.setXx(key, "third", 200));
        assertEquals("third", cache.get(key, String.class));
        // Sleeping twice that 200 lets the value expire.
        Thread.sleep(400);
        assertNull(cache.get(key, String.class));
    }

    @Test
    void domainsKeepTheirOwnKeys() {
        CommonCacheOperator<String> otherDomain = new CommonCacheOperator<>("tests-core-b");
        assertTrue(cache.set(key, "a"));
        assertNull(otherDomain.get(key, String.class));
        // The same key is still free in the second domain, so its only-if-absent write succeeds
        // and the first domain's value stays as it was.
        assertTrue(otherDomain.setNx(key, "b", 10000));
        assertEquals("a", cache.get(key, String.class));
        cache.clear(key);
        otherDomain.clear(key);
    }
}
