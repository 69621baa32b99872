/*
 * Splits "name-version" package strings at the last hyphen, keeping a trailing "-SNAPSHOT" with
 * the version, through three methods that share one split rule.
 */
package com.huawei.dsoe.util;

import org.apache.commons.lang3.tuple.Pair;

public final class PkgNameVer {
    private static final String PACKAGE_VERSION_SEP = "-";

    private PkgNameVer() {
    }

    /**
     * 1、从包名中解析出更新包名和更新包版本
     */
    public static Pair<String, String> separateTypeVersion(String pkgNameWithVer) {
        // "my-svc-1.0-SNAPSHOT" gives ("my-svc", "1.0-SNAPSHOT"), and "my-svc-1.0" gives
        // ("my-svc", "1.0"). Because idx must be above 0, "svc" and "-1.0" come back whole with a
        // null version.
        int idx = pkgNameWithVer.lastIndexOf(PACKAGE_VERSION_SEP);
        if (idx > 0 && pkgNameWithVer.substring(idx + 1).equals("SNAPSHOT")) {
            idx = pkgNameWithVer.lastIndexOf(PACKAGE_VERSION_SEP, idx - 1);
        }
        if (idx > 0) {
            String serviceType = pkgNameWithVer.substring(0, idx);
            String version = pkgNameWithVer.substring(idx + 1);
            return Pair.of(serviceType, version);
        } else {
            return Pair.of(pkgNameWithVer, null);
        }
    }

    /**
     * Same split as separateTypeVersion, returning only the name.
     */
    public static String separateType(String pkgNameWithVer) {
        int idx = pkgNameWithVer.lastIndexOf(PACKAGE_VERSION_SEP);
        if (idx > 0 && pkgNameWithVer.substring(idx + 1).equals("SNAPSHOT")) {
            idx = pkgNameWithVer.lastIndexOf(PACKAGE_VERSION_SEP, idx - 1);
        }
        return (idx > 0) ? pkgNameWithVer.substring(0, idx) : pkgNameWithVer;
    }

    public static String separateVersion(String pkgNameWithVer) {
        int idx = pkgNameWithVer.lastIndexOf(PACKAGE_VERSION_SEP);
        if (idx > 0 && pkgNameWithVer.substring(idx + 1).equals("SNAPSHOT")) {
            idx = pkgNameWithVer.lastIndexOf(PACKAGE_VERSION_SEP, idx - 1);
        }
        return (idx > 0) ? pkgNameWithVer.substring(idx + 1) : null;
    }
}
