package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplParts;

/**
 * 数据表 Operation, Add, Delete
 *
 */
public interface DesignedNodeIndexDao {

    /**
     * Add index data
     *
     * @param req Index data
     * @throws ServiceException Service layer exceptions
     */
    void addMo(ImplParts req) throws ServiceException;

    /**
     * Delete through the rootservice ID object
     *
     * @param serviceId Service instance ID
     * @throws ServiceException Service layer exceptions
     */
    void deleteByRootServiceID(String serviceId) throws ServiceException;
}
