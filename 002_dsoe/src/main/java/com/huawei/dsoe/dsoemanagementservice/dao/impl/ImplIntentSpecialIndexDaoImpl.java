/*
 * Records which intent index field of a special index table is linked to a JSON path, and counts
 * such links through ImplIntentSpecialIndexMapper. insert and exists run with
 * Propagation.NOT_SUPPORTED, which suspends any transaction the caller has open.
 * isIntentIndexRelated runs the same count inside a transaction that joins the caller's. It
 * therefore sees rows the caller has written but not yet committed.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplIntentSpecialIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ImplIntentSpecialIndexMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ImplIntentSpecialIndexPo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class ImplIntentSpecialIndexDaoImpl extends AbstractDao implements ImplIntentSpecialIndexDao {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ImplIntentSpecialIndexDaoImpl.class);

    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void insert(String specialIndexTable, String intentIndexFieldName, String jsonPath)
        throws ServiceException {
        
        // The three arguments become one row, and nothing here checks for an existing link; exists
        // is a separate call.
        ImplIntentSpecialIndexPo implIntentSpecialIndexPo = new ImplIntentSpecialIndexPo();
        implIntentSpecialIndexPo.setSpecialIndexTable(specialIndexTable);
        implIntentSpecialIndexPo.setIntentIndexFieldName(intentIndexFieldName);
        implIntentSpecialIndexPo.setJsonPath(jsonPath);
        Exceptions.as(() -> getMapper().insert(implIntentSpecialIndexPo));
    }

    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public boolean exists(String specialIndexTable, String intentIndexFieldName) throws ServiceException {
        long count = Exceptions.of(() -> getMapper().countImplIntentField(specialIndexTable,
            intentIndexFieldName));
        // Any count above zero means the table and field are linked.
        return count > 0;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean isIntentIndexRelated(String specialIndexTable, String intentIndexFieldName)
        throws ServiceException {
        // Runs the same query as exists; only the transaction setting differs.
        long count = Exceptions.of(() -> getMapper().countImplIntentField(specialIndexTable,
            intentIndexFieldName));
        return count > 0;
    }

    private ImplIntentSpecialIndexMapper getMapper() {
        return getMapper(ImplIntentSpecialIndexMapper.class);
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

}
