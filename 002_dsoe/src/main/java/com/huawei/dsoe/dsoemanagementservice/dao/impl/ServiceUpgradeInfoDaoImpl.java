/*
 * Reads and writes service upgrade records through ServiceUpgradeInfoMapper, passing the given
 * ServiceInfoType's name with each statement so the same mapper calls act on whichever record set
 * that type selects. Writes turn ServiceUpgradeInfoMO lists into persistence objects with
 * infoConverter.moToPo, and reads turn mapper results back with poToMo. Each list-taking write and
 * the two id-based queries return at once on a null or empty list, so the mapper never sees an
 * empty collection there. Byte-array ids are turned into strings with MOPOConverter.toStr before
 * deletion, and node-level deletes and queries repeat across both root and history types.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceUpgradeInfoDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.UpgradeInfoConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ServiceUpgradeInfoMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.NodeUpgradeInfoMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceUpgradeInfoMO;
import com.huawei.dsoe.plugincbb.upgrade.ServiceInfoType;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 *
 * 服务升级信息数据库操作类
 *
 */
public class ServiceUpgradeInfoDaoImpl extends AbstractDao implements ServiceUpgradeInfoDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceUpgradeInfoDaoImpl.class);

    /**
     * Types scanned by the node-level methods, in this order: root first, then history; adding a
     * type here extends both deleteNodeUpgradeInfo and queryNodeUpgradeInfo.
     */
    private static final List<ServiceInfoType> TABLESERVICEINFOTYPELIST = Lists.newArrayList(ServiceInfoType.ROOT_SERVICE,
            ServiceInfoType.HISTORY_SERVICE);

    /**
     * Injected lazily by Spring, so the converter is only resolved on first use rather than when
     * this DAO is built.
     */
    @Resource
    @Lazy
    private UpgradeInfoConverter infoConverter;

    @Override
    public long count(ServiceInfoType serviceInfoType) throws ServiceException {
        return Exceptions.of(() -> getMapper().count(serviceInfoType.getName()));
    }

    @Override
    public boolean checkUpgradeInfoExist(ServiceInfoType serviceInfoType) throws ServiceException {
        // The selectOne result is read as a long; any non-zero value, not just 1, counts as
        // existing, and zero means no record of this type.
        long count = Exceptions.of(() -> getMapper().selectOne(serviceInfoType.getName()));
        return count != 0L;
    }

    @Override
    public List<String> pageQueryUpgradeInfoIds(ServiceInfoType serviceInfoType, int limit, int offset) throws ServiceException {
        // limit and offset are handed to the mapper unchanged; no range check is made here.
        return Exceptions.of(() -> getMapper().queryUpgradeInfoIds(serviceInfoType.getName(), limit, offset));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void insert(List<ServiceUpgradeInfoMO> serviceUpgradeInfoList, ServiceInfoType serviceInfoType) throws ServiceException {
        // Null or empty input is a no-op, so callers may pass filtered results without checking
        // their size first.
        if (CollectionUtils.isEmpty(serviceUpgradeInfoList)) {
            return;
        }
        Exceptions.as(() -> getMapper().insert(infoConverter.moToPo(serviceUpgradeInfoList), serviceInfoType.getName()));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteDirectly(List<String> idList, ServiceInfoType serviceInfoType) throws ServiceException {
        if (CollectionUtils.isEmpty(idList)) {
            return;
        }
        Exceptions.as(() -> getMapper().deleteDirectly(idList, serviceInfoType.getName()));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteServiceUpgradeInfo(List<byte[]> byteIdList,
                                         ServiceInfoType serviceInfoType) throws ServiceException {
        if (CollectionUtils.isEmpty(byteIdList)) {
            return;
        }
        // Ids arrive as byte arrays; each is converted with MOPOConverter.toStr, keeping input
        // order, because the mapper statements take string ids.
        List<String> idList = Lists.newArrayListWithCapacity(byteIdList.size());
        for (byte[] curByteId : byteIdList) {
            idList.add(MOPOConverter.toStr(curByteId));
        }
        // Two deletes run against the same ids and type, deleteServiceUpgradeInfo first and delete
        // second; because the method is transactional with rollbackFor Exception, a failure in the
        // second also undoes the first.
        Exceptions.as(() -> getMapper().deleteServiceUpgradeInfo(idList, serviceInfoType.getName()));
        Exceptions.as(() -> getMapper().delete(idList, serviceInfoType.getName()));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteNodeUpgradeInfo(List<byte[]> byteImplIdList) throws ServiceException {
        if (CollectionUtils.isEmpty(byteImplIdList)) {
            return;
        }
        List<String> implIdList = Lists.newArrayListWithCapacity(byteImplIdList.size());
        for (byte[] curByteId : byteImplIdList) {
            implIdList.add(MOPOConverter.toStr(curByteId));
        }
        // Unlike deleteServiceUpgradeInfo, no type is passed in: the same implementation ids are
        // removed from both the root and history sets, each time with the node-level delete
        // followed by deleteByImplIds.
        for (ServiceInfoType serviceInfoType : TABLESERVICEINFOTYPELIST) {
            Exceptions.as(() -> getMapper().deleteNodeUpgradeInfo(implIdList, serviceInfoType.getName()));
            Exceptions.as(() -> getMapper().deleteByImplIds(implIdList, serviceInfoType.getName()));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(List<ServiceUpgradeInfoMO> serviceUpgradeInfoPoList, ServiceInfoType serviceInfoType) throws ServiceException {
        if (CollectionUtils.isEmpty(serviceUpgradeInfoPoList)) {
            return;
        }
        Exceptions.as(() -> getMapper().update(infoConverter.moToPo(serviceUpgradeInfoPoList), serviceInfoType.getName()));
    }

    @Override
    public List<ServiceUpgradeInfoMO> query(List<String> idList, ServiceInfoType serviceInfoType) throws ServiceException {
        if (CollectionUtils.isEmpty(idList)) {
            return Lists.newArrayList();
        }

        // The mapper result is converted back to MOs; an empty input list returns a fresh mutable
        // list without any query.
        return infoConverter.poToMo(Exceptions.of(() -> getMapper().query(idList, serviceInfoType.getName())));
    }

    @Override
    public List<ServiceUpgradeInfoMO> queryServiceUpgradeInfo(List<String> idList, ServiceInfoType serviceInfoType) throws ServiceException {
        if (CollectionUtils.isEmpty(idList)) {
            return Lists.newArrayList();
        }
        return infoConverter.poToMo(Exceptions.of(() -> getMapper().queryServiceUpgradeInfo(idList, serviceInfoType.getName())));
    }

    @Override
    public List<NodeUpgradeInfoMO> queryNodeUpgradeInfo(List<String> implIdList) throws ServiceException {
        // implIdList goes straight to the mapper once per type in TABLESERVICEINFOTYPELIST, with
        // no empty check, and the results are concatenated with root records before history ones.
        List<ServiceUpgradeInfoMO> upgradeInfoMOList = Lists.newArrayList();
        for (ServiceInfoType serviceInfoType : TABLESERVICEINFOTYPELIST) {
            upgradeInfoMOList.addAll(infoConverter.poToMo(Exceptions.of(() -> getMapper().queryNodeUpgradeInfo(implIdList, serviceInfoType.getName()))));
        }
        // The combined service-level MOs are turned into NodeUpgradeInfoMO objects by the
        // converter.
        return infoConverter.poToNodeUpgradeInfoMO(upgradeInfoMOList);
    }

    /**
     * Fetches the mapper through AbstractDao's getMapper on every call rather than caching it in a
     * field.
     */
    private ServiceUpgradeInfoMapper getMapper() {
        return getMapper(ServiceUpgradeInfoMapper.class);
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

}
