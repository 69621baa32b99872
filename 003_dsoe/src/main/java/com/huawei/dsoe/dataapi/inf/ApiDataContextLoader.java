/*
 * Contract for building an ApiDataContext from a service id: all six methods take the id, return a
 * context and may throw ServiceException, so callers pick the variant matching the data they need.
 */
package com.huawei.dsoe.dataapi.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dataapi.model.ApiDataContext;

public interface ApiDataContextLoader {
    ApiDataContext loadServiceData(String serviceId) throws ServiceException;

    ApiDataContext loadMemberServiceData(String serviceId) throws ServiceException;

    ApiDataContext loadServiceAndNodeData(String serviceId) throws ServiceException;

    ApiDataContext loadMemberServiceAndNodeData(String serviceId) throws ServiceException;

    ApiDataContext loadMemberServiceWithRootService(String serviceId) throws ServiceException;

    ApiDataContext loadMemberServiceAndNodeWithRootService(String serviceId) throws ServiceException;
}
