package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.po.FulfillmentNodeInfoPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SubServiceImplFilterQueryPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 服务实例mapper对象
 */
public interface SubServiceImplMapper {
    /**
     * 根据Filter中的字段及关系进行过滤
     *
     * @param subServiceImplFilterQueryPo 查询参数
     * @return 查询结果
     */
    List<FulfillmentNodeInfoPo> filterQuerySubServiceImpls(SubServiceImplFilterQueryPo subServiceImplFilterQueryPo);

    /**
     * 根据specialIndexFilterQueryPo中的字段及关系进行过滤
     *
     * @param subServiceImplFilterQueryPo 查询参数
     * @return 查询结果
     */
    List<String> filterQuerySubServiceImplsWithSpecialIndex(SubServiceImplFilterQueryPo subServiceImplFilterQueryPo);

    /**
     * filterSortQuerySubServiceImpls
     *
     * @param subServiceImplFilterQueryPo subServiceImplFilterQueryPo
     * @return List
     */
    List<String> filterSortQuerySubServiceImpls(SubServiceImplFilterQueryPo subServiceImplFilterQueryPo);

    /**
     * filterSortQueryByMemberAttribute
     *
     * @param subServiceImplFilterQueryPo subServiceImplFilterQueryPo
     * @return List
     */
    List<String> filterSortQueryByMemberAttribute(SubServiceImplFilterQueryPo subServiceImplFilterQueryPo);

    /**
     * 根据nodeUniqueId查询实例详情
     *
     * @param nodeUniqueIds 查询参数
     * @return 查询结果
     */
    List<FulfillmentNodeInfoPo> querySubServiceImpls(@Param("nodeUniqueIds") List<String> nodeUniqueIds);

    /**
     * filterQuerySubServiceImplsCount
     *
     * @param subServiceImplFilterQueryPo subServiceImplFilterQueryPo
     * @return Long
     */
    Long filterQuerySubServiceImplsCount(SubServiceImplFilterQueryPo subServiceImplFilterQueryPo);

    /**
     * filterQueryMemberServiceIds
     *
     * @param subServiceImplFilterQueryPo subServiceImplFilterQueryPo
     * @return List
     */
    List<byte[]> filterQueryMemberServiceIds(SubServiceImplFilterQueryPo subServiceImplFilterQueryPo);

    /**
     * filterQueryMemberServiceIdsCount
     *
     * @param subServiceImplFilterQueryPo subServiceImplFilterQueryPo
     * @return Long
     */
    Long filterQueryMemberServiceIdsCount(SubServiceImplFilterQueryPo subServiceImplFilterQueryPo);
}
