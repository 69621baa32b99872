/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * localized texts from resource bundles. The bundles are the .properties files (UTF-8) of one folder,
 * set by the system property "cloudsop.i18n.dir" or the environment variable I18N_DIR (default:
 * <app root>/conf/i18n, see DefaultEnvUtil); a file name without its locale suffix (messages_en_US ->
 * messages) is a bundle name, and bundles are searched in name order. A key that no bundle holds is
 * returned as it is.
 */
package com.huawei.cloudsop.sys.util.i18n;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import stubs.Settings;

public final class ResourceUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceUtil.class);

    private static final String DIR_PROPERTY = "cloudsop.i18n.dir";

    private static final String DIR_ENV = "I18N_DIR";

    private static final String SUFFIX = ".properties";

    private static final Pattern LOCALE_SUFFIX = Pattern.compile("(_[a-z]{2,3}(_[A-Z]{2})?)$");

    private static final ResourceBundle.Control CONTROL =
        ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

    private static volatile Bundles bundles;

    private ResourceUtil() {
    }

    /**
     * The text of key in the locale (falling back to the bundle without locale), or key itself.
     */
    public static String getMessage(String key, Locale locale) {
        String text = lookup(key, locale);
        return text == null ? key : text;
    }

    /**
     * The text of key in the locale with its {0}, {1}... placeholders filled from args, or key itself.
     */
    public static String getMessage(String key, Object[] args, Locale locale) {
        String text = lookup(key, locale);
        if (text == null) {
            return key;
        }
        return args == null || args.length == 0 ? text : new MessageFormat(text, locale).format(args);
    }

    private static String lookup(String key, Locale locale) {
        if (key == null) {
            return null;
        }
        Bundles current = bundles();
        Locale loc = locale == null ? Locale.ROOT : locale;
        for (String name : current.names) {
            try {
                ResourceBundle bundle = ResourceBundle.getBundle(name, loc, current.loader, CONTROL);
                if (bundle.containsKey(key)) {
                    return bundle.getString(key);
                }
            } catch (MissingResourceException e) {
                LOGGER.debug("No bundle {} for locale {}", name, loc);
            }
        }
        LOGGER.debug("No message for key {}", key);
        return null;
    }

    private static Bundles bundles() {
        Bundles current = bundles;
        if (current == null) {
            synchronized (ResourceUtil.class) {
                current = bundles;
                if (current == null) {
                    current = loadBundles();
                    bundles = current;
                }
            }
        }
        return current;
    }

    private static Bundles loadBundles() {
        String dir = Settings.get(DIR_PROPERTY, DIR_ENV,
            DefaultEnvUtil.getAppRoot() + File.separator + "conf" + File.separator + "i18n");
        File folder = new File(dir);
        Set<String> names = new TreeSet<>();
        File[] files = folder.listFiles((parent, name) -> name.endsWith(SUFFIX));
        if (files != null) {
            for (File file : files) {
                String name = file.getName().substring(0, file.getName().length() - SUFFIX.length());
                names.add(LOCALE_SUFFIX.matcher(name).replaceFirst(""));
            }
        }
        if (names.isEmpty()) {
            LOGGER.warn("No message bundles found in {}", folder.getAbsolutePath());
        }
        URL url;
        try {
            url = folder.toURI().toURL();
        } catch (MalformedURLException e) {
            LOGGER.error("Invalid message bundle folder {}", folder.getAbsolutePath());
            return new Bundles(Collections.emptySet(), ResourceUtil.class.getClassLoader());
        }
        return new Bundles(names, new URLClassLoader(new URL[] {url}, null));
    }

    private static final class Bundles {
        private final Set<String> names;

        private final ClassLoader loader;

        private Bundles(Set<String> names, ClassLoader loader) {
            this.names = names;
            this.loader = loader;
        }
    }
}
