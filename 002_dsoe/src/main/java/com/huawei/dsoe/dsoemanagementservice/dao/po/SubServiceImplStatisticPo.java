/*
 * Extends the sub-service implementation query with a list of group-by items for statistics. The
 * parent constructor first copies filter, sort and paging from queryIndexPo; then the group-by
 * list is stored by reference and can be replaced through its setter.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.util.List;

public class SubServiceImplStatisticPo extends SubServiceImplFilterQueryPo {

    private static final long serialVersionUID = -6619504099474780145L;

    public SubServiceImplStatisticPo(List<String> nodeTypeList, LikeQuerySortPageOnServiceFilterOnIndexPo queryIndexPo,
                                     List<StatisticGroupByItemPo> groupByItemPos) {
        super(nodeTypeList, queryIndexPo);
        this.groupByItemPos = groupByItemPos;
    }

    public List<StatisticGroupByItemPo> getGroupByItemPos() {
        return groupByItemPos;
    }

    public void setGroupByItemPos(List<StatisticGroupByItemPo> groupByItemPos) {
        this.groupByItemPos = groupByItemPos;
    }

    private List<StatisticGroupByItemPo> groupByItemPos;
}
