/*
 * Declares light lookups of service data by id or id list, plus a count of services with a given
 * name.
 */
package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.model.SimpleServiceInfo;

import java.util.List;

public interface SimpleServiceDao {

    String queryNameById(String serviceId) throws ServiceException;

    SimpleServiceInfo querySimpleServiceInfoById(String serviceId) throws ServiceException;

    /**
     * Returns an int count, unlike the long counts in the other DAOs here.
     */
    int countNameNum(String name) throws ServiceException;

    List<SimpleServiceInfo> querySimpleServiceInfoByIDs(List<String> serviceIds) throws ServiceException;
}
