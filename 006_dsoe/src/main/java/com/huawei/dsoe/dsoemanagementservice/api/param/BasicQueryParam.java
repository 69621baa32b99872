/*
 * Carries a query's limit, offset, sort, sort type and filter values; each setter stores its
 * argument unchanged and returns the same instance, so calls chain, as in new
 * BasicQueryParam().setLimit(10).setOffset(0).
 */
package com.huawei.dsoe.dsoemanagementservice.api.param;

public final class BasicQueryParam {
    /**
     * Boxed Integer rather than int, so an unset limit or offset reads back as null, not 0.
     */
    private Integer limit;
    private Integer offset;
    private String sort;
    private String sortType;
    private String filter;

    public BasicQueryParam setLimit(Integer limit) {
        this.limit = limit;
        return this;
    }

    public BasicQueryParam setOffset(Integer offset) {
        this.offset = offset;
        return this;
    }

    public BasicQueryParam setSort(String sort) {
        this.sort = sort;
        return this;
    }

    public BasicQueryParam setSortType(String sortType) {
        this.sortType = sortType;
        return this;
    }

    public BasicQueryParam setFilter(String filter) {
        this.filter = filter;
        return this;
    }

    public Integer getLimit() {
        return limit;
    }

    public Integer getOffset() {
        return offset;
    }

    public String getSort() {
        return sort;
    }

    public String getSortType() {
        return sortType;
    }

    public String getFilter() {
        return filter;
    }
}
