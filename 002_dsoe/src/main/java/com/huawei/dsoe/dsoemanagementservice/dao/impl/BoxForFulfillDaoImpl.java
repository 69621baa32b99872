package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.box.BoxForFulfillDao;
import com.huawei.dsoe.box.ReferCount;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ReferCountMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PUBLIC: Tools for reading/updating reference counts of Member/Placement.
 *
 */
public class BoxForFulfillDaoImpl extends AbstractDao implements BoxForFulfillDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(BoxForFulfillDaoImpl.class);

    private static final int COUNT_INVALID = -1;

    /**
     * increase reference count of the node
     *
     * @param nodeID nodeID
     * @param propName property name
     * @param propValueText property value
     * @return refer count instance if found related member, <br>
     *         otherwise return refer count with COUNT_INVALID
     */
    public ReferCount incReferCount(String nodeID, String propName, Object propValueText) {
        try {
            Exceptions.of(() ->
                getMapper().incRefCount(MOPOConverter.toByte(nodeID), propName, propValueText));
            return readReferCount(nodeID, propName, propValueText);
        }
        catch (ServiceException e) {
            LOGGER.warn("incReferCount {}:{}:{} failed, error = {}", nodeID, propName, propValueText, e.toString());
            // A ReferCount with a null id and COUNT_INVALID (-1) signals failure. Callers must
            // check the count, not only the returned object.
            return new ReferCount(null, COUNT_INVALID);
        }
    }

    /**
     * decrease reference count of the node
     *
     * @param nodeID nodeID
     * @param propName property name
     * @param propValueText property value
     * @return refer count instance if found related member, <br>
     *         otherwise return refer count with COUNT_INVALID
     */
    public ReferCount decReferCount(String nodeID, String propName, Object propValueText) {
        try {

            Exceptions.of(() ->
                getMapper().decRefCount(MOPOConverter.toByte(nodeID), propName, propValueText));
            return readReferCount(nodeID, propName, propValueText);
        }
        catch (ServiceException e) {
            LOGGER.warn("decReferCount {}:{}:{} failed, error = {}", nodeID, propName, propValueText, e.toString());
            return new ReferCount(null, COUNT_INVALID);
        }
    }

    /**
     * read reference count of the node
     *
     * @param nodeID nodeID
     * @param propName property name
     * @param propValueText property value
     * @return refer count instance if found related member, null if no related member found, <br>
     *         otherwise return refer count with COUNT_INVALID
     */
    public ReferCount readReferCount(String nodeID, String propName, Object propValueText) {
        try {
            Long count = Exceptions.of(() ->
                getMapper().readReferCount(MOPOConverter.toByte(nodeID), propName, propValueText));
            return count != null
                ? new ReferCount(nodeID, count.intValue())
                : null;
        }
        catch (ServiceException e) {
            LOGGER.warn("readReferCount {}:{}:{} failed, error = {}", nodeID, propName, propValueText, e.toString());
            return new ReferCount(null, COUNT_INVALID);
        }
    }

    /**
     * change reference count of the node from 0 to the deleting value.
     *
     * @param nodeID nodeID
     * @param propName property name
     * @param propValueText property value
     * @return true if at least one row was updated, false if failed.
     */
    public boolean setDeletingState(String nodeID, String propName, Object propValueText) {
        try {
            int result = Exceptions.of(() ->
                getMapper().updateRefCount(MOPOConverter.toByte(nodeID), propName, propValueText,
                    0L, 2147483646L));
            return result > 0;
        }
        catch (ServiceException e) {
            LOGGER.warn("setDeletingState {}:{}:{} failed, error = {}", nodeID, propName, propValueText, e.toString());
            return false;
        }
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }
    private ReferCountMapper getMapper() {
        return getMapper(ReferCountMapper.class);
    }
}
