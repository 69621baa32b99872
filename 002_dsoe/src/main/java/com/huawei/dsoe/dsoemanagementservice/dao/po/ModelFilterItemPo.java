/*
 * Holds one model query condition as a field name, an operator and a value. It is filled either
 * through the three-argument constructor or through the no-argument constructor followed by the
 * setters.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.io.Serializable;

/**
 * 模型的查询
 *
 */
public class ModelFilterItemPo implements Serializable {

    private static final long serialVersionUID = 6041351803242662216L;

    // 元属性的名字 如name
    private String field;

    // 操作符 如or,any
    private String op;

    // 过滤的值
    private Object fieldValue;

    public void setField(String field){
        this.field = field;
    }

    public void setOp(String op){
        this.op = op;
    }

    public void setFieldValue(Object fieldValue){
        this.fieldValue = fieldValue;
    }

    public String getField() {
        return field;
    }

    public String getOp() {
        return op;
    }

    /**
     * Returned as stored, not copied; its runtime type is whatever the caller set.
     */
    public Object getFieldValue() {
        return fieldValue;
    }

    public ModelFilterItemPo(String field, String op, Object fieldValue) {
        this.field = field;
        this.op = op;
        this.fieldValue = fieldValue;
    }
    public ModelFilterItemPo() {
    }
}
