/*
 * Bundles a statistics query over indexed fields: a filter, sort and page query, the group-by
 * items, and a type string, all fixed at construction with no setters. The group-by list is kept
 * by reference, so changes the caller makes to it after construction show through the getter.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.io.Serializable;
import java.util.List;

/**
 *  Blob索引字段统计查询类
 */
public class ServiceStatisticsFilterPo implements Serializable {

    private static final long serialVersionUID = -8673697832356973207L;

    public ServiceStatisticsFilterPo(LikeQuerySortPageOnServiceFilterOnIndexPo filterQueryPo, List<StatisticGroupByItemPo> groupByItemPoList, String type){
        this.filterQueryPo = filterQueryPo;
        this.groupByItemPoList = groupByItemPoList;
        this.type = type;
    }

    public LikeQuerySortPageOnServiceFilterOnIndexPo getFilterQueryPo() {
        return filterQueryPo;
    }

    public List<StatisticGroupByItemPo> getGroupByItemPoList() {
        return groupByItemPoList;
    }

    public String getType() {
        return type;
    }

    private final LikeQuerySortPageOnServiceFilterOnIndexPo filterQueryPo;

    private final List<StatisticGroupByItemPo> groupByItemPoList;

    private final String type;
}
