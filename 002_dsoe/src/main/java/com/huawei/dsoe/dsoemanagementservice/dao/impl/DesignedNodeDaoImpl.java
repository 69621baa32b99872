/*
 * Stores the designed node rows of an implementation and their index rows. addMo splits an
 * ImplInfo into nodes plus index lists, inserts the node rows in batches, then passes the same
 * parts to the index DAO. deleteMo removes node rows and then index rows for one root service id.
 * deleteThenAdd chains the two in one transaction, and delete chooses which id to delete by.
 * queryByServiceId reads node rows back and converts them to model objects.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.dao.DesignedNodeDao;
import com.huawei.dsoe.dsoemanagementservice.dao.DesignedNodeIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.ImplNodeConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance.ImplDecompose;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.DesignedNodeMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplNode;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplParts;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ImplNodePo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Transactional;

public class DesignedNodeDaoImpl extends AbstractDao implements DesignedNodeDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(DesignedNodeDaoImpl.class);

    /**
     * Batch size for node inserts: 120 nodes become three insert calls of 50, 50 and 20 rows.
     */
    private static final int SPLIT_PAGE_SIZE = 50;

    @Resource
    @Lazy
    private ImplNodeConverter implNodeCvt;

    @Resource
    @Lazy
    private ImplDecompose implDecompose;

    @Resource
    @Lazy
    private DesignedNodeIndexDao designedNodeIndexDao;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteThenAdd(ImplInfo draftImplInfo) throws ServiceException {
        // draftImplInfo must not be null. If its root service id is null, deleteMo skips the
        // delete and only the add runs.
        String rootServiceID = draftImplInfo.getRootServiceID();
        // Deleting first keeps rows for the same root from being stored twice. rollbackFor
        // Exception also covers the checked ServiceException, so a failing add undoes the delete.
        deleteMo(rootServiceID);
        addMo(draftImplInfo);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMo(ImplInfo draftImplInfo) throws ServiceException {

        // Decomposition yields both the node list used here and the index lists that
        // designedNodeIndexDao writes.
        ImplParts draftImplParts = implDecompose.decomposeDesigned(draftImplInfo);
        List<ImplNode> nodeList = draftImplParts.getImplFulfillNodeList();

        // With no nodes, neither node rows nor index rows are written, and the method returns
        // without an error.
        if (CollectionUtils.isEmpty(nodeList)) {
            LOGGER.warn("Insert draftImplInfo is null!");
            return;
        }
        insertNodeList(nodeList);
        // Index rows are written only after all node batches succeed, inside the same transaction.
        designedNodeIndexDao.addMo(draftImplParts);
    }

    private void insertNodeList(List<ImplNode> designedNodeList) throws ServiceException {
        // nonEmptyList logs at info level and returns false for a null or empty list, so nothing
        // is converted or inserted.
        if (nonEmptyList(designedNodeList, "insert")) {
            List<ImplNodePo> implNodePoList = implNodeCvt.moToPo(designedNodeList);
            // Lists.partition gives consecutive views of up to 50 elements, and the last view
            // holds the remainder.
            List<List<ImplNodePo>> groupList = Lists.partition(implNodePoList, SPLIT_PAGE_SIZE);
            for (List<ImplNodePo> group : groupList) {
                // Each batch is sent as its own insert statement.
                Exceptions.as(() -> getMapper().insert(group));
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteMo(String rootServiceId) throws ServiceException {
        // nonEmpty rejects only null, with a warning log. An empty string still goes on to
        // conversion.
        if (nonEmpty(rootServiceId, "delete")) {
            byte[] byteRootId = MOPOConverter.toByte(rootServiceId);
            Exceptions.as(() -> getMapper().deleteByRootServiceID(byteRootId));
            // Index rows are removed from all three index tables for the same root after the node
            // rows.
            designedNodeIndexDao.deleteByRootServiceID(rootServiceId);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(ServiceInfo uncommittedService) throws ServiceException {
        if (uncommittedService == null) {
            return;
        }
        // Example: a service with root id R and id S deletes by R; with no root id it deletes by
        // S; with neither, it only logs a warning.
        if (StringUtils.isNotEmpty(uncommittedService.getRootServiceId())) {
            deleteMo(uncommittedService.getRootServiceId());
        }
        else if (StringUtils.isNotEmpty(uncommittedService.getId())) {
            // fall back to the service id when no root service id is set
            deleteMo(uncommittedService.getId());
        }
        else {
            LOGGER.warn("Delete designedNodeDaoImpl not execute, service id is null.");
        }
    }

    @Override
    public List<ImplNode> queryByServiceId(String serviceId) throws ServiceException {
        // The id string becomes bytes before the query, and the returned rows are converted from
        // PO to model form.
        byte[] byteId = MOPOConverter.toByte(serviceId);
        return Exceptions.of(() -> implNodeCvt.poToMo(getMapper().selectByServiceId(byteId)));
    }

    private DesignedNodeMapper getMapper() {
        return getMapper(DesignedNodeMapper.class);
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }
}
