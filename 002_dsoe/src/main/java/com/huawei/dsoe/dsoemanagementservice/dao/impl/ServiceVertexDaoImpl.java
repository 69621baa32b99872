/*
 * Persists service topology vertices through ServiceVertexMapper, passing the CommitType name so
 * each statement targets the set chosen by that commit type. Inserts and deletes split their lists
 * with DivideListGroup using DEFAULT_GROUP_SIZE and send one mapper call per group, while updates
 * go in a single call. Deleting vertices of any commit type other than UNCOMMITTED also removes
 * matching upgrade info through ServiceUpgradeInfoDao inside the same transaction, and root-id
 * queries convert string ids to bytes before reading.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceUpgradeInfoDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceVertexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.ServiceVertexConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ServiceVertexMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceVertex;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceVertexPo;
import com.huawei.dsoe.plugincbb.upgrade.ServiceInfoType;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 *
 * 服务拓扑图对外操作类
 *
 */
@Component
@Lazy
public class ServiceVertexDaoImpl extends AbstractDao implements ServiceVertexDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceVertexDaoImpl.class);

    /**
     * Group size handed to DivideListGroup.divide for inserts and deletes; raising it means fewer,
     * larger mapper calls.
     */
    private static final int DEFAULT_GROUP_SIZE = 100;

    @Resource
    @Lazy
    private ServiceVertexConverter vertexConverter;

    /**
     * Used only by delete, to clear upgrade info belonging to the removed vertices.
     */
    @Resource
    @Lazy
    private ServiceUpgradeInfoDao serviceUpgradeInfoDao;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void insert(List<ServiceVertex> serviceInfoPos, CommitType commitType) throws ServiceException {
        // nonEmpty from AbstractDao decides whether there is anything to write; when it returns
        // false the method ends without converting or touching the mapper.
        if (!nonEmpty(serviceInfoPos, "insert")) {
            return;
        }
        List<ServiceVertexPo> serviceVertexPoList = vertexConverter.moToPo(serviceInfoPos);
        // 分组将服务插入数据持久化层
        List<List<ServiceVertexPo>> groupList = new DivideListGroup().divide(serviceVertexPoList, DEFAULT_GROUP_SIZE);
        // Each group is inserted by its own mapper call; all calls share this transaction, so a
        // failure in a later group rolls back the earlier groups too.
        for (List<ServiceVertexPo> group : groupList) {
            Exceptions.as(() -> getMapper().insert(group, commitType.getName()));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(List<byte[]> byteIdList, CommitType commitType) throws ServiceException {
        if (!nonEmpty(byteIdList, "delete")) {
            return;
        }

        List<List<byte[]>> groupList = new DivideListGroup().divide(byteIdList, DEFAULT_GROUP_SIZE);

        for (List<byte[]> group : groupList) {
            Exceptions.as(() -> getMapper().delete(group, commitType.getName()));
            // For uncommitted vertices only the vertex rows of this group are deleted; no upgrade
            // info is cleared.
            if (CommitType.UNCOMMITTED.equals(commitType)) {
                continue;
            }
            // HISTORY maps to HISTORY_SERVICE, and every other commit type that reaches this line
            // maps to ROOT_SERVICE.
            ServiceInfoType serviceInfoType = CommitType.HISTORY.equals(commitType) ? ServiceInfoType.HISTORY_SERVICE : ServiceInfoType.ROOT_SERVICE;
            // The same byte ids are passed on; ServiceUpgradeInfoDao converts them to strings
            // itself, and its transactional method joins this transaction under Spring's default
            // propagation.
            serviceUpgradeInfoDao.deleteServiceUpgradeInfo(group, serviceInfoType);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void singleUpdate(ServiceVertex serviceVertex, CommitType commitType) throws ServiceException {
        // A single vertex is converted with moToUpdatePo and updated directly, with no null or
        // empty check.
        ServiceVertexPo serviceVertexPo = vertexConverter.moToUpdatePo(serviceVertex);
        Exceptions.as(() -> getMapper().singleUpdate(serviceVertexPo, commitType.getName()));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(List<ServiceVertex> serviceVertexList, CommitType commitType) throws ServiceException {
        if (!nonEmpty(serviceVertexList, "update")) {
            return;
        }
        List<ServiceVertexPo> serviceVertexPoList = vertexConverter.moToUpdatePo(serviceVertexList);
        Exceptions.as(() -> getMapper().update(serviceVertexPoList, commitType.getName()));
    }

    @Override
    public List<ServiceVertex> queryAllByRootIds(List<String> rootIdList, CommitType commitType) throws ServiceException {
        List<ServiceVertex> serviceVertices = Lists.newArrayList();
        if (CollectionUtils.isEmpty(rootIdList)) {
            return serviceVertices;
        }
        // Root ids are converted to byte arrays with MOPOConverter.toByte, in input order, for the
        // mapper query.
        List<byte[]> byteRootIdList = Lists.newArrayList();
        for (String rootId : rootIdList) {
            byteRootIdList.add(MOPOConverter.toByte(rootId));
        }
        // 根据rootId批量查询自身和其依赖服务的拓扑图
        List<ServiceVertexPo> serviceVertexPos = Exceptions.of(() -> getMapper().queryAllByRootIds(byteRootIdList, commitType.getName()));
        return vertexConverter.poToMo(serviceVertexPos);
    }

    private ServiceVertexMapper getMapper() {
        return getMapper(ServiceVertexMapper.class);
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }


}
