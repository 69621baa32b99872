package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.po.SubServiceImplStatisticPo;

import java.util.List;
import java.util.Map;

/**
 * sub-service 统计mapper
 */
public interface SubServiceImplStatisticsMapper {
    /**
     * 根据Filter中的字段及关系进行统计
     *
     * @param subServiceImplStatisticPo 统计的query条件和分页入参model对象
     * @return 统计结果列表
     */
    List<Map<String, Object>> statisticSubServiceImpls(SubServiceImplStatisticPo subServiceImplStatisticPo);
}
