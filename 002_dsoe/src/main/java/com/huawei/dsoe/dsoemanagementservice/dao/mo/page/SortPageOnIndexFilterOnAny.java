/*
 * Carries one paged query that sorts and pages on index data while filtering on any field. It
 * holds a service type, AND and OR lists of FilterItem conditions, a sort column with its field
 * type and JSON path id, and an offset and limit. Unset values default to ascending order, offset
 * 0 and limit 10, while both lists stay null until set.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.page;

import java.util.List;

/**
 * 在索引上进行排序分页，在任意字段上进行过滤
 *
 */
public class SortPageOnIndexFilterOnAny {
    //nfm,ip
    private String serviceType;

    //与条件列表
    private List<FilterItem> andList;

    //或条件列表
    private List<FilterItem> orList;

    //排序列
    private String sort;

    //正序或者逆序
    private SortType sortType = SortType.ASC;

    /**
     * These describe the sort column the way a FilterItem's fieldType and jsonPathId describe a
     * filter field, but here they are held as plain strings.
     */
    private String sortFieldType;

    private String sortJsonPathId;

    /**
     * Primitive ints, so unlike in BasicFilterParam an unset offset or limit can't be null and
     * stays at 0 or 10.
     */
    private int offset;

    private int limit = 10;

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setAndList(List<FilterItem> andList) {
        this.andList = andList;
    }

    public void setOrList(List<FilterItem> orList) {
        this.orList = orList;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    public void setSortFieldType(String sortFieldType) {
        this.sortFieldType = sortFieldType;
    }

    public void setSortJsonPathId(String sortJsonPathId) {
        this.sortJsonPathId = sortJsonPathId;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getServiceType() {
        return serviceType;
    }

    public List<FilterItem> getAndList() {
        return andList;
    }

    public List<FilterItem> getOrList() {
        return orList;
    }

    public String getSort() {
        return sort;
    }

    public SortType getSortType() {
        return sortType;
    }

    public String getSortFieldType() {
        return sortFieldType;
    }

    public String getSortJsonPathId() {
        return sortJsonPathId;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }
}
