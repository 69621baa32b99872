/*
 * Stand-in for the outside framework interface of the same name (written from its callers in this project):
 * receives the outcome of an asynchronous REST call.
 */
package com.huawei.bsp.roa.util.restclient;

public interface RestfulAsyncCallback {
    /**
     * Called with the response once the call has an answer (whatever its status).
     */
    void callback(RestfulResponse response);

    /**
     * Called when the call could not be made or got no answer.
     */
    void handleException(Throwable e);
}
