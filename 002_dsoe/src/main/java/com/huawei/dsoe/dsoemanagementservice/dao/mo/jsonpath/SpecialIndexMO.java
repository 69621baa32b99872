/*
 * Collects special index entries as two parallel lists, plus three IndexMO lists grouped by value
 * type. The copy constructor and setters share list references instead of copying them. Because of
 * this, adds through one object can show in another. The typed lists are final, start empty, and
 * are never shared or merged.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import com.google.common.collect.Lists;

import java.util.List;

public class SpecialIndexMO {

    /**
     * 特殊索引(含uuid，int，string类型json字段)字段名和字段值一一对应
     * List <索引字段>  List <索引字段值> 两个集合，按下标一一对应
     */
    private List<SpecialIndexField> fieldList = Lists.newArrayList();
    private List<Object> valueList = Lists.newArrayList();

    //按索引值类型分别存放到各自的集合中
    private final List<IndexMO> indexUuidList = Lists.newArrayList();

    /**
     * Final with no setter: these lists are filled only through their getters and belong to this
     * object alone.
     */
    private final List<IndexMO> indexIntList = Lists.newArrayList();

    private final List<IndexMO> indexStrList = Lists.newArrayList();

    public SpecialIndexMO() {
    }

    /**
     * Adopts the other object's list references, not copies. Example: build b from a, then call
     * b.merge(c), and c's entries land in a as well.
     */
    public SpecialIndexMO(SpecialIndexMO other) {
        if (this != other) {
            fieldList = other.fieldList;
            valueList = other.valueList;
        }
    }

    /**
     * Appends fields, then values, keeping the pairing by position only if other's two lists have
     * equal size; the typed IndexMO lists are left untouched.
     */
    public void merge(SpecialIndexMO other) {
        fieldList.addAll(other.getFieldList());
        valueList.addAll(other.getValueList());
    }

    public List<SpecialIndexField> getFieldList() {
        return fieldList;
    }

    public List<Object> getValueList() {
        return valueList;
    }

    public List<IndexMO> getIndexUuidList() {
        return indexUuidList;
    }

    public List<IndexMO> getIndexIntList() {
        return indexIntList;
    }

    public List<IndexMO> getIndexStrList() {
        return indexStrList;
    }

    public void setFieldList(List<SpecialIndexField> fieldList) {
        this.fieldList = fieldList;
    }

    public void setValueList(List<Object> valueList) {
        this.valueList = valueList;
    }

}
