package com.huawei.dsoe.eca.dao;

import com.huawei.bsp.mybatis.session.MapperManager;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * 数据访问对象基类
 *
 */
public abstract class BaseDao {
    @Autowired
    @Qualifier("mapperManager")
    private MapperManager mapperMgr;

    /**
     * 获取mapper
     * 
     * @param clazz mapper类型
     * @param <T> 泛型T
     * @return T
     */
    protected <T> T getMapper(Class<T> clazz) {
        // Every mapper comes from the dsoemanagementdb data source. The cast is unchecked, so a
        // wrong class surfaces only at the caller.
        return (T) mapperMgr.getMapper(clazz, "dsoemanagementdb");
    }

    /**
     * 检查list非空
     * 
     * @param list 参数
     * @param location 位置
     * @param <T> 泛型
     * @return 是否非空
     */
    protected <T> boolean nonEmptyList(Collection<T> list, String location) {
        // Null and empty collections are treated alike. This logs at info level, while nonEmpty
        // logs a null object as a warning.
        if (CollectionUtils.isEmpty(list)) {
            getLogger().info(MessageFormat.format("{0}:{1} return directly as list is null or empty.", this.getClass().getSimpleName(), location));
            return false;
        }
        return true;
    }

    /**
     * 检查Object非空
     * 
     * @param obj 参数
     * @param location 位置
     * @param <T> 泛型
     * @return 是否非空
     */
    protected <T> boolean nonEmpty(T obj, String location) {
        // Only null fails here; empty strings or empty collections pass.
        if (Objects.isNull(obj)) {
            getLogger().warn(MessageFormat.format("{0}:{1} return directly as obj is null.", this.getClass().getSimpleName(), location));
            return false;
        }
        return true;
    }

    /**
     * 获取日志
     * 
     * @return 日志
     */
    protected abstract Logger getLogger();
}
