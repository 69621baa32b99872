package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Whatever the doc wording says, every method returns a count scoped by groupIds. The return type
 * is primitive long, so a null result makes MyBatis throw.
 */
public interface DomainDivisionMapper {
    /**
     * 分域查询可用地市
     *
     * @param groupIds 分域ID
     */
    long countValidNEs(@Param("groupIds") List<String> groupIds, @Param("neIds") List<String> neIds);

    /**
     * 分域查询服务下不可用地市名称
     *
     * @param groupIds 分域ID
     * @param serviceId 服务ID
     */
    long countServiceInvalidResIds(@Param("groupIds") List<String> groupIds, @Param("serviceId") byte[] serviceId);

    /**
     * 分域查询服务下可用地市名称
     *
     * @param groupIds 分域ID
     * @param serviceId 服务ID
     */
    long countServiceValidResIds(@Param("groupIds") List<String> groupIds, @Param("serviceId") byte[] serviceId);
}
