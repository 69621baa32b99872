/*
 * Pins the ordering of VerInfo versions and how VersionComparerUtil treats null and empty
 * versions.
 */
package com.huawei.dsoe.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.dsoe.dsoemanagementservice.util.VersionComparerUtil;

import org.junit.jupiter.api.Test;

class VerInfoTest {
    /**
     * Integer.signum reduces compareTo to -1, 0 or 1, so the asserts do not depend on the size of
     * the difference.
     */
    private static int cmp(String a, String b) {
        return Integer.signum(VerInfo.fromString(a).compareTo(VerInfo.fromString(b)));
    }

    @Test
    void missingPartsSortBelowZero() {
        // A version with fewer parts sorts below one with a further zero part.
        assertEquals(-1, cmp("3", "3.0"));
        assertEquals(-1, cmp("3.0", "3.0.0"));
        // Parts compare as numbers, so 3.10.0 beats 3.9.9 even though "10" is below "9" as text.
        assertEquals(1, cmp("3.10.0", "3.9.9"));
    }

    @Test
    void releaseSortsAboveItsSnapshotsAndLabelBelowTimestamp() {
        assertEquals(1, cmp("3.1.2", "3.1.2-SNAPSHOT"));
        assertEquals(-1, cmp("3.1.2-SNAPSHOT", "3.1.2.20240101120000"));
        assertEquals(-1, cmp("3.1.2.20240101120000", "3.1.2.20240102120000"));
        // Equal after parsing: the leading zero of 0630 and the trailing .q part make no
        // difference.
        assertEquals(VerInfo.fromString("3.1.0630.q"), VerInfo.fromString("3.1.630"));
    }

    @Test
    void emptyVersionCountsAsLessThan() {
        assertTrue(VersionComparerUtil.compareVersionLessThan(null, "1.0.0"));
        // Two empty versions still count as less-than.
        assertTrue(VersionComparerUtil.compareVersionLessThan("", ""));
        assertTrue(VersionComparerUtil.compareVersionLessThan("1.0.0", "1.0.1"));
        assertFalse(VersionComparerUtil.compareVersionLessThan("1.0.1", "1.0.0"));
    }
}
