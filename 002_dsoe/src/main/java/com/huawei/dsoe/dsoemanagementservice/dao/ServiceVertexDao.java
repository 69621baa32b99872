/*
 * Declares storage for service vertices: batch insert, update and delete, a single update, and a
 * query for all vertices under a list of root ids. Each of these takes a CommitType.
 */
package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceVertex;

import java.util.List;

public interface ServiceVertexDao {

    void insert(List<ServiceVertex> vertices, CommitType commitType) throws ServiceException;

    /**
     * Deletes take vertex ids as byte arrays, while queryAllByRootIds takes root ids as Strings.
     */
    void delete(List<byte[]> uuids, CommitType commitType) throws ServiceException;

    void singleUpdate(ServiceVertex vertex, CommitType commitType) throws ServiceException;

    void update(List<ServiceVertex> vertices, CommitType commitType) throws ServiceException;

    List<ServiceVertex> queryAllByRootIds(List<String> rootIds, CommitType commitType) throws ServiceException;
}
