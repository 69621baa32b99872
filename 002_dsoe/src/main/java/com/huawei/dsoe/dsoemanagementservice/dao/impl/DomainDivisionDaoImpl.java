/*
 * Answers privilege questions for user groups from counts returned by DomainDivisionMapper.
 * countValidNEs splits the NE ids into batches of 50 and sums the valid count of each batch.
 * validNEPrivileges compares that sum with the number of NE ids. The ownership checks count a
 * service's resource ids outside or inside the groups' privileges.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.dao.DomainDivisionDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.DomainDivisionMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DomainDivisionDaoImpl
 */
public class DomainDivisionDaoImpl extends AbstractDao implements DomainDivisionDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(DomainDivisionDaoImpl.class);

    private static final int SPLIT_PAGE_SIZE = 50;

    @Override
    public long countValidNEs(Set<String> userGroupIds, Set<String> neIds)
        throws ServiceException {

        // This logs at warn level on every call and includes both full id sets.
        LOGGER.warn("countValidNEs , userGroupIds = {}, neIds = {}", userGroupIds, neIds);

        // An empty set on either side returns 0 without querying.
        if (CollectionUtils.isEmpty(neIds) || CollectionUtils.isEmpty(userGroupIds)) {
            return 0;
        }

        // The NE set is copied to a list because divide needs one. 120 ids give three queries of
        // 50, 50 and 20, and each query carries the full user group list.
        List<List<String>> groupList = new DivideListGroup()
            .divide(new ArrayList<String>(neIds), SPLIT_PAGE_SIZE);
        long counter = 0;
        for (List<String> group : groupList) {
            counter += Exceptions
                .of(()->getMapper().countValidNEs(new ArrayList<>(userGroupIds), new ArrayList<>(group)));
        }

        LOGGER.warn("countValidNEs , result = {}", counter);
        return counter;
    }

    @Override
    public boolean validNEPrivileges(Set<String> userGroupIds, Set<String> neIds)
        throws ServiceException {

        LOGGER.warn("validNEPrivileges , userGroupIds = {}, neIds = {}", userGroupIds, neIds);

        // No NE ids to check counts as privileged, even with no user groups.
        if (CollectionUtils.isEmpty(neIds)) {
            return true;
        }
        // NE ids with no user groups are never privileged.
        if (CollectionUtils.isEmpty(userGroupIds)) {
            return false;
        }

        // Example: 3 NE ids with a summed count of 3 return true; a count of 2 returns false.
        return countValidNEs(userGroupIds, neIds) == neIds.size();
    }

    @Override
    public boolean haveFullOwnership(Set<String> userGroupIds, String serviceId)
        throws ServiceException {
        // Without user groups, the method returns false and skips the query.
        if (CollectionUtils.isEmpty(userGroupIds)) {
            return false;
        }

        byte[] byteServiceId = MOPOConverter.toByte(serviceId);
        long invalidCount = Exceptions.of(()->
            getMapper().countServiceInvalidResIds(new ArrayList<>(userGroupIds), byteServiceId));
        // Full ownership means the service has zero resource ids outside the groups' privileges.
        return invalidCount == 0;
    }

    @Override
    public boolean havePartOwnership(Set<String> userGroupIds, String serviceId)
        throws ServiceException {
        if (CollectionUtils.isEmpty(userGroupIds)) {
            return false;
        }

        byte[] byteServiceId = MOPOConverter.toByte(serviceId);
        // Partial ownership needs at least one resource id inside the groups' privileges.
        return Exceptions.of(()->
            getMapper().countServiceValidResIds(new ArrayList<>(userGroupIds), byteServiceId)) > 0;
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    private DomainDivisionMapper getMapper() {
        return getMapper(DomainDivisionMapper.class);
    }
}
