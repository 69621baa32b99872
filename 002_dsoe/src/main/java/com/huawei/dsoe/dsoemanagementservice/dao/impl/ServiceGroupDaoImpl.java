/*
 * Keeps service group rows in step with an inventory version through ServiceGroupMapper, wrapping
 * each mapper call in Exceptions.as or Exceptions.of so that failures leave as ServiceException.
 * Service ids are queued for refresh, and processWaitingForRefreshList drains the queue one batch
 * at a time. needAllRefresh compares two stored versions, the inventory group version and the last
 * full-refresh version. The full-refresh helpers rebuild rows in resource-mapping id batches,
 * remove rows of other versions and record the refreshed version. Every public method is annotated
 * to run in a transaction that rolls back on any exception.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceGroupDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ServiceGroupMapper;

import java.util.List;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class ServiceGroupDaoImpl extends AbstractDao implements ServiceGroupDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceGroupDaoImpl.class);

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void insertServiceIdWaitingForRefresh(byte[] byteServiceId) throws ServiceException {
        // Lists.newArrayList with a single byte[] argument builds a one-element list, because
        // byte[] is not an Object[] that varargs would spread, so a single id goes through the
        // batch insert.
        insertServiceIdsWaitingForRefresh(Lists.newArrayList(byteServiceId));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void insertServiceIdsWaitingForRefresh(List<byte[]> byteServiceIds) throws ServiceException {
        Exceptions.as(() -> getMapper().insertServiceIdsWaitingForRefresh(byteServiceIds));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean haveServiceIdWaitingForRefresh() throws ServiceException {
        // The mapper's count is compared with zero, so any positive count reports pending work.
        return Exceptions.of(() -> getMapper().countWaitingForRefreshQueue()) > 0;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void processWaitingForRefreshList(Long version, int limit) throws ServiceException {
        // The mapper is asked for the upper id bound of one batch limited by limit. A null result
        // ends the call with no changes.
        Long maxId = Exceptions.of(() -> getMapper().getWaitingForRefreshElementMaxId(limit));
        if (Objects.isNull(maxId)) {
            return;
        }
        // The order is: delete the old group rows for the batch, reinsert them tagged with
        // version, then drop those queue entries. All three steps share one transaction, so if a
        // later step fails the queue entries stay and can be processed again.
        Exceptions.as(() -> getMapper().deleteServiceGroupByElements(maxId));
        Exceptions.as(() -> getMapper().insertServiceGroupByElements(maxId, version));
        Exceptions.as(() -> getMapper().deleteWaitingForRefreshElements(maxId));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean needAllRefresh(boolean autoRepair) throws ServiceException {
        // Either stored version being absent counts as empty.
        boolean versionEmpty = false;
        List<Long> invGroupVersion = Exceptions.of(() -> getMapper().queryInvGroupVersion());
        if (CollectionUtils.isEmpty(invGroupVersion)) {
            versionEmpty = true;
        }
        List<Long> lastAllRefreshVersion = Exceptions.of(() -> getMapper().queryLastAllRefreshVersion());
        if (CollectionUtils.isEmpty(lastAllRefreshVersion)) {
            versionEmpty = true;
        }
        if (versionEmpty) {
            // With autoRepair, the versions are seeded as 1 and 0 so that they differ and later
            // calls still see a mismatch. Both branches report that a full refresh is needed.
            if (autoRepair) {
                Exceptions.as(() -> getMapper().updateInvGroupVersion(1L));
                Exceptions.as(() -> getMapper().updateLastAllRefreshVersion(0L));
                return true;
            } else {
                return true;
            }
        } else {
            // Only the first value of each list is compared, using Long.equals. For example,
            // inventory 6 against last 5 gives true, and 5 against 5 gives false.
            return !(invGroupVersion.get(0).equals(lastAllRefreshVersion.get(0)));
        }
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public Long refreshByResourceMappingForOneBatch(Long minResourceMappingId, Long version, int limit)
            throws ServiceException {
        // A null bound means no batch is left, and null is returned to the caller. Otherwise the
        // rows from minResourceMappingId up to maxId are refreshed with version, and maxId is
        // returned so the caller can start the next batch from it.
        Long maxId = Exceptions.of(() -> getMapper().getMaxResourceMappingIdForOneBatch(minResourceMappingId, limit));
        if (Objects.isNull(maxId)) {
            return null;
        }
        Exceptions.as(() -> getMapper().refreshByResourceMappingIdForOneBatch(minResourceMappingId, maxId, version));
        return maxId;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteNotCurVersion(Long version) throws ServiceException {
        Exceptions.as(() -> getMapper().deleteNotCurVersion(version));
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteNotCurVersionForOneBatch(Long version, int limit) throws ServiceException {
        Exceptions.as(() -> getMapper().deleteNotCurVersionForOneBatch(version, limit));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public long countNotCurVersion(Long version) throws ServiceException {
        return Exceptions.of(() -> getMapper().countNotCurVersion(version));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateLastAllRefreshVersion(Long version) throws ServiceException {
        Exceptions.as(() -> getMapper().updateLastAllRefreshVersion(version));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public long queryInvGroupVersion() throws ServiceException {
        List<Long> invGroupVersion = Exceptions.of(() -> getMapper().queryInvGroupVersion());
        if (CollectionUtils.isEmpty(invGroupVersion)) {
            // An absent inventory version reads as 1, the same value that needAllRefresh seeds
            // when autoRepair is set.
            return 1L;
        }
        return invGroupVersion.get(0);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void increaseInvGroupVersion() throws ServiceException {
        Exceptions.as(() -> getMapper().increaseInvGroupVersion());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public long countServiceGroupByServiceId(String serviceId) throws ServiceException {
        // The string id is turned into its byte form by MOPOConverter before the count, because
        // the mapper takes byte ids.
        byte[] byteServiceId = MOPOConverter.toByte(serviceId);
        return Exceptions.of(() -> getMapper().countServiceGroupByServiceId(byteServiceId));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public long countServiceGroupByServiceIdAndVersion(String serviceId, Long version) throws ServiceException {
        byte[] byteServiceId = MOPOConverter.toByte(serviceId);
        return Exceptions.of(() -> getMapper().countServiceGroupByServiceIdAndVersion(byteServiceId, version));
    }

    /**
     * The mapper is looked up through AbstractDao on every call rather than held in a field.
     */
    private ServiceGroupMapper getMapper() {
        return getMapper(ServiceGroupMapper.class);
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }
}
