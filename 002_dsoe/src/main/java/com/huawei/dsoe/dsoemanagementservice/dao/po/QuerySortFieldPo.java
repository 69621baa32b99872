/*
 * Describes one field used for sorting: a byte-array JSON path id, the field name with its basic
 * and declared types, the table column it maps to, and a flag for whether the field sits in the
 * special table. The array is copied on both read and write; every other value is stored as given.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

public class QuerySortFieldPo implements Serializable {
    private static final long serialVersionUID = 4672363678523847674L;

    private byte[] jsonPathId;

    private String fieldBasicType;

    private String field;

    private String fieldType;

    private boolean serviceFieldInSpecial;

    private String tableField;

    /**
     * ArrayUtils.clone returns a new array on each call, or null when none is stored, so editing
     * the result leaves this object unchanged.
     */
    public byte[] getJsonPathId() {
        return ArrayUtils.clone(jsonPathId);
    }

    public void setJsonPathId(final byte[] jsonPathId) {
        this.jsonPathId = ArrayUtils.clone(jsonPathId);
    }

    public String getFieldBasicType() {
        return fieldBasicType;
    }

    public String getField() {
        return field;
    }

    public String getFieldType() {
        return fieldType;
    }

    /**
     * The flag uses the is-prefixed accessor form and is false until set.
     */
    public boolean isServiceFieldInSpecial() {
        return serviceFieldInSpecial;
    }

    public String getTableField() {
        return tableField;
    }

    public void setFieldBasicType(final String fieldBasicType) {
        this.fieldBasicType = fieldBasicType;
    }

    public void setField(final String field) {
        this.field = field;
    }

    public void setFieldType(final String fieldType) {
        this.fieldType = fieldType;
    }

    public void setServiceFieldInSpecial(final boolean serviceFieldInSpecial) {
        this.serviceFieldInSpecial = serviceFieldInSpecial;
    }

    public void setTableField(final String tableField) {
        this.tableField = tableField;
    }
}
