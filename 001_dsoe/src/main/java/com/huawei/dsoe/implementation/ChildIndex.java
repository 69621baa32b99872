/*
 * Describes one child reference as a node number plus an optional primary key and route position,
 * mapped to the JSON names "primary_key" and "routenode"; both optional fields are left out of
 * output when null.
 */
package com.huawei.dsoe.implementation;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ChildIndex {
    private String number;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("primary_key")
    private Object primaryKey;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("routenode")
    private Integer routeNode;

    public String getNumber() {
        return number;
    }

    public Object getPrimaryKey() {
        return primaryKey;
    }

    public Integer getRouteNode() {
        return routeNode;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @JsonProperty("primary_key")
    public void setPrimaryKey(Object primaryKey) {
        this.primaryKey = primaryKey;
    }

    @JsonProperty("routenode")
    public void setRouteNode(Integer routeNode) {
        this.routeNode = routeNode;
    }
}
