package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.JsonPathInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelJsonPath;

import java.util.List;

/**
 * Service and resource management table definition data access interface
 *
 */
public interface ModelJsonPathDao {

    /**
     * Be batch definition data in the database, and written to the table in the definition data consistent form
     *
     * @param list Tableschemadefinition data list
     * @throws ServiceException Service layer exceptions
     */
    void insert(List<ModelJsonPath> list) throws ServiceException;

    /**
     * Updated index mode
     *
     * @param mjp Tableschemadefinition data
     * @throws ServiceException Service layer exceptions
     */
    void updateIndexMode(ModelJsonPath mjp) throws ServiceException;

    /**
     * Query the root node path object JsonPathInfo fetched from the database
     *
     * @param serviceType Service type
     * @return JsonPathInfo object
     * @throws ServiceException Service layer exceptions
     */
    JsonPathInfo queryRootJsonPath(String serviceType) throws ServiceException;

    /**
     * To query the node path objects JsonPathInfo fetched from the database
     *
     * @param serviceType Service type
     * @param nodeType    Node type
     * @return JsonPathInfo object
     * @throws ServiceException Service layer exceptions
     */
    JsonPathInfo queryNodeJsonPath(String serviceType, String nodeType) throws ServiceException;

    /**
     * Looks up the special index table registered for the given type name.
     */
    String querySpecialIndexTable(String typeName) throws ServiceException;

    /**
     * Checks whether the named table already has the given field, before a field is added.
     */
    boolean existSpecialIndexTableField(String tableName, String fieldName) throws ServiceException;

    /**
     * Reads the current special index cache version. increaseSpecialIndexCacheVersion below is the
     * method in this interface that changes it.
     */
    long querySpecialIndexCacheVersion() throws ServiceException;

    void increaseSpecialIndexCacheVersion() throws ServiceException;

}
