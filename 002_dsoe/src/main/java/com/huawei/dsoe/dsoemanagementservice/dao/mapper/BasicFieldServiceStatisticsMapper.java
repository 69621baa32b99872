/*
 * Declares MyBatis grouped-statistics queries. Each takes one ServiceStatisticsFilterPo and
 * returns each result row as a map from column name to value.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceStatisticsFilterPo;

import java.util.List;
import java.util.Map;

public interface BasicFieldServiceStatisticsMapper {
    /*
     * 基本属性条目分组统计
     * */
    List<Map<String, Object>> groupByStatisticsWithBasicField(ServiceStatisticsFilterPo filterPo);

    /*
     * 基本属性和一个L1Intent属性条目分组统计
     * */
    List<Map<String, Object>> groupByStatisticsWithBasicAndL1IntentField(ServiceStatisticsFilterPo filterPo);
}
