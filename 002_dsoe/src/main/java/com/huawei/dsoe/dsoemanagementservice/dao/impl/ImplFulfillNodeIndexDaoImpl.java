/*
 * Maintains the index rows that belong to impl fulfill nodes, in two kinds of store. Three typed
 * index tables (IMPLINT, IMPLUUID, IMPLSTR) are written through IndexDao. Special index tables are
 * written through ImplSpecialIndexDao, one per table name key in each ImplParts special index map.
 * addMosToDB merges many ImplParts so each table gets one insert call, while addMo writes a single
 * ImplParts. Special index rows bound for one table may list different fields, so batches of two
 * or more rows are first aligned to one shared field list. After insertion,
 * updateIntentIndexByTable is called per table with the impl's service ID and root service ID:
 * always in addMosToDB, and in addMo only when asked. delete, updateToHistory and updateToCurrent
 * apply one operation to the three typed tables and then to the special index.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplFulfillNodeIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplSpecialIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.IndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplParts;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplSpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.SpecialIndexField;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Lazy
public class ImplFulfillNodeIndexDaoImpl implements ImplFulfillNodeIndexDao {

    /**
     * The implState value of current rows. addMosToDB and addMo write both typed and special
     * index rows in the implState passed.
     */
    private static final byte CURRENT_IMPLSTATE = 0;

    /**
     * Both DAOs are injected lazily, so Spring passes proxies and resolves them on first use.
     */
    @Resource
    @Lazy
    private IndexDao indexDao;

    @Resource
    @Lazy
    private ImplSpecialIndexDao implSpecialIndexDao;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMosToDB(List<ImplParts> implPartsList, byte implState) throws ServiceException {
        // Empty or null input returns before any insert or intent index refresh.
        if (CollectionUtils.isEmpty(implPartsList)) {
            return;
        }

        List<IndexMO> implFulfillNodeIndexIntList = Lists.newArrayList();
        List<IndexMO> implFulfillNodeIndexUuidList = Lists.newArrayList();
        List<IndexMO> implFulfillNodeIndexStrList = Lists.newArrayList();

        // Flattens every part's lists, so each typed table gets a single insert call carrying the
        // rows of all parts.
        for (ImplParts curImplParts : implPartsList) {
            implFulfillNodeIndexIntList.addAll(curImplParts.getImplFulfillNodeIndexIntList());
            implFulfillNodeIndexUuidList.addAll(curImplParts.getImplFulfillNodeIndexUuidList());
            implFulfillNodeIndexStrList.addAll(curImplParts.getImplFulfillNodeIndexStrList());
        }
        // The inserts run even when a flattened list is empty; typed index rows are written before
        // special index rows.
        indexDao.insert(implFulfillNodeIndexIntList, IndexType.IMPLINT, implState);
        indexDao.insert(implFulfillNodeIndexUuidList, IndexType.IMPLUUID, implState);
        indexDao.insert(implFulfillNodeIndexStrList, IndexType.IMPLSTR, implState);

        insertSpecialIndexMoList(implPartsList, implState);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMo(boolean needToRefreshIndex, ImplParts implParts, byte implState) throws ServiceException {
        // There is no empty check and implParts must be non-null; typed tables are written before
        // special ones, as in addMosToDB.
        indexDao.insert(implParts.getImplFulfillNodeIndexIntList(), IndexType.IMPLINT, implState);
        indexDao.insert(implParts.getImplFulfillNodeIndexUuidList(), IndexType.IMPLUUID, implState);
        indexDao.insert(implParts.getImplFulfillNodeIndexStrList(), IndexType.IMPLSTR, implState);

        insertSpecialIndexMo(needToRefreshIndex, implParts, implState);
    }


    /**
     * Builds a copy of srcMo whose fields are exactly targetFieldList, in that order. Each value
     * is taken from the position where the field first appears in srcMo's field list, or is null
     * when the field is absent. For source fields [a, c] with values [1, 3] and target [a, b, c],
     * the copy holds values [1, null, 3]. The source value list must run parallel to its field
     * list.
     */
    private ImplSpecialIndexMO transToTargetMo(ImplSpecialIndexMO srcMo, List<SpecialIndexField> targetFieldList) {
        ImplSpecialIndexMO targetMo = new ImplSpecialIndexMO();
        targetMo.setRootId(srcMo.getRootId());
        targetMo.setNodeUniqueId(srcMo.getNodeUniqueId());
        targetMo.setServiceId(srcMo.getServiceId());
        targetMo.setRootServiceID(srcMo.getRootServiceID());
        targetMo.setNodeId(srcMo.getNodeId());
        targetMo.setUpdateTime(srcMo.getUpdateTime());

        // A linear search runs for each target field, so the cost per row is target fields times
        // source fields.
        for (SpecialIndexField field : targetFieldList) {
            targetMo.getFieldList().add(field);
            Object value = null;
            for (int index = 0; index < srcMo.getFieldList().size(); index++) {
                if (field.equals(srcMo.getFieldList().get(index))) {
                    value = srcMo.getValueList().get(index);
                    break;
                }
            }
            targetMo.getValueList().add(value);
        }
        return targetMo;

    }

    private void insertSpecialIndexMoList(List<ImplParts> implPartsList, byte implState) throws ServiceException {
        // Merges every part's special index rows by table name, so each table is inserted once.
        Map<String, List<ImplSpecialIndexMO>> specialIndexTotalMap = Maps.newHashMap();
        for (ImplParts implParts : implPartsList) {
            Map<String, List<ImplSpecialIndexMO>> curSpecialIndexMap = implParts.getImplSpecialIndexMoMap();
            for (Entry<String, List<ImplSpecialIndexMO>> entry : curSpecialIndexMap.entrySet()) {
                if (specialIndexTotalMap.containsKey(entry.getKey())) {
                    specialIndexTotalMap.get(entry.getKey()).addAll(entry.getValue());
                } else {
                    specialIndexTotalMap.put(entry.getKey(), entry.getValue());
                }

            }
        }

        for (Entry<String, List<ImplSpecialIndexMO>> entry : specialIndexTotalMap.entrySet()) {
            // A lone row is inserted as is, keeping its own field list with no alignment.
            if (entry.getValue().size() == 1) {
                implSpecialIndexDao.insert(entry.getValue(), entry.getKey(), implState);
            } else {
                // 批量insert          
                Set<SpecialIndexField> fieldSet = Sets.newHashSet();
                // Collects the union of fields over all rows of this table. Its order comes from a
                // HashSet and is arbitrary, but the one list built from it is shared by every row,
                // so the columns line up across the batch.
                for (ImplSpecialIndexMO specialIndexMO : entry.getValue()) {
                    fieldSet.addAll(specialIndexMO.getFieldList());
                }
                List<ImplSpecialIndexMO> targetMoList = Lists.newArrayList();
                List<SpecialIndexField> targetFieldList = Lists.newArrayList(fieldSet);
                for (ImplSpecialIndexMO specialIndexMO : entry.getValue()) {
                    targetMoList.add(transToTargetMo(specialIndexMO, targetFieldList));
                }
                // Every row now has the same fields, with nulls where a row lacked one.
                implSpecialIndexDao.insert(targetMoList, entry.getKey(), implState);
            }
        }

        //更新intent index值
        for (ImplParts implParts : implPartsList) {
            // Runs only after every table's insert, and once per table per ImplParts, so a table
            // present in several parts is refreshed once for each part's service.
            for (Entry<String, List<ImplSpecialIndexMO>> entry : implParts.getImplSpecialIndexMoMap().entrySet()) {
                implSpecialIndexDao.updateIntentIndexByTable(entry.getKey(), implParts.getImplBasic().getServiceID(),
                        implParts.getImplBasic().getRootServiceID());
            }
        }
    }

    private void insertSpecialIndexMo(boolean needToRefreshIndex, ImplParts implParts, byte implState)
            throws ServiceException {
        // Applies the same insert and alignment steps as insertSpecialIndexMoList to a single
        // ImplParts.
        for (Entry<String, List<ImplSpecialIndexMO>> entry : implParts.getImplSpecialIndexMoMap()
                .entrySet()) {
            if (entry.getValue().size() == 1) {
                implSpecialIndexDao.insert(entry.getValue(), entry.getKey(), implState);
            } else {
                // 批量insert          
                Set<SpecialIndexField> fieldSet = Sets.newHashSet();
                for (ImplSpecialIndexMO specialIndexMO : entry.getValue()) {
                    fieldSet.addAll(specialIndexMO.getFieldList());
                }
                List<ImplSpecialIndexMO> targetMoList = Lists.newArrayList();
                List<SpecialIndexField> targetFieldList = Lists.newArrayList(fieldSet);
                for (ImplSpecialIndexMO specialIndexMO : entry.getValue()) {
                    targetMoList.add(transToTargetMo(specialIndexMO, targetFieldList));
                }
                implSpecialIndexDao.insert(targetMoList, entry.getKey(), implState);
            }
            // Here the refresh follows each table's insert inside the loop, and it is skipped when
            // needToRefreshIndex is false.
            if (needToRefreshIndex) {//判断是否需要更新intent index值
                implSpecialIndexDao.updateIntentIndexByTable(entry.getKey(), implParts.getImplBasic().getServiceID(),
                        implParts.getImplBasic().getRootServiceID());
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(byte[] rootId) throws ServiceException {
        // This self-call bypasses the Spring proxy, so the list version runs inside this method's
        // transaction.
        delete(Collections.singletonList(rootId));
    }

    @Override
    public void delete(List<byte[]> list) throws ServiceException {
        // Typed tables are cleared first, then the special index.
        indexDao.deleteIndex(list, IndexType.IMPLINT);
        indexDao.deleteIndex(list, IndexType.IMPLSTR);
        indexDao.deleteIndex(list, IndexType.IMPLUUID);
        implSpecialIndexDao.delete(list);
    }

    @Override
    public void updateToHistory(List<byte[]> list) throws ServiceException {
        // Uses the same table order as delete, and the ids are passed unchanged to each DAO.
        indexDao.updateToHistory(list, IndexType.IMPLINT);
        indexDao.updateToHistory(list, IndexType.IMPLSTR);
        indexDao.updateToHistory(list, IndexType.IMPLUUID);
        implSpecialIndexDao.updateToHistory(list);

    }

    @Override
    public void updateToCurrent(List<byte[]> list) throws ServiceException {
        // Reverses updateToHistory, with the same table order.
        indexDao.updateToCurrent(list, IndexType.IMPLINT);
        indexDao.updateToCurrent(list, IndexType.IMPLSTR);
        indexDao.updateToCurrent(list, IndexType.IMPLUUID);
        implSpecialIndexDao.updateToCurrent(list);
    }

}
