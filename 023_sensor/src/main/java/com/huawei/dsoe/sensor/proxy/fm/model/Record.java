package com.huawei.dsoe.sensor.proxy.fm.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One fault-management alarm record as exchanged with FM. Only alarmId is read by this service;
 * every other field of the record is kept as it came, so a record read from JSON is written back
 * unchanged.
 */
public class Record {
    /**
     * 告警ID
     */
    @JsonProperty("alarmId")
    private String alarmId;

    private final Map<String, Object> fields = new LinkedHashMap<>();

    public String getAlarmId() {
        return alarmId;
    }

    @JsonProperty("alarmId")
    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    @JsonAnyGetter
    public Map<String, Object> getFields() {
        return fields;
    }

    @JsonAnySetter
    public void setField(String name, Object value) {
        fields.put(name, value);
    }
}
