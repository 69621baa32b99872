/*
 * Declares MyBatis grouped-statistics queries that combine an L2Intent field with nothing, with a
 * basic field, or with an L1Intent field. Each takes a ServiceStatisticsFilterPo and returns rows
 * as maps.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceStatisticsFilterPo;

import java.util.List;
import java.util.Map;

public interface L2IntentFieldServiceStatisticsMapper {
    /*
     * L2Intent属性条目分组统计
     * */
    List<Map<String, Object>> groupByStatisticsWithL2IntentField(ServiceStatisticsFilterPo filterPo);

    /*
     * 基本属性和一个L2Intent属性条目分组统计
     * */
    List<Map<String, Object>> groupByStatisticsWithBasicAndL2IntentField(ServiceStatisticsFilterPo filterPo);

    /*
     * 一个L1Intent属性一个L2Intent属性条目分组统计
     * */
    List<Map<String, Object>> groupByStatisticsWithL1AndL2IntentField(ServiceStatisticsFilterPo filterPo);
}
