/*
 * Writes and removes index rows of designed nodes across three index tables: integer, UUID and
 * string. The IndexType name is passed to the mapper along with each statement. addMo inserts each
 * of the three index lists in batches of 50, and every row gets the same state value.
 * deleteByRootServiceID removes a root's rows from all three tables. DesignedNodeDaoImpl calls
 * both methods after it writes or deletes node rows.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.dao.DesignedNodeIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.IndexConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.DesignedNodeIndexMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplParts;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexType;
import com.huawei.dsoe.dsoemanagementservice.dao.po.IndexPO;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Lazy makes the bean get created on first use and not at context startup.
 */
@Component
@Lazy
public class DesignedNodeIndexDaoImpl extends AbstractDao implements DesignedNodeIndexDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(DesignedNodeIndexDaoImpl.class);

    /**
     * Batch size for index inserts: 75 rows of one type become calls of 50 and 25.
     */
    private static final int SPLIT_PAGE_SIZE = 50;

    // state value stored with each inserted index row
    private static final byte CURRENT_IMPL_STATE = 0;


    @Resource
    @Lazy
    private IndexConverter indexCvt;

    /**
     * Each list is handled on its own. If only the string list is filled, only the string table
     * receives rows, and the empty lists are skipped with an info log.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMo(ImplParts draftImplParts) throws ServiceException {
        // insert data of IMPLINT_TAB
        insert(draftImplParts.getImplFulfillNodeIndexIntList(), IndexType.IMPLINT);

        // insert data of IMPLUUID_TAB
        insert(draftImplParts.getImplFulfillNodeIndexUuidList(), IndexType.IMPLUUID);

        // insert data of IMPLSTR_TAB
        insert(draftImplParts.getImplFulfillNodeIndexStrList(), IndexType.IMPLSTR);
    }

    @Override
    public void deleteByRootServiceID(String rootServiceID) throws ServiceException {
        // The root id is converted to bytes once and reused for all three deletes. This method
        // declares no transaction of its own.
        byte[] byteSrvRootId = MOPOConverter.toByte(rootServiceID);
        // delete data of IMPLINT_TAB
        delete(byteSrvRootId, IndexType.IMPLINT);

        // delete data of IMPLUUID_TAB
        delete(byteSrvRootId, IndexType.IMPLUUID);

        // delete data of IMPLSTR_TAB
        delete(byteSrvRootId, IndexType.IMPLSTR);
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    private void insert(List<IndexMO> moList, IndexType type) throws ServiceException {
        if (nonEmptyList(moList, "insert")) {
            // Every converted PO is stamped with CURRENT_IMPL_STATE and tagged with its index
            // type.
            List<IndexPO> poList = indexCvt.moToPo(moList, type, CURRENT_IMPL_STATE);
            List<List<IndexPO>> groupList = Lists.partition(poList, SPLIT_PAGE_SIZE);
            for (List<IndexPO> group : groupList) {
                // Passing the type name lets one mapper insert statement serve all three index
                // tables.
                Exceptions.as(() -> getMapper().insert(group, type.getName()));
            }
        }
    }

    private void delete(byte[] byteSrvRootId, IndexType type) throws ServiceException {
        // Only a null array is skipped. An empty array still reaches the mapper.
        if (nonEmpty(byteSrvRootId, "delete")) {
            Exceptions.as(() -> getMapper().deleteByRootServiceID(byteSrvRootId, type.getName()));
        }
    }

    private DesignedNodeIndexMapper getMapper() {
        return getMapper(DesignedNodeIndexMapper.class);
    }
}
