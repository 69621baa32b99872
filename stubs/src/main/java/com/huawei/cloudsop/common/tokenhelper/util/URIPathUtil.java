/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * fills the "{...}" placeholders of a uri template, in order, with path-encoded values.
 */
package com.huawei.cloudsop.common.tokenhelper.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class URIPathUtil {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{[^}/]*}");

    private URIPathUtil() {
    }

    /**
     * The uri with its placeholders filled, or null when a value is null or the number of values
     * does not match the number of placeholders.
     */
    public static String getUrl(String template, String[] values) {
        if (template == null) {
            return null;
        }
        String[] args = values == null ? new String[0] : values;
        Matcher matcher = PLACEHOLDER.matcher(template);
        StringBuilder url = new StringBuilder();
        int index = 0;
        while (matcher.find()) {
            if (index >= args.length || args[index] == null) {
                return null;
            }
            String encoded = URLEncoder.encode(args[index++], StandardCharsets.UTF_8).replace("+", "%20");
            matcher.appendReplacement(url, Matcher.quoteReplacement(encoded));
        }
        if (index != args.length) {
            return null;
        }
        matcher.appendTail(url);
        return url.toString();
    }
}
