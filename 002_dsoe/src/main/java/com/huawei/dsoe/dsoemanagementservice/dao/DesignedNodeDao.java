package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplNode;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.List;

/**
 * Implementation Node Table Operation, Add, Delete, Modify, and query
 *
 */
public interface DesignedNodeDao {

    /**
     * Will be the existing data first delete, and then added, the children node and non children node updates
     *
     * @param impl Refer to the implementation of data definition
     * @throws ServiceException Service layer exceptions
     */
    void deleteThenAdd(ImplInfo impl) throws ServiceException;

    /**
     * Based on the implementation of instance data, generate the implementation of the table data
     * Main validating data legitimacy, and generate the record, and then save to the database
     *
     * @param req Implement instance information
     * @throws ServiceException Service layer exceptions
     */
    void addMo(ImplInfo req) throws ServiceException;

    /**
     * Delete the implementation table data of a service instance
     *
     * @param serviceId Service instance ID
     * @throws ServiceException Service layer exceptions
     */
    void deleteMo(String serviceId) throws ServiceException;

    /**
     * Batch delete implementation of the instance data
     *
     * @param serviceInfo Service instance meta data
     * @throws ServiceException Service layer exceptions
     */
    void delete(ServiceInfo serviceInfo) throws ServiceException;

    /**
     * Query the implementation nodes of a service instance
     *
     * @param serviceId Service instance ID
     * @return The implementation nodes
     * @throws ServiceException Service layer exceptions
     */
    List<ImplNode> queryByServiceId(String serviceId) throws ServiceException;

}
