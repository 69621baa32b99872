package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One condition of a statistics group: the grouped field, the sub-service type it belongs to, and
 * the value the group has for that field.
 */
@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class GroupCondition {
    @JsonProperty("subServiceType")
    private String subServiceType = null;

    @JsonProperty("field")
    private String field = null;

    /**
     * The value as the query returned it; UUID columns arrive already converted to their text form.
     */
    @JsonProperty("fieldValue")
    private Object fieldValue = null;

    public String getSubServiceType() {
        return this.subServiceType;
    }

    public void setSubServiceType(String subServiceType) {
        this.subServiceType = subServiceType;
    }

    public String getField() {
        return this.field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public Object getFieldValue() {
        return this.fieldValue;
    }

    public void setFieldValue(Object fieldValue) {
        this.fieldValue = fieldValue;
    }
}
