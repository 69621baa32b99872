/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.util.rest.util.RestTransferUtil, written from
 * its callers in this project. Reads a REST response body into a model; a body that is empty or does not fit the
 * model gives null.
 */
package com.huawei.netmatrix.unicbb.util.rest.util;

import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RestTransferUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(RestTransferUtil.class);

    private RestTransferUtil() {
    }

    public static <T> T transferResponse(String content, Class<T> clazz) {
        if (content == null || content.trim().isEmpty()) {
            return null;
        }
        try {
            return JsonUtil.buildIgnoreNullFailMapper().readValue(content, clazz);
        } catch (java.io.IOException e) {
            LOGGER.error("Response content is not a {}: {}", clazz.getSimpleName(), e.getMessage());
            return null;
        }
    }
}
