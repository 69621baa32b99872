/*
 * One filter condition as it arrives from a URI. It holds a field name, operator text, a value,
 * the type of main service or component it applies to, member-service and child-attribute flags,
 * and a native field name. URIFilters keeps these in AND and OR lists. Unlike FilterItem, the
 * operator is a raw String that has not been checked against FilterItemOp.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.page;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class URIFilterItem {
    // 字段名，如：industry
    private String field;

    // 操作
    private String op;

    // 值
    private Object fieldValue;

    /**
     * 主服务或者组件的类型
     */
    private String subServiceType;

    /**
     * The JSON key "isMemberService" maps both to this field and to its setter.
     */
    @JsonProperty("isMemberService")
    private boolean memberService;

    /**
     * 子属性标识
     * true：子属性
     * false：父属性
     */
    private boolean sonAttribute;

    /**
     * 原语字段
     */
    private String nativeField;

    public URIFilterItem() {
    }

    /**
     * Leaves memberService and sonAttribute false and nativeField null.
     */
    public URIFilterItem(String field, String op, Object fieldValue, String subServiceType) {
        this.field = field;
        this.op = op;
        this.fieldValue = fieldValue;
        this.subServiceType = subServiceType;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public void setFieldValue(Object fieldValue) {
        this.fieldValue = fieldValue;
    }

    public void setSubServiceType(String subServiceType) {
        this.subServiceType = subServiceType;
    }

    @JsonProperty("isMemberService")
    public void setMemberService(boolean memberService) {
        this.memberService = memberService;
    }

    public void setSonAttribute(boolean sonAttribute) {
        this.sonAttribute = sonAttribute;
    }

    public void setNativeField(String nativeField) {
        this.nativeField = nativeField;
    }

    public String getField() {
        return field;
    }

    public String getOp() {
        return op;
    }

    public Object getFieldValue() {
        return fieldValue;
    }

    public String getSubServiceType() {
        return subServiceType;
    }

    public boolean isMemberService() {
        return memberService;
    }

    public boolean isSonAttribute() {
        return sonAttribute;
    }

    public String getNativeField() {
        return nativeField;
    }

    /**
     * Compares every field except memberService, so two conditions that differ only in that flag
     * are equal and share a hash code. fieldValue goes through its own equals, so List values
     * compare element by element while arrays compare by identity.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof URIFilterItem)) {
            return false;
        }

        final URIFilterItem that = (URIFilterItem)obj;
        return sonAttribute == that.sonAttribute
                && Objects.equals(field, that.field)
                && Objects.equals(op, that.op)
                && Objects.equals(fieldValue, that.fieldValue)
                && Objects.equals(subServiceType, that.subServiceType)
                && Objects.equals(nativeField, that.nativeField);
    }

    @Override
    public int hashCode() {
        return Objects.hash(field, op, fieldValue, subServiceType, sonAttribute, nativeField);
    }
}
