/*
 * Each constant stores the same string as its Jackson label, and toString returns it instead of
 * the constant name.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Description  : data table type
 */
public enum TableType {
    @JsonProperty("indexTable") INDEXTABLE("indexTable"),
    @JsonProperty("mainTable") MAINTABLE("mainTable");

    @Override
    public String toString() {
        return name;
    }

    private final String name;

    TableType(String tableType) {
        this.name = tableType;
    }

    public String getName() {
        return name;
    }
}
