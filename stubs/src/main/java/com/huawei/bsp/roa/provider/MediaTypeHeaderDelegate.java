/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * parses a Content-Type header value ("type/subtype; name=value ...") into a JAX-RS MediaType.
 */
package com.huawei.bsp.roa.provider;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;

public final class MediaTypeHeaderDelegate {
    private MediaTypeHeaderDelegate() {
    }

    /**
     * @throws IllegalArgumentException when the value is not of the form type/subtype[; parameters]
     */
    public static MediaType mediaType(String header) {
        if (header == null) {
            throw new IllegalArgumentException("Media type is null");
        }
        String[] parts = header.split(";");
        String fullType = parts[0].trim();
        if ("*".equals(fullType)) {
            fullType = MediaType.WILDCARD;
        }
        int slash = fullType.indexOf('/');
        if (slash <= 0 || slash == fullType.length() - 1 || fullType.indexOf('/', slash + 1) >= 0) {
            throw new IllegalArgumentException("Invalid media type: " + header);
        }
        Map<String, String> parameters = new LinkedHashMap<>();
        for (int i = 1; i < parts.length; i++) {
            String param = parts[i].trim();
            if (param.isEmpty()) {
                continue;
            }
            int eq = param.indexOf('=');
            if (eq <= 0) {
                throw new IllegalArgumentException("Invalid media type parameter: " + header);
            }
            String value = param.substring(eq + 1).trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            parameters.put(param.substring(0, eq).trim(), value);
        }
        return new MediaType(fullType.substring(0, slash).trim(), fullType.substring(slash + 1).trim(), parameters);
    }
}
