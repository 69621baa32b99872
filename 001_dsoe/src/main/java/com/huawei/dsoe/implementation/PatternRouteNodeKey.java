/*
 * Holds the resource and start values that identify a route entry; PatternRouteNode extends it,
 * and nexts lists refer to it.
 */
package com.huawei.dsoe.implementation;

public class PatternRouteNodeKey {
    protected String resource;

    protected String start;

    public String getResource() {
        return resource;
    }

    public String getStart() {
        return start;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setStart(String start) {
        this.start = start;
    }
}
