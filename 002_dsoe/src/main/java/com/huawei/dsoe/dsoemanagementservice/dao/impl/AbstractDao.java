package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.huawei.bsp.mybatis.session.MapperManager;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;

/**
 * Dao Base interface
 */
public abstract class AbstractDao {
    /**
     * Stays null until setMapperMgr is called, and getMapper fails with a NullPointerException
     * before then.
     */
    private MapperManager mapperMgr;

    /**
     * get the interface.
     *
     * @param clazz class type
     * @param <T> return value type
     * @return mapper object
     */
    public <T> T getMapper(Class<T> clazz) {
        // Every subclass resolves its mappers against this one named database.
        return mapperMgr.getMapper(clazz, "dsoemanagementdb");
    }

    protected abstract Logger getLogger();

    /**
     * check list is empty or not
     *
     * @param list list object which need to be validate
     * @param <T> any object type
     * @return true -- list not empty, false -- list empty
     */
    protected <T> boolean nonEmptyList(List<T> list, String method) {
        if (CollectionUtils.isEmpty(list)) {
            // The level check avoids building the MessageFormat string when info logging is off.
            if (getLogger().isInfoEnabled()) {
                getLogger().info(MessageFormat.format("{0}:{1} return directly as list is null or empty.",
                        this.getClass().getSimpleName(), method));
            }
            return false;
        }
        return true;
    }

    /**
     * check obj is null or not
     *
     * @param obj object to check
     * @param <T> any object type
     * @return true -- obj not empty, false -- obj null
     */
    protected <T> boolean nonEmpty(T obj, String method) {
        if (Objects.isNull(obj)) {
            if (getLogger().isWarnEnabled()) {
                getLogger().warn(MessageFormat
                    .format("{0}:{1} return directly as obj is null.",
                        this.getClass().getSimpleName(),
                        method));
            }
            return false;
        }

        return true;
    }

    public MapperManager getMapperMgr() {
        return mapperMgr;
    }

    public void setMapperMgr(MapperManager mapperMgr) {
        this.mapperMgr = mapperMgr;
    }
}
