/*
 * Adds, updates and deletes intent-level special index fields and rows. Each table variant is
 * chosen by the SpecialIndexType name, with a main table behind ServiceSpecialIndexMapper and a
 * statistics table behind ServiceStatisticsSpecialIndexMapper. A field definition is added only
 * when missing, and then a database index is created for it, through createUpperIndex for string
 * index kinds. Row inserts and deletes touch both tables, while updates touch only the main one.
 * Field checks and addField run with NOT_SUPPORTED propagation, so Spring suspends any caller
 * transaction around them.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.ImmutableList;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceSpecialIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.IndexConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ServiceSpecialIndexMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ServiceStatisticsSpecialIndexMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IsIndexed;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceSpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.SpecialIndexField;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.SpecialIndexType;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceSpecialIndexPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceSpecialIndexUpdatePo;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 描述：意图级特殊索引字段新增、修改、删除与索引创建Dao
 */
public class ServiceSpecialIndexDaoImpl extends AbstractDao implements ServiceSpecialIndexDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceSpecialIndexDaoImpl.class);
    /**
     * Number of root ids per group when the list delete splits its input.
     */
    private static final int DEFAULT_GROUP_SIZE = 100;

    @Resource
    @Lazy
    private IndexConverter indexCvt;

    private void createIndex(SpecialIndexType indexType, SpecialIndexField field) throws ServiceException {
        // The string kinds INDEXSTR, INDEXSTR_64 and INDEXSTR_255 use the mapper's
        // createUpperIndex, and every other kind uses createIndex. In both paths the statistics
        // table is indexed only for statistics fields.
        if (IsIndexed.INDEXSTR.equals(field.getIndexType()) || IsIndexed.INDEXSTR_64.equals(field.getIndexType())
                || IsIndexed.INDEXSTR_255.equals(field.getIndexType())) {
            createUpperIndex(indexType, field);
        } else {
            Exceptions.as(() -> getMapper().createIndex(field.getFieldName(), indexType.getName()));
            if (field.isStatisticsField()) {
                Exceptions.as(() -> getStatisticsSpecialIndexMapper().createIndex(field.getFieldName(), indexType.getName()));
            }
        }
    }

    private void createUpperIndex(SpecialIndexType indexType, SpecialIndexField field) throws ServiceException {
        Exceptions.as(() -> getMapper().createUpperIndex(field.getFieldName(), indexType.getName()));
        if (field.isStatisticsField()) {
            Exceptions.as(() -> getStatisticsSpecialIndexMapper().createUpperIndex(field.getFieldName(), indexType.getName()));
        }
    }

    /**
     * Under NOT_SUPPORTED the count runs outside any transaction, so it is not bound to an open
     * transaction of the caller.
     */
    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public boolean isFieldExist(String fieldName, SpecialIndexType indexType) throws ServiceException {
        Long count = Exceptions.of(() -> getMapper().countSpecialField(fieldName, indexType.getName()));
        return count > 0;
    }

    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public boolean isStatisticsFieldExist(String fieldName, SpecialIndexType indexType) throws ServiceException {
        Long count = Exceptions.of(() -> getStatisticsSpecialIndexMapper().countSpecialField(fieldName, indexType.getName()));
        return count > 0;
    }

    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void addField(SpecialIndexField field, SpecialIndexType indexType) throws ServiceException {
        // The main field is added only when it is missing, and the statistics field only when the
        // field is a statistics field and is missing there. createIndex runs on every call, even
        // when both fields already existed.
        if (!isFieldExist(field.getFieldName(), indexType)) {
            Exceptions.as(() -> getMapper().addField(indexCvt.moToPo(field), indexType.getName()));
        }
        if (field.isStatisticsField() && !isStatisticsFieldExist(field.getFieldName(), indexType)) {
            Exceptions.as(() -> getStatisticsSpecialIndexMapper().addField(indexCvt.moToPo(field), indexType.getName()));
        }
        createIndex(indexType, field);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void insert(ServiceSpecialIndexMO specialIndexMo, SpecialIndexType indexType) throws ServiceException {
        // When AbstractDao's nonEmpty check fails for the record, nothing is written to either
        // table.
        if (!nonEmpty(specialIndexMo, "insert")) {
            return;
        }
        ServiceSpecialIndexPo indexPo = indexCvt.moToPo(specialIndexMo);
        Exceptions.as(() -> getMapper().insert(indexPo, indexType.getName()));
        // The statistics row comes from a separate converter, moToStatisticsPo, and is inserted on
        // every call, not only for statistics fields.
        ServiceSpecialIndexPo statisticsIndexPo = indexCvt.moToStatisticsPo(specialIndexMo);
        Exceptions.as(() -> getStatisticsSpecialIndexMapper().insert(statisticsIndexPo, indexType.getName()));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void insert(List<ServiceSpecialIndexMO> specialIndexMoList, SpecialIndexType indexType)
            throws ServiceException {
        if (!nonEmptyList(specialIndexMoList, "insert")) {
            return;
        }
        for (ServiceSpecialIndexMO serviceSpecialIndexMO : specialIndexMoList) {
            // Each element is inserted by a self-call, so every element costs two mapper inserts.
            // The outer transaction covers them all, because self-calls do not pass back through
            // the Spring proxy.
            insert(serviceSpecialIndexMO, indexType);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(List<ServiceSpecialIndexMO> specialIndexMoList, SpecialIndexType indexType) throws ServiceException {
        if (!nonEmptyList(specialIndexMoList, "update")) {
            return;
        }
        // Updates go only to the main table. The statistics rows are left unchanged.
        List<ServiceSpecialIndexUpdatePo> indexPoList = indexCvt.moToUpdateServiceIndexPo(specialIndexMoList);
        Exceptions.as(() -> getMapper().update(indexPoList, indexType.getName()));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(ServiceSpecialIndexMO specialIndexMo, SpecialIndexType indexType) throws ServiceException {

        // Unlike the list update, there is no emptiness check here before converting and updating.
        ServiceSpecialIndexUpdatePo indexPo = indexCvt.moToUpdateServiceIndexPo(specialIndexMo);
        Exceptions.as(() -> getMapper().singleUpdate(indexPo, indexType.getName()));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(List<byte[]> rootIds, SpecialIndexType indexType) throws ServiceException {
        if (CollectionUtils.isEmpty(rootIds)) {
            return;
        }
        // The ids are handed to the mappers one group at a time, as DivideListGroup divides them
        // using DEFAULT_GROUP_SIZE. Each group is deleted from the main table first and then from
        // the statistics table.
        List<List<byte[]>> groupList = new DivideListGroup().divide(rootIds, DEFAULT_GROUP_SIZE);
        for (List<byte[]> group : groupList) {
            Exceptions.as(() -> getMapper().delete(group, indexType.getName()));
            Exceptions.as(() -> getStatisticsSpecialIndexMapper().delete(group, indexType.getName()));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(byte[] rootId, SpecialIndexType indexType) throws ServiceException {
        if (!nonEmpty(rootId, "delete")) {
            return;
        }
        // The single id is wrapped in a one-element immutable list so that it can reuse the
        // list-based mapper deletes.
        Exceptions.as(() -> getMapper().delete(ImmutableList.of(rootId), indexType.getName()));
        Exceptions.as(() -> getStatisticsSpecialIndexMapper().delete(ImmutableList.of(rootId), indexType.getName()));
    }

    /**
     * Both mappers are looked up through AbstractDao on each call rather than cached.
     */
    private ServiceSpecialIndexMapper getMapper() {
        return getMapper(ServiceSpecialIndexMapper.class);
    }

    private ServiceStatisticsSpecialIndexMapper getStatisticsSpecialIndexMapper() {
        return getMapper(ServiceStatisticsSpecialIndexMapper.class);
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }
}
