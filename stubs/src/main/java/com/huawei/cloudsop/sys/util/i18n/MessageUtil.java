/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * the localized text of a message key, read from the same resource bundles as ResourceUtil.
 */
package com.huawei.cloudsop.sys.util.i18n;

import java.util.Locale;

public final class MessageUtil {
    private MessageUtil() {
    }

    /**
     * The text of key in the locale, or key itself when no bundle holds it.
     */
    public static String getMessage(String key, Locale locale) {
        return ResourceUtil.getMessage(key, locale);
    }
}
