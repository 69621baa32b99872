/*
 * Declares MyBatis statements that maintain service-group rows under a version counter: a waiting
 * queue of service IDs is drained in batches bounded by a max ID, resource mappings are refreshed
 * in ID ranges, and rows not carrying the current version are counted and deleted.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 服务分组表service_group操作SQL Mapper
 */
public interface ServiceGroupMapper {
    List<Long> queryInvGroupVersion();

    void increaseInvGroupVersion();

    List<Long> queryLastAllRefreshVersion();

    void updateInvGroupVersion(@Param("version") Long curVersion);

    long countWaitingForRefreshQueue();

    void updateLastAllRefreshVersion(@Param("refreshVersion") Long curVersion);

    void insertServiceIdsWaitingForRefresh(@Param("list") List<byte[]> serviceIDs);

    /**
     * Returns a boxed Long max ID for up to size queued elements; that value is what the maxId
     * parameters of the queue delete and service-group delete and insert calls take, so they can
     * act on the same batch.
     */
    Long getWaitingForRefreshElementMaxId(@Param("limit") int size);

    void deleteWaitingForRefreshElements(@Param("maxId") Long maxId);

    void deleteServiceGroupByElements(@Param("maxId") Long maxId);

    void insertServiceGroupByElements(@Param("maxId") Long maxId, @Param("curVersion") Long version);

    /**
     * minId and the returned maxId bound one batch for refreshByResourceMappingIdForOneBatch.
     */
    Long getMaxResourceMappingIdForOneBatch(@Param("minId") Long id, @Param("limit") int size);

    void refreshByResourceMappingIdForOneBatch(@Param("minId") Long minId, @Param("maxId") Long maxId,
        @Param("curVersion") Long version);

    long countNotCurVersion(@Param("curVersion") Long curVersion);

    void deleteNotCurVersionForOneBatch(@Param("curVersion") Long curVersion, @Param("rowNum") int size);

    void deleteNotCurVersion(@Param("curVersion") Long curVersion);

    long countServiceGroupByServiceId(@Param("serviceId") byte[] serviceId);

    long countServiceGroupByServiceIdAndVersion(@Param("serviceId") byte[] uuid, @Param("version") Long curVersion);
}
