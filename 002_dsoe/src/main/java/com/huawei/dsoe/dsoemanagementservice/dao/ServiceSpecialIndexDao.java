/*
 * Declares storage for special index records and their fields, with every operation scoped by a
 * SpecialIndexType. It covers existence checks for a field and for a statistics field, and adding
 * a field. It also covers insert, update and delete of index records, singly or in lists.
 */
package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceSpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.SpecialIndexField;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.SpecialIndexType;

import java.util.List;

public interface ServiceSpecialIndexDao {

    /**
     * isFieldExist and isStatisticsFieldExist are separate checks taking the same field name and
     * type parameters.
     */
    boolean isFieldExist(String fieldName, SpecialIndexType type) throws ServiceException;

    boolean isStatisticsFieldExist(String fieldName, SpecialIndexType type) throws ServiceException;

    void addField(SpecialIndexField field, SpecialIndexType type) throws ServiceException;

    void insert(ServiceSpecialIndexMO indexMo, SpecialIndexType type) throws ServiceException;

    void insert(List<ServiceSpecialIndexMO> indexMos, SpecialIndexType type) throws ServiceException;

    void update(List<ServiceSpecialIndexMO> indexMos, SpecialIndexType type) throws ServiceException;

    void update(ServiceSpecialIndexMO indexMO, SpecialIndexType type) throws ServiceException;

    /**
     * Deletes take service ids as byte arrays, either one or a list.
     */
    void delete(byte[] serviceId, SpecialIndexType type) throws ServiceException;

    void delete(List<byte[]> serviceIds, SpecialIndexType type) throws ServiceException;
}
