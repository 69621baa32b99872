/*
 * Declares MyBatis statements that manage special index fields for services: counting a field,
 * adding it, creating its index and upper index, and writing, updating and deleting index rows;
 * every statement takes an indexType string and declares ServiceException.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceSpecialIndexPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceSpecialIndexUpdatePo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SpecialIndexFieldPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 服务索引信息mapper
 */
public interface ServiceSpecialIndexMapper {
    /**
     * The second argument is named lockValue in Java but bound as indexType, so the mapped SQL
     * reads it under that name.
     */
    long countSpecialField(@Param("fieldName") String field, @Param("indexType") String lockValue)
        throws ServiceException;

    void addField(@Param("po") SpecialIndexFieldPo specialIndexFieldPo, @Param("indexType") String lockValue)
        throws ServiceException;

    void createIndex(@Param("fieldName") String field, @Param("indexType") String lockValue) throws ServiceException;

    void createUpperIndex(@Param("fieldName") String field, @Param("indexType") String lockValue)
        throws ServiceException;

    void insert(@Param("po") ServiceSpecialIndexPo po, @Param("indexType") String lockValue) throws ServiceException;

    /**
     * The batch form binds its list as poList, while singleUpdate binds one element as po.
     */
    void update(@Param("poList") List<ServiceSpecialIndexUpdatePo> poList, @Param("indexType") String lockValue)
        throws ServiceException;

    void singleUpdate(@Param("po") ServiceSpecialIndexUpdatePo po, @Param("indexType") String lockValue)
        throws ServiceException;

    void delete(@Param("list") List<byte[]> list, @Param("indexType") String lockValue) throws ServiceException;
}
