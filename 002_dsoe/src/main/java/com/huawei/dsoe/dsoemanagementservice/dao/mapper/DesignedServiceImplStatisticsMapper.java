/*
 * Declares one MyBatis statistics query that takes a SubServiceImplStatisticPo and returns its
 * rows as column-name-to-value maps.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.po.SubServiceImplStatisticPo;

import java.util.List;
import java.util.Map;

public interface DesignedServiceImplStatisticsMapper {
    /*
    *  子服务交付方案统计信息
    * */
    List<Map<String, Object>> statisticDesignedServiceImpls(SubServiceImplStatisticPo statisticPo);
}
