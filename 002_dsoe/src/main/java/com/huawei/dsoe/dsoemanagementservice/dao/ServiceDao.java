/*
 * Declares persistence for service records. It covers adds, updates and deletes, singly and in
 * batches, and lookups by one id or a list of ids. It also has filtered paged queries for live and
 * recycled services, overdue recycle counts and lists, and a count with id pages for services
 * needing sync. Many operations come in variants whose names carry NoRequest, WithRequest,
 * AndRequest, WithoutReq or WithoutReqEx. What each variant includes is decided by the
 * implementing class.
 */
package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.FilterParams;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ServiceDao {

    void addMosToDBNoRequest(List<ServiceInfo> serviceInfos) throws ServiceException;

    void updateMosToDBNoRequest(List<ServiceInfo> serviceInfos) throws ServiceException;

    void updateServiceBasicInfoAndProperties(ServiceInfo oldService) throws ServiceException;

    void deleteMosNoRequest(List<ServiceInfo> serviceInfos) throws ServiceException;

    void addMo(ServiceInfo serviceInfo) throws ServiceException;

    void addMoNoRequest(ServiceInfo serviceInfo) throws ServiceException;

    boolean delMo(ServiceInfo serviceInfo) throws ServiceException;

    boolean delMos(List<ServiceInfo> serviceInfos) throws ServiceException;

    boolean delMoAndRequest(ServiceInfo serviceInfo) throws ServiceException;

    boolean delMosWithRequest(List<ServiceInfo> serviceInfos) throws ServiceException;

    boolean updateMo(ServiceInfo serviceInfo) throws ServiceException;

    boolean updateMos(List<ServiceInfo> serviceInfos) throws ServiceException;

    boolean updateMoNoRequest(ServiceInfo serviceInfo) throws ServiceException;

    /**
     * isOrder is a boxed Boolean, so null is a possible argument alongside the filter parameters.
     */
    BatchQueryResult<ServiceInfo> getByFilterSortPageV2(FilterParams filterParams, Boolean isOrder)
        throws ServiceException;

    ServiceInfo getMoById(String serviceId) throws ServiceException;

    ServiceInfo getMoByIdWithoutReqEx(String serviceId) throws ServiceException;

    List<ServiceInfo> getMoByIds(List<String> serviceIds) throws ServiceException;

    List<ServiceInfo> getServiceInfoByIds(List<String> serviceIds) throws ServiceException;

    List<ServiceInfo> getMoByIdsWithoutReqEx(List<String> serviceIds) throws ServiceException;

    List<ServiceInfo> getMoByIdsWithoutReq(List<String> serviceIds) throws ServiceException;

    boolean isExisted(String serviceId) throws ServiceException;

    void addMoAndUpdateRequest(ServiceInfo serviceInfo) throws ServiceException;

    /**
     * countOverdueRecycleService and getOverdueRecycleService take the same createTime value, so a
     * caller can count matching services before loading them.
     */
    long countOverdueRecycleService(long createTime) throws ServiceException;

    List<ServiceInfo> getOverdueRecycleService(long createTime) throws ServiceException;

    void deleteService(String serviceID) throws ServiceException;

    BatchQueryResult<ServiceInfo> getByFilterRecycleService(FilterParams filterParams) throws ServiceException;

    /**
     * The only method in this interface that declares no ServiceException.
     */
    long countNeedToSyncServices(String domain);

    List<String> queryNeedToSyncServiceIds(@Param("limit") int limit, @Param("offset") long offset,
        String domain) throws ServiceException;

    boolean isExistedAndNotInRecycle(String serviceId) throws ServiceException;
}
