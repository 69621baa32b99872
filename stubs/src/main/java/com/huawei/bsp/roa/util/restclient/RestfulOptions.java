/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * per-call options of a REST call; the callers set the timeout in milliseconds.
 */
package com.huawei.bsp.roa.util.restclient;

public class RestfulOptions {
    private int restTimeout;

    public int getRestTimeout() {
        return restTimeout;
    }

    public void setRestTimeout(int restTimeout) {
        this.restTimeout = restTimeout;
    }
}
