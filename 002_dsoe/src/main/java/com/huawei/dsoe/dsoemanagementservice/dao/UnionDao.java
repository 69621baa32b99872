/*
 * Declares combined operations on a service. These are adding it with its implementation, adding
 * or updating its request, committing, committing on retry, and rolling back. They also include
 * updating an uncommitted service and deleting the current service by id.
 */
package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;

public interface UnionDao {

    void addService(ServiceInfo serviceInfo, ImplInfo implInfo) throws ServiceException;

    void addOrUpdateRequest(ServiceInfo serviceInfo) throws ServiceException;

    void commitService(ServiceInfo serviceInfo) throws ServiceException;

    /**
     * A separate entry point from commitService for the retry path, taking the same ServiceInfo.
     */
    void commitServiceOnRetry(ServiceInfo serviceInfo) throws ServiceException;

    void rollbackService(ServiceInfo serviceInfo) throws ServiceException;

    void updateUnCommitedService(ServiceInfo serviceInfo) throws ServiceException;

    void deleteCurrentService(String serviceId) throws ServiceException;

}
