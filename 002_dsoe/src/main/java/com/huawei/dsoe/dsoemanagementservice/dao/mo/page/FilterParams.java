/*
 * Bundles paging, sorting, URI filters and the caller's group ids into one query-parameter object.
 * The three-argument constructor copies limit, offset, sort and sortType out of a
 * BasicFilterParam. Later setter calls on that BasicFilterParam therefore don't reach this object,
 * although the SortOrGroupByItem instance is shared by both. equals and hashCode cover all six
 * fields, so two instances built from equal inputs compare equal and hash alike.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.page;

import java.util.Objects;

public class FilterParams {
    //每页个数
    private Integer limit;

    //偏移量
    private Integer offset;

    //排序字段
    private SortOrGroupByItem sort;

    //正序或者逆序
    private String sortType;

    //所有的过滤参数
    private URIFilters filters;

    // 用户信息
    private UserInfoParam userInfoParam;

    public FilterParams() {
    }

    /**
     * A null baseFilterParam leaves limit, offset, sort and sortType null. Filters and
     * userInfoParam are stored as given, null included.
     */
    public FilterParams(URIFilters filters, UserInfoParam userInfoParam, BasicFilterParam baseFilterParam) {

        if (null != baseFilterParam) {
            this.limit = baseFilterParam.getLimit();
            this.offset = baseFilterParam.getOffset();
            this.sort = baseFilterParam.getSort();
            this.sortType = baseFilterParam.getSortType();
        }

        this.filters = filters;
        this.userInfoParam = userInfoParam;
    }

    /**
     * Equality delegates to each field's own equals and inherits their rules. Sort items match on
     * subServiceType and field only, filters match on their AND and OR lists only, and user info
     * matches by identity.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof FilterParams)) {
            return false;
        }

        final FilterParams that = (FilterParams)obj;
        return Objects.equals(limit, that.limit)
                && Objects.equals(offset, that.offset)
                && Objects.equals(sort, that.sort)
                && Objects.equals(sortType, that.sortType)
                && Objects.equals(filters, that.filters)
                && Objects.equals(userInfoParam, that.userInfoParam);
    }

    @Override
    public int hashCode() {
        return Objects.hash(limit, offset, sort, sortType, filters, userInfoParam);
    }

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

    public URIFilters getFilters() {
        return filters;
    }

    public UserInfoParam getUserInfoParam() {
        return this.userInfoParam;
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

    public void setFilters(URIFilters filters) {
        this.filters = filters;
    }

    public void setUserInfoParam(UserInfoParam userInfoParam) {
        this.userInfoParam = userInfoParam;
    }
}
