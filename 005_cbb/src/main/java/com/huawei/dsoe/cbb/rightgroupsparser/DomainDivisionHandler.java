/*
 * Declares the domain-division checks that DomainDivisionUtil forwards to. They count or validate
 * NE ids against user group ids and test full or partial ownership of a service id for those
 * groups.
 */
package com.huawei.dsoe.cbb.rightgroupsparser;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.util.Set;

/**
 * DomainDivision接口，用于隔离接口实际调用
 */
public interface DomainDivisionHandler {

    long countValidNEs(Set<String> userGroupIds, Set<String> neIds) throws ServiceException;

    boolean validNEPrivileges(Set<String> userGroupIds, Set<String> neIds) throws ServiceException;

    boolean haveFullOwnership(Set<String> userGroupIds, String serviceId) throws ServiceException;

    boolean havePartOwnership(Set<String> userGroupIds, String serviceId) throws ServiceException;

}
