/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils, written from its
 * callers in this project. Makes random UUIDs in their standard 36-character text form and checks that a
 * string has that form.
 */
package com.huawei.netmatrix.unicbb.util.uuid;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.util.UUID;
import java.util.regex.Pattern;

public final class UUIDUtils {
    private static final Pattern UUID_PATTERN =
            Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");

    private static final String UUID_INVALID = "unicbb.uuid.invalid";

    private static final int HTTP_BAD_REQUEST = 400;

    private UUIDUtils() {
    }

    public static String createUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * True when the text is a UUID in the standard 8-4-4-4-12 hex form.
     */
    public static boolean validate(String uuid) {
        return uuid != null && UUID_PATTERN.matcher(uuid).matches();
    }

    /**
     * Throws a bad-request ServiceException when the text is not a standard UUID.
     */
    public static void checkUuid(String uuid) throws ServiceException {
        if (!validate(uuid)) {
            throw new ServiceException(UUID_INVALID, HTTP_BAD_REQUEST);
        }
    }
}
