/*
 * Binds the name http_get, which FuncHttp maps to a GET request.
 */
package com.huawei.dsoe.functions.http;

public class FuncHttpGet extends FuncHttp {
    public static final String NAME = "http_get";

    @Override
    public String getName() {
        return NAME;
    }
}
