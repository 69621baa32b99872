/*
 * Writes, deletes, queries and state-switches index rows of several index types, with each
 * IndexType naming its table. getMapper routes impl types to ImplIndexMapper and all other types
 * to ServiceIndexMapper. Deletes by node unique id and state switches are applied only to impl
 * types and do nothing for the others.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.dao.IndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.IndexConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ImplIndexMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.IndexMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ServiceIndexMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexType;
import com.huawei.dsoe.dsoemanagementservice.dao.po.IndexPO;

import java.text.MessageFormat;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Transactional;

public class IndexDaoImpl extends AbstractDao implements IndexDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(IndexDaoImpl.class);
    /**
     * Group size for batched insert, delete and deleteByIndexMos; each group is a separate mapper
     * call within the same transaction.
     */
    private static final int DEFAULT_GROUP_SIZE = 500;

    @Resource
    @Lazy
    private IndexConverter indexCvt;

    /**
     * All groups share one transaction with rollbackFor = Exception.class, so a failure in any
     * group also undoes the groups inserted before it.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void insert(List<IndexMO> moList, IndexType type, byte implState) throws ServiceException {
        if (!nonEmptyList(moList, "insert")) {
            return;
        }
        List<IndexPO> poList = indexCvt.moToPo(moList, type, implState);
        List<List<IndexPO>> groupList = new DivideListGroup().divide(poList, DEFAULT_GROUP_SIZE);
        for (List<IndexPO> group : groupList) {
            Exceptions.as(() -> getMapper(type).insert(group, type.getName()));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(byte[] rootId, IndexType type) throws ServiceException {
        if (!nonEmpty(rootId, "delete")) {
            return;
        }
        // Wrapped as a one-element list so that the list-based deleteTree handles the single-root
        // case.
        Exceptions.as(() -> getMapper(type).deleteTree(ImmutableList.of(rootId), type.getName()));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(List<byte[]> rootIds, IndexType type) throws ServiceException {
        if (!nonEmpty(rootIds, "delete")) {
            return;
        }
        List<List<byte[]>> groupList = new DivideListGroup().divide(rootIds, DEFAULT_GROUP_SIZE);
        for (List<byte[]> group : groupList) {
            Exceptions.as(() -> getMapper(type).deleteTree(group, type.getName()));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteByNodeUniqueIds(List<String> nodeUniqueIds, IndexType type) throws ServiceException {
        // Non-impl types fall through without any statement.
        if (type.isImplIndexType()) {
            Exceptions.as(
                () -> getMapper(ImplIndexMapper.class).deleteByNodeUniqueIds(nodeUniqueIds, type.getName()));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteByIndexMos(List<IndexMO> moList, IndexType type) throws ServiceException {
        if (!nonEmptyList(moList, "deleteByIndexMos")) {
            return;
        }
        // implState is fixed at 0 because this method is given no state to convert with.
        List<IndexPO> poList = indexCvt.moToPo(moList, type, (byte) 0);
        List<List<IndexPO>> groupList = new DivideListGroup().divide(poList, DEFAULT_GROUP_SIZE);
        for (List<IndexPO> group : groupList) {
            Exceptions.as(() -> getMapper(type).delete(group, type.getName()));
        }
    }

    /**
     * Returns an empty mutable list, not null, when nonEmpty rejects rootId. Otherwise it reads
     * the tree for the byte-converted root from the type's table and converts the rows back to
     * MOs.
     */
    @Override
    public List<IndexMO> query(String rootId, IndexType type) throws ServiceException {
        List<IndexMO> moList = Lists.newArrayList();
        if (!nonEmpty(rootId, "query")) {
            return moList;
        }
        byte[] byteRootId = MOPOConverter.toByte(rootId);
        List<IndexPO> poList = Exceptions.of(() -> getMapper(type).queryTree(byteRootId, type.getName()));
        return indexCvt.poToMo(poList, type);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteIndex(List<byte[]> list, IndexType type) throws ServiceException {
        Exceptions.as(() -> getMapper(type).deleteTree(list, type.getName()));
    }

    @Override
    public void updateToHistory(List<byte[]> list, IndexType type) throws ServiceException {
        if (type.isImplIndexType()) {
            Exceptions.as(() -> getMapper(ImplIndexMapper.class).updateToHistory(list, type.getName()));
        }
    }

    @Override
    public void updateToCurrent(List<byte[]> list, IndexType type) throws ServiceException {
        if (type.isImplIndexType()) {
            Exceptions.as(() -> getMapper(ImplIndexMapper.class).updateToCurrent(list, type.getName()));
        }
    }

    /**
     * Overrides the inherited check to log, at info level with the method name, whenever a null or
     * empty list makes the caller return early.
     */
    @Override
    protected <T> boolean nonEmptyList(List<T> list, String method) {
        if (CollectionUtils.isEmpty(list)) {
            LOGGER.info(MessageFormat.format("{0} return directly as list is null or empty.", method));
            return false;
        }
        return true;
    }

    /**
     * Impl index types read and write through ImplIndexMapper; every other type uses
     * ServiceIndexMapper.
     */
    private IndexMapper getMapper(IndexType type) {
        return type.isImplIndexType()
            ? getMapper(ImplIndexMapper.class)
            : getMapper(ServiceIndexMapper.class);
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

}
