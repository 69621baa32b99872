package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.po.FulfillmentNodeInfoPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SubServiceImplFilterQueryPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 设计态服务订单排序过滤
 */
public interface DesignedServiceImplMapper {

    /**
     * 筛选排序查询设计态交付方案
     * @param filterPo 子服务交付方案筛选对象
     * @return FulfillmentNodeInfoPo对象列表
     */
    List<FulfillmentNodeInfoPo> filterQuerySubServiceImpls(SubServiceImplFilterQueryPo filterPo);

    /**
     * 设计态筛选排序查询子服务
     * @param filterPo 子服务交付方案筛选对象
     * @return 子服务ID列表
     */
    List<String> filterSortQuerySubServiceImpls(SubServiceImplFilterQueryPo filterPo);

    /**
     * 设计态按NodeUniqueIds查询子服务交付方案
     * @param nodeUniqueIds 设计态节点ID列表
     * @return FulfillmentNodeInfoPo对象列表
     */
    List<FulfillmentNodeInfoPo> querySubServiceImpls(@Param("nodeUniqueIds") List<String> nodeUniqueIds);

    /**
     * 设计态子服务交付方案筛选结果计数
     * @param filterPo 子服务交付方案筛选对象
     * @return 子服务交付方案数量
     */
    Long filterQuerySubServiceImplsCount(SubServiceImplFilterQueryPo filterPo);
}
