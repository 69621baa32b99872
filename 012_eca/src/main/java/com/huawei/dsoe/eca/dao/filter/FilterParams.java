/*
 * Carries paging, sorting, filter, index and group-by settings for a query. Callers fill it in,
 * and FilterConvertUtil.convert builds a second instance with normalized sort values. Its filters
 * and indexes lists are appended to directly during conversion, and sortFieldType is set only
 * there.
 */
package com.huawei.dsoe.eca.dao.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * 排序、筛选集合
 *
 */
public class FilterParams {
    /**
     * 数量过滤，api查询后取出前N个数进行处理
     */
    private Integer limit = 100;

    /**
     * 偏移量过滤，api查询后从第N个数开始处理
     */
    private Integer offset = 0;

    /**
     * 排序字段，按哪个字段进行排序
     */
    private String sortField;

    /**
     * 排序model，event排序或record排序
     */
    private String sortModel;

    /**
     * 排序字段的类型，basic或index
     */
    private String sortFieldType;

    /**
     * 排序规则asc,小到大,或者desc,大到小
     */
    private String sortType = "asc";

    /**
     * 过滤条件
     */
    private List<FilterItem> filters = new ArrayList<>();

    /**
     * 索引条件
     */
    private List<FilterItem> indexes = new ArrayList<>();

    /**
     * 是否查询所有数据，不考虑上面的limit和offset
     */
    private Boolean queryAll = true;

    /**
     * 分组统计条件
     */
    private GroupByItem groupByItem;

    /**
     * 默认构造函数
     */
    public FilterParams() {
    }

    /**
     * 构造函数
     * 
     * @param limit 数量过滤，api查询后取出前N个数进行处理
     * @param offset 偏移量过滤，api查询后从第N个数开始处理
     * @param sortField 排序字段，按哪个字段进行排序
     * @param sortModel 排序model，event排序或record排序
     * @param sortType 排序规则asc,小到大,或者desc,大到小
     */
    public FilterParams(Integer limit, Integer offset, String sortField, String sortModel, String sortType) {
        // A null limit or offset keeps the defaults of 100 and 0.
        if (Objects.nonNull(limit)) {
            this.limit = limit;
        }
        if (Objects.nonNull(offset)) {
            this.offset = offset;
        }
        // sortField and sortModel are stored as given, including null. convert normalizes the
        // model afterwards.
        this.sortField = sortField;
        this.sortModel = sortModel;
        // A null or empty sortType keeps "asc".
        if (StringUtils.isNotEmpty(sortType)) {
            this.sortType = sortType;
        }
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public Integer getLimit() {
        return limit;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public Integer getOffset() {
        return offset;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public String getSortField() {
        return sortField;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public String getSortModel() {
        return sortModel;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public String getSortFieldType() {
        // Null unless convert saw a non-empty sort field; it is then "index" or "basic".
        return sortFieldType;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public String getSortType() {
        return sortType;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public List<FilterItem> getFilters() {
        // Returns the live list; convert appends converted items to it directly.
        return filters;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public List<FilterItem> getIndexes() {
        // Also a live list; convert adds event items whose field Event lacks.
        return indexes;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public Boolean getQueryAll() {
        // May be null after setQueryAll(null); convert reads null as true.
        return queryAll;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public GroupByItem getGroupByItem() {
        return groupByItem;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public void setLimit(Integer limit) {
        // Unlike the constructor, this accepts null and so can clear the default.
        this.limit = limit;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public void setSortModel(String sortModel) {
        this.sortModel = sortModel;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public void setSortFieldType(String sortFieldType) {
        this.sortFieldType = sortFieldType;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public void setFilters(List<FilterItem> filters) {
        // convert tolerates a null list on its input, because CollectionUtils.isNotEmpty is false
        // for null.
        this.filters = filters;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public void setIndexes(List<FilterItem> indexes) {
        this.indexes = indexes;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public void setQueryAll(Boolean queryAll) {
        this.queryAll = queryAll;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public void setGroupByItem(GroupByItem groupByItem) {
        // convert replaces the caller's item with one that also names a table and column.
        this.groupByItem = groupByItem;
    }
}
