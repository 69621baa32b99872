package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelSchema;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Service and resource management table definition data access interface
 *
 */
public interface ModelDao {

    /**
     * Be batch definition data in the database, and written to the table in the definition data consistent form
     *
     * @param list Tableschemadefinition data list
     * @throws ServiceException Service layer exceptions
     */
    void insert(List<ModelSchema> list) throws ServiceException;

    /**
     * Clear the definition data tables (model & index tables)
     *
     * @param servieType Service type
     * @param serviceTypeVersion Service type version
     * @param nodeType Node type
     * @throws ServiceException Service layer exceptions
     */
    void delete(@Param("serviceType") String servieType, @Param("serviceTypeVersion") String serviceTypeVersion, @Param("nodeType") String nodeType) throws ServiceException;

    /**
     * Based on the service type and node type, query the node constraint object bean in the model
     *
     * @param servieType Service type
     * @param serviceTypeVersion Service type version
     * @param nodeType Node type
     * @return schema definition
     * @throws ServiceException Service layer exceptions
     */
    ModelSchema query(@Param("serviceType") String servieType, @Param("serviceTypeVersion") String serviceTypeVersion, @Param("nodeType") String nodeType) throws ServiceException;

    /**
     * Check whether there is definition data in the node constraint table
     *
     * @return Boolean value representation
     * @throws ServiceException Service layer exceptions
     */
    boolean isExist() throws ServiceException;

    /**
     * Take out all node types in the node constraint table
     *
     * @param servieType Service type
     * @return Node type list
     * @throws ServiceException Service layer exceptions
     */
    List<String> queryNodeTypes(String servieType) throws ServiceException;
}
