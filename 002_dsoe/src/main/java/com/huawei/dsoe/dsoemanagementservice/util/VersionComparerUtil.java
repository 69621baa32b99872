/*
 * Compares two version strings through VerInfo and reports true whenever either side is missing.
 */
package com.huawei.dsoe.dsoemanagementservice.util;

import com.huawei.dsoe.upgrade.VerInfo;

import org.apache.commons.lang.StringUtils;

public final class VersionComparerUtil {
    private VersionComparerUtil() {
    }

    /**
     * Returns true for a null or empty string on either side. Otherwise it returns true only when
     * VerInfo orders the source strictly before the target, so equal versions give false.
     */
    public static boolean compareVersionLessThan(String srcVersion, String dstVersion) {
        if (StringUtils.isEmpty(srcVersion) || StringUtils.isEmpty(dstVersion)) {
            return true;
        }

        VerInfo srcVersionInfo = VerInfo.fromString(srcVersion);
        VerInfo dstVersionInfo = VerInfo.fromString(dstVersion);

        return srcVersionInfo
            .compareTo(dstVersionInfo) < 0;
    }
}
