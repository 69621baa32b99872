/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * hands out the shared REST client.
 */
package com.huawei.bsp.roa.util.restclient;

public final class RestfulFactory {
    private static final Restful INSTANCE = new HttpRestful();

    private RestfulFactory() {
    }

    public static Restful getRestInstance() {
        return INSTANCE;
    }
}
