/*
 * Describes one group-by field of a statistics query: the field, its type, the result alias and
 * the basic type. Flags set by callers mark where the field lives: as a second-component
 * attribute, as a table column, in a special index, in a sub-service index table, or as a
 * fast-statistics field. The constructor fills the four descriptive strings and clears
 * sonAttribute. tableField, jsonPathId and the remaining flags are filled in afterwards through
 * setters.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Blob索引字段统计查询条件
 */
public class StatisticGroupByItemPo implements Serializable {

    private static final long serialVersionUID = 4237093090892041065L;

    /**
     * The argument order differs from the assignments below: fieldBasicType comes first, then
     * field, fieldType and fieldAlias. All four are Strings, so passing them in the wrong order
     * still compiles and silently mislabels the field.
     */
    public StatisticGroupByItemPo(String fieldBasicType, String field, String fieldType, String fieldAlias){
        this.field = field;
        this.fieldType = fieldType;
        this.fieldAlias = fieldAlias;
        this.fieldBasicType = fieldBasicType;
        // False is also the Java default; the other boolean flags start false as well and change
        // only through their setters.
        this.sonAttribute = false;
    }

    private byte[] jsonPathId;

    /**
     * Copy on read via ArrayUtils.clone; returns null when no path id was set.
     */
    public byte[] getJsonPathId() {
        return ArrayUtils.clone(this.jsonPathId);
    }

    public void setJsonPathId(final byte[] jsonPathId) {
        // Stores a copy, so the caller can reuse its array without affecting this item.
        this.jsonPathId = ArrayUtils.clone(jsonPathId);
    }

    /**
     * 查询字段
     */
    private String field;

    /**
     * 查询字段类型
     */
    private String fieldType;

    /**
     * 查询结果字段别名
     */
    private String fieldAlias;

    /**
     * 字段基础类型
     */
    private String fieldBasicType;

    /**
     * 是否是第二构件属性
     */
    private boolean sonAttribute;

    /**
     * 表字段地址
     */
    private String tableField;

    /**
     * 是否第一构件在special中的索引字段
     */
    private boolean serviceFieldInSpecial;

    /**
     * 是否是子服务的特殊索引
     */
    private boolean subIndexTableField;

    /**
     * fieldName,fieldType  || fieldName, ""
     * 或 SELECT SUM(num) from (
     * SELECT fieldName,COUNT(*) as num from [subIndexTable]  where   [whereconditions]  GROUP BY  fieldName
     * });
     */
    private boolean fastStatisticsFeild;

    public String getField() {
        return field;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public String getFieldBasicType() {
        return fieldBasicType;
    }

    public boolean isSonAttribute() {
        return sonAttribute;
    }

    /**
     * Null until setTableField is called; the constructor does not derive it from field.
     */
    public String getTableField() {
        return tableField;
    }

    public boolean isServiceFieldInSpecial() {
        return serviceFieldInSpecial;
    }

    public boolean isSubIndexTableField() {
        return subIndexTableField;
    }

    /**
     * False unless setFastStatisticsFeild(true) is called.
     */
    public boolean isFastStatisticsFeild() {
        return fastStatisticsFeild;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public void setFieldBasicType(String fieldBasicType) {
        this.fieldBasicType = fieldBasicType;
    }

    public void setSonAttribute(boolean sonAttribute) {
        this.sonAttribute = sonAttribute;
    }

    public void setTableField(String tableField) {
        this.tableField = tableField;
    }

    public void setServiceFieldInSpecial(boolean serviceFieldInSpecial) {
        this.serviceFieldInSpecial = serviceFieldInSpecial;
    }

    public void setSubIndexTableField(boolean subIndexTableField) {
        this.subIndexTableField = subIndexTableField;
    }

    public void setFastStatisticsFeild(boolean fastStatisticsFeild) {
        this.fastStatisticsFeild = fastStatisticsFeild;
    }
}
