/*
 * Binds the name http_put, which FuncHttp maps to a PUT request.
 */
package com.huawei.dsoe.functions.http;

public class FuncHttpPut extends FuncHttp {
    public static final String NAME = "http_put";

    @Override
    public String getName() {
        return NAME;
    }

}
