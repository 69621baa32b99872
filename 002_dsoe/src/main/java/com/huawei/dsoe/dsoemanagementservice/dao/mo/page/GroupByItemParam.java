/*
 * Wraps a list of SortOrGroupByItem values naming the fields to group by. equals and hashCode
 * depend only on that list, so list order and each item's subServiceType and field decide
 * equality.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.page;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

/**
 * 基础的分组查询参数
 *
 */
public class GroupByItemParam {

    private List<SortOrGroupByItem> groupByItems = Lists.newArrayList();

    /**
     * Keeps the caller's list itself rather than a copy. A null argument replaces the default
     * empty list with null.
     */
    public GroupByItemParam(List<SortOrGroupByItem> groupByItems) {
        this.groupByItems = groupByItems;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof GroupByItemParam)) {
            return false;
        }

        final GroupByItemParam that = (GroupByItemParam)obj;
        return Objects.equals(groupByItems, that.groupByItems);
    }

    @Override
    public int hashCode() {
        return Objects.hash(groupByItems);
    }

    public List<SortOrGroupByItem> getGroupByItems() {
        return groupByItems;
    }

    public void setGroupByItems(List<SortOrGroupByItem> groupByItems) {
        this.groupByItems = groupByItems;
    }

    public GroupByItemParam() {

    }
}
