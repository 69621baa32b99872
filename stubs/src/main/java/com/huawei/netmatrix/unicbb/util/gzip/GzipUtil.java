/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.util.gzip.GzipUtil, written from its callers
 * in this project. Gzips a text (UTF-8) for a request body sent with Content-Encoding gzip; the compressed bytes
 * are returned as an ISO-8859-1 string, one char per byte, so the sender gets them back with
 * getBytes(ISO_8859_1).
 */
package com.huawei.netmatrix.unicbb.util.gzip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public final class GzipUtil {
    private GzipUtil() {
    }

    public static String compress(String text) throws IOException {
        if (text == null || text.isEmpty()) {
            return text;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toString(StandardCharsets.ISO_8859_1.name());
    }
}
