/*
 * Binds the name http_post, which FuncHttp maps to a POST request.
 */
package com.huawei.dsoe.functions.http;

public class FuncHttpPost extends FuncHttp {
    public static final String NAME = "http_post";

    @Override
    public String getName() {
        return NAME;
    }

}
