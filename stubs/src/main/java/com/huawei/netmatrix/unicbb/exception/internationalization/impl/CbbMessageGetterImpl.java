/*
 * Stand-in for the outside framework class
 * com.huawei.netmatrix.unicbb.exception.internationalization.impl.CbbMessageGetterImpl, written from its callers in
 * this project. Reads the framework's own messages from the classpath file
 * i18n/<lang>/sdnobasecbb_errorcode.properties (any Chinese locale reads zh_CN, a missing language falls back to
 * en_US) and formats them with MessageFormat.
 */
package com.huawei.netmatrix.unicbb.exception.internationalization.impl;

import com.huawei.netmatrix.unicbb.exception.internationalization.MessageGetter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class CbbMessageGetterImpl implements MessageGetter {
    private static final Logger LOGGER = LoggerFactory.getLogger(CbbMessageGetterImpl.class);

    private static final String DEFAULT_LANG = "en_US";

    private static final String RESOURCE_NAME = "sdnobasecbb_errorcode.properties";

    private static final Map<String, Properties> CACHE = new ConcurrentHashMap<>();

    @Override
    public String getMessage(String key, Locale locale, Object... args) {
        if (key == null) {
            return null;
        }
        String text = load(toLang(locale)).getProperty(key);
        if (text == null) {
            text = load(DEFAULT_LANG).getProperty(key);
        }
        if (text == null) {
            return key;
        }
        if (args == null || args.length == 0) {
            return text;
        }
        return MessageFormat.format(text.replace("'", "''"), args);
    }

    /**
     * "zh_CN" for any Chinese locale, else the locale's own name, en_US when there is none.
     */
    public static String toLang(Locale locale) {
        if (locale == null) {
            return DEFAULT_LANG;
        }
        if ("zh".equals(locale.getLanguage())) {
            return "zh_CN";
        }
        return locale.toString().isEmpty() ? DEFAULT_LANG : locale.toString();
    }

    private Properties load(String lang) {
        return CACHE.computeIfAbsent(lang, key -> {
            Properties props = new Properties();
            String path = "i18n/" + key + "/" + RESOURCE_NAME;
            try (InputStream in = CbbMessageGetterImpl.class.getClassLoader().getResourceAsStream(path)) {
                if (in != null) {
                    try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        props.load(reader);
                    }
                }
            } catch (IOException e) {
                LOGGER.error("Load {} failed.", path, e);
            }
            return props;
        });
    }
}
