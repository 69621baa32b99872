/*
 * Concrete DAO that adds only its own logger, so the shared mapper lookup and null and empty
 * checks can be used as they are.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DefaultDao
 */
public class DefaultDao extends AbstractDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultDao.class);

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

}
