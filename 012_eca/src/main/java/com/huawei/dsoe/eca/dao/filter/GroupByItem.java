/*
 * Names a field to group event counts by, and optionally the table and column to read it from.
 * Callers give only the name, and FilterConvertUtil fills in the table and column. A field that
 * Event declares maps to TBL_CLOSEDLOOP_EVENT and a column of the same name. Any other field maps
 * to the VALUE column of TBL_CLOSEDLOOP_EVENT_INDEX.
 */
package com.huawei.dsoe.eca.dao.filter;

/**
 * 分组统计项
 *
 */
public class GroupByItem {
    private String nameFiled;

    private String tableField;

    private String columnField;

    /**
     * Leaves tableField and columnField null until they are set.
     */
    public GroupByItem(String nameFiled) {
        this.nameFiled = nameFiled;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public String getNameFiled() {
        return nameFiled;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public String getTableField() {
        return tableField;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public String getColumnField() {
        return columnField;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public void setNameFiled(String nameFiled) {
        this.nameFiled = nameFiled;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public void setTableField(String tableField) {
        this.tableField = tableField;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public void setColumnField(String columnField) {
        this.columnField = columnField;
    }

    /**
     * 构造函数
     *
     * @param nameFiled field
     * @param tableField 表
     * @param columnField column
     */
    public GroupByItem(String nameFiled, String tableField, String columnField) {
        // Used by convert once it has chosen the table for the field.
        this.nameFiled = nameFiled;
        this.tableField = tableField;
        this.columnField = columnField;
    }
}
