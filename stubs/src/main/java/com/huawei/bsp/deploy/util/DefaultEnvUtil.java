/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * where the application lives and how it is named, read from settings. Each value comes from a system
 * property, else an environment variable, else a default on this machine:
 *   bsp.app.root       / APP_ROOT       app root folder         (default: the working directory)
 *   bsp.app.name       / APP_NAME       application name        (default: dsoemanagementservice)
 *   bsp.process.name   / PROCESS_NAME   process name            (default: the application name)
 *   bsp.app.conf.file  / APP_CONF_FILE  application JSON config (default: <app root>/conf/app.json)
 *   bsp.app.log.dir    / APP_LOG_DIR    log folder              (default: <app root>/log)
 *   bsp.app.share.dir  / APP_SHARE_DIR  shared folder           (default: <app root>/share)
 *   bsp.oss.lang       / OSS_LANG       language, e.g. en_US    (default: en_US)
 */
package com.huawei.bsp.deploy.util;

import java.io.File;
import java.util.Locale;

import stubs.Settings;

public final class DefaultEnvUtil {
    private static final String DEFAULT_APP_NAME = "dsoemanagementservice";

    private static final String DEFAULT_LANG = "en_US";

    private DefaultEnvUtil() {
    }

    public static String getAppRoot() {
        return Settings.get("bsp.app.root", "APP_ROOT", System.getProperty("user.dir"));
    }

    public static String getAppName() {
        return Settings.get("bsp.app.name", "APP_NAME", DEFAULT_APP_NAME);
    }

    public static String getProcessName() {
        return Settings.get("bsp.process.name", "PROCESS_NAME", getAppName());
    }

    public static String getAppConfFile() {
        return Settings.get("bsp.app.conf.file", "APP_CONF_FILE",
            getAppRoot() + File.separator + "conf" + File.separator + "app.json");
    }

    public static String getAppLogDir() {
        return Settings.get("bsp.app.log.dir", "APP_LOG_DIR", getAppRoot() + File.separator + "log");
    }

    public static String getAppShareDir() {
        return Settings.get("bsp.app.share.dir", "APP_SHARE_DIR", getAppRoot() + File.separator + "share");
    }

    /**
     * The language of the system, as language_COUNTRY (e.g. en_US).
     */
    public static String getOssLang() {
        return Settings.get("bsp.oss.lang", "OSS_LANG", DEFAULT_LANG);
    }

    /**
     * The locale of getOssLang().
     */
    public static Locale getOssLocale() {
        String[] parts = getOssLang().split("[_-]", 2);
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
