/*
 * Declares MyBatis queries over services that are all driven by one
 * LikeQuerySortPageOnServiceFilterOnIndexPo. Three return lists of byte arrays and one returns a
 * count.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.po.LikeQuerySortPageOnServiceFilterOnIndexPo;

import java.util.List;

public interface FilterSortPageMapperV2 {
    /**
     * 筛选、排序、分页查询
     * @param filterPo
     * @return
     */
    List<byte[]> filterSortQueryServices(LikeQuerySortPageOnServiceFilterOnIndexPo filterPo);

    /**
     * Takes the same filter object as filterSortQueryServices and likewise returns raw byte
     * arrays.
     */
    List<byte[]> mainTableFilterSortQueryServices(LikeQuerySortPageOnServiceFilterOnIndexPo filterPo);

    /**
     * 获取同一列表不同子业务筛选值
     * @return
     */
    List<byte[]> filterQueryServices(LikeQuerySortPageOnServiceFilterOnIndexPo filterPo);

    /**
     * Takes the same filter object as filterQueryServices and returns a primitive long rather than
     * a list.
     */
    long filterQueryServicesCount(LikeQuerySortPageOnServiceFilterOnIndexPo filterPo);
}
