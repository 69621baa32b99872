/*
 * Describes a paged query that is sorted and paged on the main service and filtered on index data.
 * It holds a service type, AND and OR FilterItem lists, a sort column and direction, and an offset
 * and limit. It has the same shape as SortPageOnIndexFilterOnAny minus the sort field type and
 * JSON path id. Defaults are ascending, offset 0 and limit 10, and the lists start null.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.page;

import java.util.List;

/**
 * 在主服务上排序并分页，在索引上过滤
 *
 */
public class SortPageOnServiceFilterOnIndex {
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
     * Primitive ints, so an unset offset is 0 and an unset limit is 10, never null.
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

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }
}
