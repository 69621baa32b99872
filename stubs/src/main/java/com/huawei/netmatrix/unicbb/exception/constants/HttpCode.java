/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.exception.constants.HttpCode, written from
 * its callers in this project. Tells whether an HTTP status means success.
 */
package com.huawei.netmatrix.unicbb.exception.constants;

public final class HttpCode {
    private static final int SUCCESS_MIN = 200;

    private static final int SUCCESS_MAX = 299;

    private HttpCode() {
    }

    /**
     * True for a 2xx status.
     */
    public static boolean isSucess(int httpCode) {
        return httpCode >= SUCCESS_MIN && httpCode <= SUCCESS_MAX;
    }
}
