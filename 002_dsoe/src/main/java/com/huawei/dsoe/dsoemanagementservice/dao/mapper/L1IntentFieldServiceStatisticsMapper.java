/*
 * Declares MyBatis grouped-statistics queries over one or two L1Intent fields. Each takes a
 * ServiceStatisticsFilterPo and returns rows as column-name-to-value maps.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceStatisticsFilterPo;

import java.util.List;
import java.util.Map;

public interface L1IntentFieldServiceStatisticsMapper{
    /*
     * 一个L1Intent属性条目分组统计
     * */
    List<Map<String, Object>> groupByStatisticsWithOneL1IntentField(ServiceStatisticsFilterPo filterPo);

    /*
     * 两个L1Intent属性条目分组统计
     * */
    List<Map<String, Object>> groupByStatisticsWithTwoL1IntentFields(ServiceStatisticsFilterPo filterPo);
}
