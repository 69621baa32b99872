/*
 * Binds the name http_delete, which FuncHttp maps to a DELETE request.
 */
package com.huawei.dsoe.functions.http;

public class FuncHttpDelete extends FuncHttp {
    public static final String NAME = "http_delete";

    @Override
    public String getName() {
        return NAME;
    }
}
