/*
 * Keeps the link between node types and their special index table names through
 * ModelSpecialIndexMapper. It inserts or updates a node type's table, counts whether a node type's
 * table is ready, and lists rows by one node type, by several node types, or all at once. Apart
 * from insert wrapping its arguments in a ModelSpecialIndexPo, only the list lookup changes its
 * input before calling the mapper.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.dao.ModelSpecialIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.model.ModelSpecialIndexHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ModelSpecialIndexMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ModelSpecialIndexPo;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class ModelSpecialIndexDaoImpl extends AbstractDao implements ModelSpecialIndexDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModelSpecialIndexDaoImpl.class);

    /**
     * Builds the row from just the node type and the table name; no other field of the Po is set
     * here.
     */
    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void insert(String nodeType, String specialIndexTableName) throws ServiceException {
        final ModelSpecialIndexPo modelSpecialIndexPo = new ModelSpecialIndexPo();
        modelSpecialIndexPo.setNodeType(nodeType);
        modelSpecialIndexPo.setSpecialIndexTable(specialIndexTableName);

        Exceptions.as(() -> { getMapper().insert(modelSpecialIndexPo); });
    }

    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void update(String nodeType, String specialIndexTableName) throws ServiceException {
        Exceptions.as(() -> {
            getMapper().update(nodeType, specialIndexTableName);
        });
    }

    /**
     * A node type counts as ready when the mapper's count for it is above zero.
     */
    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public boolean nodeTypeReady(String nodeType) throws ServiceException {
        final long count = Exceptions.of(() -> getMapper().specialIndexTableReady(nodeType));
        return count > 0;
    }

    @Override
    public List<ModelSpecialIndexPo> query(String nodeType) throws ServiceException {
        return Exceptions.of(() -> getMapper().query(nodeType));
    }

    /**
     * Each node type is reduced to its root with ModelSpecialIndexHelper, and the set drops
     * duplicates. For example, two types that share one root become a single query key. The set's
     * iteration order decides the order in which keys reach the mapper.
     */
    @Override
    public List<ModelSpecialIndexPo> query(List<String> nodeTypeList) throws ServiceException {
        Set<String> nodeTypeSet = Sets.newHashSet();
        nodeTypeList.stream().forEach(curNodeType -> nodeTypeSet.add(ModelSpecialIndexHelper.getRootNodeType(
            curNodeType)));
        return Exceptions.of(() -> getMapper().queryByNodeTypeList(Lists.newArrayList(nodeTypeSet)));
    }

    @Override
    public List<ModelSpecialIndexPo> queryNodeTypeTables() throws ServiceException {
        return Exceptions.of(() -> getMapper().queryNodeTypeTables());
    }

    private ModelSpecialIndexMapper getMapper() {
        return getMapper(ModelSpecialIndexMapper.class);
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }
}
