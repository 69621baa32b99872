/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * system settings of the token helper. Whether calls between services carry a service (SIA) token is
 * set by the system property "tokenhelper.sia.enable" or the environment variable SIA_AUTH_ENABLE
 * (default: false); the locale is the system's (DefaultEnvUtil.getOssLocale()).
 */
package com.huawei.cloudsop.common.tokenhelper.util.env;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.util.Locale;

import stubs.Settings;

public final class SysEnvironment {
    private static final String SIA_PROPERTY = "tokenhelper.sia.enable";

    private static final String SIA_ENV = "SIA_AUTH_ENABLE";

    private SysEnvironment() {
    }

    public static boolean isEnableSIAAuth() {
        return Boolean.parseBoolean(Settings.get(SIA_PROPERTY, SIA_ENV, null));
    }

    public static Locale getLocale() {
        return DefaultEnvUtil.getOssLocale();
    }
}
