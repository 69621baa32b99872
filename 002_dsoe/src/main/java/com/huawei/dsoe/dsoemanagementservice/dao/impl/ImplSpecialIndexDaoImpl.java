/*
 * Maintains per-node-type special index tables: creating a table with its columns and indexes,
 * adding fields, and writing, updating, deleting and state-switching the rows stored in them.
 * Schema methods run outside any transaction and call the mapper step by step: create or add
 * columns first, then the four common indexes, then one index per field. Row-deleting and
 * state-switching methods do not take a table name. They ask ModelSpecialIndexDao for the set of
 * tables and apply the same mapper call to each one with a non-empty name. Intent-driven updates
 * read field-to-table mappings through ImplIntentSpecialIndexMapper, then update each table
 * through ImplSpecialIndexMapper.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.ImmutableList;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplSpecialIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ModelSpecialIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.IndexConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ImplIntentSpecialIndexMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ImplSpecialIndexMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplSpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IsIndexed;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.SpecialIndexField;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ImplIntentSpecialIndexPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ImplSpecialIndexPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ImplSpecialIndexUpdatePo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ModelSpecialIndexPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SpecialIndexFieldPo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class ImplSpecialIndexDaoImpl extends AbstractDao implements ImplSpecialIndexDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(ImplSpecialIndexDaoImpl.class);

    @Resource
    @Lazy
    private ModelSpecialIndexDao modelSpecialIndexDao;

    @Resource
    @Lazy
    private IndexConverter indexCvt;

    /**
     * Batch size for insert and update: each DivideListGroup group goes to the mapper in its own
     * call.
     */
    private static final int SPLIT_PAGE_SIZE = 100;

    /**
     * NOT_SUPPORTED makes Spring suspend any caller transaction, so each schema statement runs on
     * its own rather than inside the caller's unit of work. Columns must exist before the common
     * indexes and then the per-field indexes can be built on them.
     */
    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void create(List<SpecialIndexField> fieldList, String specialIndexTable) throws ServiceException {
        // The cast selects the Collection<SpecialIndexField> overload of moToPo.
        List<SpecialIndexFieldPo> fieldPoList = indexCvt.moToPo((Collection<SpecialIndexField>) fieldList);
        Exceptions.as(() -> getMapper().create(fieldPoList, specialIndexTable));
        // 首先创建公共索引字段，然后再创建自定义字段
        Exceptions.as(() -> getMapper().createIndex("rootId", specialIndexTable));
        Exceptions.as(() -> getMapper().createIndex("serviceId", specialIndexTable));
        Exceptions.as(() -> getMapper().createIndex("rootServiceId", specialIndexTable));
        Exceptions.as(() -> getMapper().createIndex("nodeId", specialIndexTable));

        // Fields whose index type is one of the three INDEXSTR variants get an upper index; all
        // other types get a plain index (see createIndex).
        for (SpecialIndexField field : fieldList) {
            createIndex(specialIndexTable, field);
        }
    }

    /**
     * Picks the index kind from the field's index type. For example, a field typed
     * IsIndexed.INDEXSTR_64 goes to createUpperIndex, and any type outside the three INDEXSTR
     * constants goes to the mapper's plain createIndex. No index type is skipped, so every field
     * passed in gets some index.
     */
    private void createIndex(String specialIndexTable, SpecialIndexField field) throws ServiceException {

        if (IsIndexed.INDEXSTR.equals(field.getIndexType()) || IsIndexed.INDEXSTR_64.equals(field.getIndexType())
            || IsIndexed.INDEXSTR_255.equals(field.getIndexType())) {
            createUpperIndex(field.getFieldName(), specialIndexTable);
        } else {
            Exceptions.as(() -> getMapper().createIndex(field.getFieldName(), specialIndexTable));
        }
    }

    private void createUpperIndex(String fieldName, String specialIndexTable) throws ServiceException {
        Exceptions.as(() -> getMapper().createUpperIndex(fieldName, specialIndexTable));
    }

    /**
     * Returns without doing anything if the table already exists. An early return here, or after a
     * failed create, also skips the four common indexes, which stay with whichever call created
     * the table.
     */
    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void createBaseTable(String specialIndexTable) throws ServiceException {
        if (!notCreated(specialIndexTable)) {
            return;
        }

        // Only table creation is in the try block. A failure there reaches the existence re-check
        // below; the four common indexes are created afterwards and their failures propagate.
        try {
            Exceptions.as(() -> getMapper().createBaseTable(specialIndexTable));
        } catch (InnerServiceException e) {
            // the table may have been created concurrently; only rethrow if it still does not exist
            if (notCreated(specialIndexTable)) {
                throw e;
            }
            return;
        }
        // 创建公共索引字段
        Exceptions.as(() -> getMapper().createIndex("rootId", specialIndexTable));
        Exceptions.as(() -> getMapper().createIndex("serviceId", specialIndexTable));
        Exceptions.as(() -> getMapper().createIndex("rootServiceId", specialIndexTable));
        Exceptions.as(() -> getMapper().createIndex("nodeId", specialIndexTable));
    }

    /**
     * True when the mapper's count for the table name is 0, so any positive count is treated as
     * existing.
     */
    private boolean notCreated(String specialIndexTable) throws ServiceException {
        long count = Exceptions.of(() -> getMapper().countSpecialTable(specialIndexTable));
        return count == 0;
    }

    /**
     * True when the mapper counts at least one matching column, so a field is never added twice by
     * addField.
     */
    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public boolean isFieldExist(String specialIndexTable, String fieldName) throws ServiceException {
        long count = Exceptions.of(() -> getMapper().countSpecialField(specialIndexTable, fieldName));
        return count > 0;
    }

    /**
     * The column is added only when absent, but the index step runs in both cases. A repeated call
     * for the same field therefore still issues the index statement.
     */
    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void addField(SpecialIndexField field, String specialIndexTable) throws ServiceException {
        if (!isFieldExist(specialIndexTable, field.getFieldName())) {
            Exceptions.as(() -> getMapper().addField(indexCvt.moToPo(field), specialIndexTable));
        }
        createIndex(specialIndexTable, field);
    }

    /**
     * Runs in one transaction with rollbackFor = Exception.class, so a checked ServiceException
     * from a later batch also rolls back the batches already written. implState is passed
     * unchanged to every batch.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void insert(List<ImplSpecialIndexMO> specialIndexMoList, String specialIndexTable, final byte implState)
        throws ServiceException {
        // Nothing is converted or written when nonEmptyList rejects the list.
        if (!nonEmptyList(specialIndexMoList, "insert")) {
            return;
        }
        List<ImplSpecialIndexPo> specialIndexPoList = indexCvt.moToPo(specialIndexMoList);
        List<List<ImplSpecialIndexPo>> groupList = new DivideListGroup().divide(specialIndexPoList, SPLIT_PAGE_SIZE);
        for (List<ImplSpecialIndexPo> group : groupList) {
            Exceptions.as(() -> getMapper().insert(group, specialIndexTable, implState));
        }
    }

    /**
     * Same batching and rollback rule as insert, but through the update-PO conversion, and with no
     * implState argument.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(List<ImplSpecialIndexMO> specialIndexMoList, String specialIndexTable) throws ServiceException {
        if (!nonEmptyList(specialIndexMoList, "update")) {
            return;
        }
        List<ImplSpecialIndexUpdatePo> specialIndexPoList = indexCvt.moToImplIndexUpdatePos(specialIndexMoList);
        List<List<ImplSpecialIndexUpdatePo>> groupList = new DivideListGroup().divide(specialIndexPoList, SPLIT_PAGE_SIZE);
        for (List<ImplSpecialIndexUpdatePo> group : groupList) {
            Exceptions.as(() -> getMapper().update(group, specialIndexTable));
        }
    }

    /**
     * Unbatched single-row variant of update, converted through moToImplIndexUpdatePo.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void singleUpdate(ImplSpecialIndexMO specialIndexMO, String specialIndexTable) throws ServiceException {
        ImplSpecialIndexUpdatePo specialIndexPo = indexCvt.moToImplIndexUpdatePo(specialIndexMO);
        Exceptions.as(() -> getMapper().singleUpdate(specialIndexPo, specialIndexTable));
    }

    /**
     * Rows for a root may sit in any node-type table, so the delete is sent to every table that
     * queryNodeTypeTables returns. The single id is wrapped in an ImmutableList so that the
     * list-based mapper delete can be reused.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(byte[] rootId) throws ServiceException {
        if (!nonEmpty(rootId, "delete")) {
            return;
        }
        List<ModelSpecialIndexPo> tables = modelSpecialIndexDao.queryNodeTypeTables();
        // 删除所有相关联的table中的数据
        for (ModelSpecialIndexPo table : tables) {
            // Entries with a null or empty table name have no table to delete from and are
            // skipped.
            if (StringUtils.isEmpty(table.getSpecialIndexTable())) {
                continue;
            }
            Exceptions.as(() -> getMapper().delete(ImmutableList.of(rootId), table.getSpecialIndexTable()));
        }
    }

    /**
     * Same fan-out as the single-id delete, passing the whole list to each table in one call
     * without batching.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(List<byte[]> list) throws ServiceException {
        if (!nonEmptyList(list, "delete")) {
            return;
        }
        List<ModelSpecialIndexPo> tables = modelSpecialIndexDao.queryNodeTypeTables();
        // 删除所有相关联的table中的数据
        for (ModelSpecialIndexPo table : tables) {
            if (!StringUtils.isEmpty(table.getSpecialIndexTable())) {
                Exceptions.as(() -> getMapper().delete(list, table.getSpecialIndexTable()));
            }
        }
    }

    /**
     * Unlike the other deletes, this one limits the fan-out to the tables of the given node types.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteByNodeUniqueIds(List<String> nodeUniqueIds, List<String> nodeTypeList) throws ServiceException {
        if (!nonEmptyList(nodeUniqueIds, "deleteByNodeUniqueIds")) {
            return;
        }
        // Get tables by given node types
        List<ModelSpecialIndexPo> tables = modelSpecialIndexDao.query(nodeTypeList);

        for (ModelSpecialIndexPo table : tables) {
            if (StringUtils.isNotEmpty(table.getSpecialIndexTable())) {
                Exceptions.as(() -> getMapper().deleteByNodeUniqueIds(nodeUniqueIds, table.getSpecialIndexTable()));
            }
        }
    }

    /**
     * Applies the mapper's history-state update for the given ids to every named node-type table.
     */
    @Override
    public void updateToHistory(List<byte[]> list) throws ServiceException {
        if (!nonEmptyList(list, "updateToHistory")) {
            return;
        }
        List<ModelSpecialIndexPo> tables = modelSpecialIndexDao.queryNodeTypeTables();
        for (ModelSpecialIndexPo table : tables) {
            if (!StringUtils.isEmpty(table.getSpecialIndexTable())) {
                Exceptions.as(() -> getMapper().updateToHistory(list, table.getSpecialIndexTable()));
            }

        }
    }

    /**
     * Reverse of updateToHistory: the same fan-out over every named table, with the current-state
     * update.
     */
    @Override
    public void updateToCurrent(List<byte[]> list) throws ServiceException {
        if (!nonEmptyList(list, "updateToCurrent")) {
            return;
        }
        List<ModelSpecialIndexPo> tables = modelSpecialIndexDao.queryNodeTypeTables();
        for (ModelSpecialIndexPo table : tables) {
            if (!StringUtils.isEmpty(table.getSpecialIndexTable())) {
                Exceptions.as(() -> getMapper().updateToCurrent(list, table.getSpecialIndexTable()));
            }
        }
    }

    /**
     * Refreshes one table from intent data. It gathers the intent field names registered for that
     * table and passes them, with the byte-converted service and root-service ids, to a single
     * updateIndexFromIntent call. If no mappings are registered, nothing is written.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateIntentIndexByTable(String specialIndexTable, String serviceId, String rootServiceID) throws ServiceException {
        List<ImplIntentSpecialIndexPo> poList = Exceptions.of(() -> getMapper(ImplIntentSpecialIndexMapper.class)
            .queryByTable(specialIndexTable));
        if (CollectionUtils.isEmpty(poList)) {
            return;
        }

        List<String> intentIndexFieldNameList = new ArrayList<>();
        for (ImplIntentSpecialIndexPo po : poList) {
            intentIndexFieldNameList.add(po.getIntentIndexFieldName());
        }
        byte[] byteServiceId = MOPOConverter.toByte(serviceId);
        byte[] byteRootServiceId = MOPOConverter.toByte(rootServiceID);

        Exceptions.as(() -> getMapper().updateIndexFromIntent(intentIndexFieldNameList, specialIndexTable,
            byteServiceId, byteRootServiceId));
    }

    /**
     * Groups every intent field mapping by table, then issues one updateAllIndexFromIntent per
     * table. For example, rows (t1,a), (t1,b), (t2,c) give {t1: [a, b], t2: [c]} and two mapper
     * calls. HashMap iteration order is unspecified, so the order of tables may vary between runs.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateAllIntentIndex(String rootServiceId) throws ServiceException {
        List<ImplIntentSpecialIndexPo> poList = Exceptions
            .of(() -> getMapper(ImplIntentSpecialIndexMapper.class).queryAll());
        if (CollectionUtils.isEmpty(poList)) {
            return;
        }

        Map<String, List<String>> mapTableToFieldNames = new HashMap<>();
        for (ImplIntentSpecialIndexPo po : poList) {
            if (!mapTableToFieldNames.containsKey(po.getSpecialIndexTable())) {
                mapTableToFieldNames.put(po.getSpecialIndexTable(), new ArrayList<>());
            }
            mapTableToFieldNames.get(po.getSpecialIndexTable()).add(po.getIntentIndexFieldName());
        }

        // Converted once outside the loop and shared by every per-table call.
        byte[] byteRootServiceId = MOPOConverter.toByte(rootServiceId);

        for (Map.Entry<String, List<String>> entry : mapTableToFieldNames.entrySet()) {
            Exceptions.as(() -> getMapper().updateAllIndexFromIntent(entry.getValue(), entry.getKey(),
                byteRootServiceId));
        }
    }

    /**
     * Every statement in this class except the intent-mapping reads goes through this mapper.
     */
    private ImplSpecialIndexMapper getMapper() {
        return getMapper(ImplSpecialIndexMapper.class);
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

}
