package com.huawei.dsoe.sensor.proxy.fm.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One filter of an FM alarm query (QueryContext.filters). Nothing in this service reads its
 * parts, so the element keeps whatever keys it came with and writes them back unchanged.
 */
public class QFilterElement {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getFields() {
        return fields;
    }

    @JsonAnySetter
    public void setField(String name, Object value) {
        fields.put(name, value);
    }
}
