/*
 * Immutable bundle of a filter query, a list of group-by items and a type string that together
 * describe one statistics query; all three are set once in the constructor.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.io.Serializable;
import java.util.List;

public class ServiceFastStatisticsFilterPo implements Serializable {
    private static final long serialVersionUID = -8673697832356973207L;

    private final SingleTableSortPageOnServiceFilterOnIndexPo filterQueryPo;

    private final List<StatisticGroupByItemPo> groupByItemPoList;

    private final String type;

    public ServiceFastStatisticsFilterPo(SingleTableSortPageOnServiceFilterOnIndexPo filterQueryPo,
        List<StatisticGroupByItemPo> groupByItemPoList, String type) {
        this.filterQueryPo = filterQueryPo;
        // The list is stored by reference, not copied, so changes the caller makes to it
        // afterwards are visible through getGroupByItemPoList.
        this.groupByItemPoList = groupByItemPoList;
        this.type = type;
    }

    public SingleTableSortPageOnServiceFilterOnIndexPo getFilterQueryPo() {
        return filterQueryPo;
    }

    public List<StatisticGroupByItemPo> getGroupByItemPoList() {
        return groupByItemPoList;
    }

    public String getType() {
        return type;
    }
}
