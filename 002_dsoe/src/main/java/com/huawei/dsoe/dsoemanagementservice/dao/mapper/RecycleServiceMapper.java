/*
 * Declares a filtered, sorted query that returns ServiceInfoPo rows, plus a matching count. Both
 * are driven by one LikeQuerySortPageOnServiceFilterOnIndexPo.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.po.LikeQuerySortPageOnServiceFilterOnIndexPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceInfoPo;

import java.util.List;

public interface RecycleServiceMapper {

    List<ServiceInfoPo> filterSortQueryRecycleServices(LikeQuerySortPageOnServiceFilterOnIndexPo filterPo);

    /**
     * Returns a boxed Long and takes the same filter object as the list query.
     */
    Long filterQueryRecycleServicesCount(LikeQuerySortPageOnServiceFilterOnIndexPo filterPo);
}
