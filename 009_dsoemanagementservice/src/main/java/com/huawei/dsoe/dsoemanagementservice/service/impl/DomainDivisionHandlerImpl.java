/*
 * Answers the rights checks declared by DomainDivisionHandler by passing each call and its
 * arguments straight to DomainDivisionDao, so counts, privilege results and ownership answers come
 * only from the DAO; a ServiceException raised there reaches the caller unchanged.
 */
package com.huawei.dsoe.dsoemanagementservice.service.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.rightgroupsparser.DomainDivisionHandler;
import com.huawei.dsoe.dsoemanagementservice.dao.DomainDivisionDao;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Lazy
@Service
public class DomainDivisionHandlerImpl implements DomainDivisionHandler {

    @Autowired
    @Lazy
    private DomainDivisionDao domainDivisionDao;

    @Override
    public long countValidNEs(Set<String> userGroupIds, Set<String> neIds) throws ServiceException {
        return domainDivisionDao.countValidNEs(userGroupIds, neIds);
    }

    @Override
    public boolean validNEPrivileges(Set<String> userGroupIds, Set<String> neIds) throws ServiceException {
        return domainDivisionDao.validNEPrivileges(userGroupIds, neIds);

    }

    @Override
    public boolean haveFullOwnership(Set<String> userGroupIds, String serviceId) throws ServiceException {
        return domainDivisionDao.haveFullOwnership(userGroupIds, serviceId);
    }

    @Override
    public boolean havePartOwnership(Set<String> userGroupIds, String serviceId) throws ServiceException {
        return domainDivisionDao.havePartOwnership(userGroupIds, serviceId);
    }
}
