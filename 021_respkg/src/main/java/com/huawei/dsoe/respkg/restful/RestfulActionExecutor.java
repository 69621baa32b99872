/*
 * Non-instantiable holder of the static send entry point that RestfulActionTemplate calls with a
 * fully built request.
 */
package com.huawei.dsoe.respkg.restful;

import com.huawei.bsp.roa.util.restclient.RestfulResponse;

public final class RestfulActionExecutor {
    private RestfulActionExecutor() {
    }
    
    public static RestfulResponse send(RestfulActionRequest req) {
        return null;
    }
}
