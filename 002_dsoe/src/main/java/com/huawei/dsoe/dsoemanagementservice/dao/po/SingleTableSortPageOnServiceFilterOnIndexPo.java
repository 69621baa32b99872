/*
 * Adds an AND list and an OR list of like-query filter items to the sort and paging settings it
 * inherits from SortPageFilterPo. Both lists are fixed at construction and returned by reference;
 * offset, limit and sort fields are set through the parent's setters.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.util.List;

/**
 * 单张索引表模糊查询多字段查询过滤条件
 */
public class SingleTableSortPageOnServiceFilterOnIndexPo extends SortPageFilterPo {

    private static final long serialVersionUID = 7757950022332147326L;


    public SingleTableSortPageOnServiceFilterOnIndexPo(List<LikeQueryFilterItemPo> andFilterList
            , List<LikeQueryFilterItemPo> orFilterList){
        this.andFilterList = andFilterList;
        this.orFilterList = orFilterList;
    }

    public List<LikeQueryFilterItemPo> getAndFilterList() {
        return andFilterList;
    }

    public List<LikeQueryFilterItemPo> getOrFilterList() {
        return orFilterList;
    }

    private final List<LikeQueryFilterItemPo> andFilterList;

    private final List<LikeQueryFilterItemPo> orFilterList;

}
