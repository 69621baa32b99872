package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceUpgradeInfoPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * mapper
 */
public interface ServiceUpgradeInfoMapper {
    /**
     * selectOne
     *
     * @param type type
     * @return long
     */
    long selectOne(@Param("type") String type);

    /**
     * insert
     *
     * @param serviceUpgradeInfoPoList serviceUpgradeInfoPoList
     * @param type type
     */
    void insert(@Param("list") List<ServiceUpgradeInfoPo> serviceUpgradeInfoPoList, @Param("type") String type);

    /**
     * update
     *
     * @param serviceUpgradeInfoPoList serviceUpgradeInfoPoList
     * @param type type
     */
    void update(@Param("list") List<ServiceUpgradeInfoPo> serviceUpgradeInfoPoList, @Param("type") String type);

    /**
     * deleteServiceUpgradeInfo
     *
     * @param serviceIds serviceIds
     * @param type type
     */
    void deleteServiceUpgradeInfo(@Param("list") List<String> serviceIds, @Param("type") String type);

    /**
     * deleteNodeUpgradeInfo
     *
     * @param serviceIds serviceIds
     * @param type type
     */
    void deleteNodeUpgradeInfo(@Param("list") List<String> serviceIds, @Param("type") String type);

    /**
     * delete
     *
     * @param serviceIds serviceIds
     * @param type type
     */
    void delete(@Param("list") List<String> serviceIds, @Param("type") String type);

    /**
     * deleteDirectly
     *
     * @param serviceIds serviceIds
     * @param type type
     */
    void deleteDirectly(@Param("list") List<String> serviceIds, @Param("type") String type);

    /**
     * deleteByImplIds
     *
     * @param implIds implIds
     * @param type type
     */
    void deleteByImplIds(@Param("list") List<String> implIds, @Param("type") String type);

    /**
     * query
     *
     * @param serviceIds serviceIds
     * @param type type
     * @return List<ServiceUpgradeInfoPo>
     */
    List<ServiceUpgradeInfoPo> query(@Param("list") List<String> serviceIds,
        @Param("type") String type);

    /**
     * queryServiceUpgradeInfo
     *
     * @param serviceIds serviceIds
     * @param type type
     * @return List<ServiceUpgradeInfoPo>
     */
    List<ServiceUpgradeInfoPo> queryServiceUpgradeInfo(@Param("list") List<String> serviceIds, @Param("type") String type);

    /**
     * queryNodeUpgradeInfo
     *
     * @param implIds implIds
     * @param type type
     * @return List<ServiceUpgradeInfoPo>
     */
    List<ServiceUpgradeInfoPo> queryNodeUpgradeInfo(@Param("list") List<String> implIds, @Param("type") String type);

    /**
     * count
     *
     * @param type type
     * @return long
     */
    long count(@Param("type") String type);

    /**
     * queryUpgradeInfoIds
     *
     * @param type type
     * @param limit limit
     * @param offset offset
     * @return List<String>
     */
    List<String> queryUpgradeInfoIds(@Param("type") String type, @Param("limit") int limit, @Param("offset") int offset);
}
