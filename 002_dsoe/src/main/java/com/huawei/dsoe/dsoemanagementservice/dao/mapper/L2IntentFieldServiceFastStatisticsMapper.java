/*
 * Declares a single MyBatis query that takes a ServiceFastStatisticsFilterPo and returns grouped
 * rows as column-name-to-value maps.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceFastStatisticsFilterPo;

import java.util.List;
import java.util.Map;

public interface L2IntentFieldServiceFastStatisticsMapper {
    /*
     * 快速统计服务条目分组统计
     * */
    List<Map<String, Object>> fastGroupByServiceStatistics(ServiceFastStatisticsFilterPo filterPo);
}
