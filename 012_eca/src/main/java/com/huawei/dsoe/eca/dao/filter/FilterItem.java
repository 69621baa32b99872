/*
 * Holds one filter condition: a field name, a value, which model the field belongs to, and an
 * operator whose default is "eq". FilterConvertUtil reads these and builds new items holding
 * data-model field names.
 */
package com.huawei.dsoe.eca.dao.filter;

/**
 * 排序、筛选项
 *
 */
public class FilterItem {
    /**
     * 某个字段
     */
    private String field;

    /**
     * 字段的查询值
     */
    private Object fieldValue;

    /**
     * 字段属于记录hierarchy记录字段还是event hierarchy的事件字段
     */
    private String fieldModel;

    /**
     * 上述字段及其对应的查询值，判断的方式，一般包括：等于，大于，包含等
     */
    private String op = "eq";

    /** Default constructor */
    public FilterItem() {
    }

    /**
     * 构造函数
     * 
     * @param field 某个字段
     * @param fieldValue 字段的查询值
     * @param fieldModel 字段属于记录hierarchy记录字段还是event hierarchy的事件字段
     * @param op 上述字段及其对应的查询值，判断的方式，一般包括：等于，大于，包含等
     */
    public FilterItem(String field, Object fieldValue, String fieldModel, String op) {
        this.field = field;
        this.fieldValue = fieldValue;
        this.fieldModel = fieldModel;
        // This constructor overwrites the "eq" default, so passing a null op leaves op null.
        this.op = op;
    }

    public String getField() {
        return field;
    }

    public Object getFieldValue() {
        return fieldValue;
    }

    public String getFieldModel() {
        return fieldModel;
    }

    public String getOp() {
        return op;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setFieldValue(Object fieldValue) {
        this.fieldValue = fieldValue;
    }

    public void setFieldModel(String fieldModel) {
        this.fieldModel = fieldModel;
    }

    public void setOp(String op) {
        this.op = op;
    }
}
