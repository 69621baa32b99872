/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.util.system.SysEnvironment, written from its
 * callers in this project. The system's language as a Locale (setting bsp.oss.lang / OSS_LANG, default en_US).
 */
package com.huawei.netmatrix.unicbb.util.system;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.util.Locale;

public final class SysEnvironment {
    private SysEnvironment() {
    }

    public static Locale getLocale() {
        return DefaultEnvUtil.getOssLocale();
    }
}
