/*
 * Holds paging and sorting input (a row limit, a start offset, a sort item and a sort direction
 * string) as nullable values with no checks. BasicFilterParamBuilder fills it, and the
 * FilterParams constructor copies all four values out of it.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.page;

/**
 * 基础的查询参数
 *
 */
public class BasicFilterParam {

    //每页个数
    private Integer limit;

    //偏移量
    private Integer offset;

    //排序字段
    private SortOrGroupByItem sort;

    //正序或者逆序
    private String sortType;

    /**
     * A value left unset stays null, because nothing in this class supplies a default.
     */
    public Integer getLimit() {
        return limit;
    }

    public Integer getOffset() {
        return offset;
    }

    public SortOrGroupByItem getSort() {
        return sort;
    }

    public String getSortType() {
        return sortType;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public void setSort(SortOrGroupByItem sort) {
        this.sort = sort;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }
}
