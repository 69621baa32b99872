package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.io.Serializable;

/**
 * One special index column of an update: the field name and the value to write into it. UUID
 * values arrive already converted to bytes.
 */
public class SpecialIndexFieldAndValuePo implements Serializable {
    private static final long serialVersionUID = -2373852911901069031L;

    private final String fieldName;

    private final Object value;

    public SpecialIndexFieldAndValuePo(String fieldName, Object value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object getValue() {
        return value;
    }
}
