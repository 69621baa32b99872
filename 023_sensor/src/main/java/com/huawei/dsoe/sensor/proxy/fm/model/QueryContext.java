/*
 * Holds the filter part of an alarm query: a list of QFilterElement entries plus a filter
 * expression string, read from JSON with unknown properties ignored.
 */
package com.huawei.dsoe.sensor.proxy.fm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryContext {
    /**
     * Starts as an empty list, so a payload without filters reads as no filters; an explicit JSON
     * null or setFilters(null) replaces it with null.
     */
    @JsonProperty("filters")
    private List<QFilterElement> filters = new ArrayList<>();

    /**
     * 过滤表达式
     */
    @JsonProperty("expression")
    private String expression;

    public QueryContext() {

    }

    public List<QFilterElement> getFilters() {
        return filters;
    }

    public String getExpression() {
        return expression;
    }

    @JsonProperty("filters")
    public void setFilters(List<QFilterElement> filters) {
        this.filters = filters;
    }

    @JsonProperty("expression")
    public void setExpression(String expression) {
        this.expression = expression;
    }
}
