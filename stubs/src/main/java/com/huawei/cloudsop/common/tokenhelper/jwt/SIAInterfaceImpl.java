/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * the service token that a call to another service carries. There is no token service here: this plain
 * stand-in hands out the token set by the system property "tokenhelper.sia.token" or the environment
 * variable SIA_TOKEN, or null when none is set (the call then goes without a token).
 */
package com.huawei.cloudsop.common.tokenhelper.jwt;

import stubs.Settings;

public final class SIAInterfaceImpl {
    private static final String TOKEN_PROPERTY = "tokenhelper.sia.token";

    private static final String TOKEN_ENV = "SIA_TOKEN";

    private SIAInterfaceImpl() {
    }

    /**
     * The token for a call to the given uri.
     */
    public static String getToken(String uri) {
        return Settings.get(TOKEN_PROPERTY, TOKEN_ENV, null);
    }
}
