/*
 * Identifies one indexed field by table name, field name and index type, with a flag marking it as
 * a statistics field. equals and hashCode both use only the first three values. As a result, two
 * fields that differ only in the flag are equal and collapse into one entry of a HashSet or map.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import java.util.Objects;

public class SpecialIndexField {
    private String tableName;
    private String fieldName;
    private IsIndexed indexType;
    private boolean statisticsField;

    /**
     * Compares getClass() rather than using instanceof, so an instance of a subclass is never
     * equal to a plain SpecialIndexField.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (null == object || getClass() != object.getClass()) {
            return false;
        }

        SpecialIndexField field = (SpecialIndexField) object;
        return Objects.equals(tableName, field.tableName) &&
                Objects.equals(fieldName, field.fieldName) &&
                Objects.equals(indexType, field.indexType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableName, fieldName, indexType);
    }


    public String getTableName() {
        return tableName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public IsIndexed getIndexType() {
        return indexType;
    }

    public boolean isStatisticsField() {
        return statisticsField;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setIndexType(IsIndexed indexType) {
        this.indexType = indexType;
    }

    public void setStatisticsField(boolean statisticsField) {
        this.statisticsField = statisticsField;
    }
}
