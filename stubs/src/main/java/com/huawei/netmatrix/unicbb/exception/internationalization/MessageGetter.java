/*
 * Stand-in for the outside framework interface
 * com.huawei.netmatrix.unicbb.exception.internationalization.MessageGetter, written from its callers in this
 * project. Looks up a localized message by key and fills its placeholders.
 */
package com.huawei.netmatrix.unicbb.exception.internationalization;

import java.util.Locale;

public interface MessageGetter {
    /**
     * The message of the key in the locale with {0}, {1}... filled from args; the key itself when unknown.
     */
    String getMessage(String key, Locale locale, Object... args);
}
