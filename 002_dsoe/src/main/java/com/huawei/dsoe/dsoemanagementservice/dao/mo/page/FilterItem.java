/*
 * One typed filter condition: a field name, an operator from FilterItemOp, a value, a
 * FilterItemFieldType and a jsonPathId. The SortPageOn query classes hold these in their AND and
 * OR lists. It is a mutable bean with no equals or hashCode, so two items compare by identity.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.page;

public class FilterItem {
    // 字段名，如SRID
    private String field;

    // 操作，如eq
    private FilterItemOp op;

    // 值
    private Object fieldValue;

    private FilterItemFieldType fieldType;

    private String jsonPathId;

    public FilterItem() {
    }

    public String getField() {
        return field;
    }

    public FilterItemOp getOp() {
        return op;
    }

    public Object getFieldValue() {
        return fieldValue;
    }

    public FilterItemFieldType getFieldType() {
        return fieldType;
    }

    public String getJsonPathId() {
        return jsonPathId;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setOp(FilterItemOp op) {
        this.op = op;
    }

    public void setFieldValue(Object fieldValue) {
        this.fieldValue = fieldValue;
    }

    public void setFieldType(FilterItemFieldType fieldType) {
        this.fieldType = fieldType;
    }

    public void setJsonPathId(String jsonPathId) {
        this.jsonPathId = jsonPathId;
    }
}
