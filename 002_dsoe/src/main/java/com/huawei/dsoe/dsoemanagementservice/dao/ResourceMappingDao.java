/*
 * Declares storage of resource mappings keyed by service id. It covers batch insert, delete by one
 * or many ids, query by id, and a permission check of a user against a service. Two brief-summary
 * queries take a tsid and a version id. Every method except the two summary queries takes a
 * CommitType.
 */
package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ResourceMappingMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.UserInfoParam;

import java.util.List;
import java.util.Map;

public interface ResourceMappingDao {

    void insert(List<ResourceMappingMO> mappings, CommitType commitType) throws ServiceException;

    /**
     * Both deletes take ids as byte arrays, while query and validateControlledPermission take the
     * same kind of id as a String.
     */
    void delete(byte[] serviceId, CommitType commitType) throws ServiceException;

    void delete(List<byte[]> serviceIds, CommitType commitType) throws ServiceException;

    List<ResourceMappingMO> query(String serviceId, CommitType commitType) throws ServiceException;

    boolean validateControlledPermission(String serviceId, UserInfoParam userInfoParam, CommitType commitType)
        throws ServiceException;

    List<Map<String, Object>> querySrvBriefByIntent(String tsid, String versionId) throws ServiceException;

    List<Map<String, Object>> querySrvBriefByImpl(String tsid, String versionId) throws ServiceException;
}
