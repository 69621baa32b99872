/*
 * Groups URI filter conditions into an AND list and an OR list, plus a list of field paths to
 * exclude. All three start as empty lists and can be replaced through the setters. FilterParams
 * holds one of these as its filters.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.page;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

public class URIFilters {
    //与条件列表
    private List<URIFilterItem> andList = Lists.newArrayList();

    //或条件列表
    private List<URIFilterItem> orList = Lists.newArrayList();

    //排除的字段路径
    private List<String> excludeFieldPathList = Lists.newArrayList();

    /**
     * Only the AND and OR lists count, in order and through URIFilterItem.equals.
     * excludeFieldPathList is left out of both equals and hashCode.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof URIFilters)) {
            return false;
        }

        final URIFilters that = (URIFilters)obj;
        return Objects.equals(andList, that.andList)
                && Objects.equals(orList, that.orList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(andList, orList);
    }

    public List<URIFilterItem> getAndList() {
        return andList;
    }

    public List<URIFilterItem> getOrList() {
        return orList;
    }

    public List<String> getExcludeFieldPathList() {
        return excludeFieldPathList;
    }

    /**
     * Each setter keeps the given list itself, and passing null replaces the empty default with
     * null.
     */
    public void setAndList(List<URIFilterItem> andList) {
        this.andList = andList;
    }

    public void setOrList(List<URIFilterItem> orList) {
        this.orList = orList;
    }

    public void setExcludeFieldPathList(List<String> excludeFieldPathList) {
        this.excludeFieldPathList = excludeFieldPathList;
    }
}
