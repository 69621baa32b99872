/*
 * Declares the storage behind service group refreshing. Service ids are queued for refresh, and
 * that queue is processed in batches. Groups are refreshed from resource mappings batch by batch.
 * Rows whose version differs from a current version are then cleaned up. Most operations take a
 * curVersion, which queryInvGroupVersion reads and increaseInvGroupVersion advances.
 */
package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.util.List;

public interface ServiceGroupDao {

    void insertServiceIdWaitingForRefresh(byte[] serviceId) throws ServiceException;

    void insertServiceIdsWaitingForRefresh(List<byte[]> serviceIds) throws ServiceException;

    boolean haveServiceIdWaitingForRefresh() throws ServiceException;

    void processWaitingForRefreshList(Long curVersion, int batchSize) throws ServiceException;

    /**
     * Takes the last rid of the previous batch and returns a Long, so a caller can feed each
     * result into the next call to walk all batches.
     */
    Long refreshByResourceMappingForOneBatch(Long curVersion, Long lastRid, int batchSize) throws ServiceException;

    boolean needAllRefresh(boolean checkToday) throws ServiceException;

    void updateLastAllRefreshVersion(Long curVersion) throws ServiceException;

    long queryInvGroupVersion() throws ServiceException;

    void increaseInvGroupVersion() throws ServiceException;

    void deleteNotCurVersion(Long curVersion) throws ServiceException;

    /**
     * Batched form of deleteNotCurVersion; countNotCurVersion with the same version reports how
     * many rows are still left.
     */
    void deleteNotCurVersionForOneBatch(Long curVersion, int batchSize) throws ServiceException;

    long countNotCurVersion(Long curVersion) throws ServiceException;

    long countServiceGroupByServiceId(String serviceId) throws ServiceException;

    long countServiceGroupByServiceIdAndVersion(String serviceId, Long version) throws ServiceException;
}
