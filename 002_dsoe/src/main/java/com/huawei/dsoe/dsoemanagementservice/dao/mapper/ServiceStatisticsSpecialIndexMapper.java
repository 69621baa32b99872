/*
 * Declares MyBatis statements for special index fields on service statistics: field count and add,
 * index creation, row insert and batch delete, with no update methods; each takes an indexType
 * string bound from lockValue.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceSpecialIndexPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SpecialIndexFieldPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 服务统计特殊字段索引信息mapper
 */
public interface ServiceStatisticsSpecialIndexMapper {
    long countSpecialField(@Param("fieldName") String field, @Param("indexType") String lockValue)
        throws ServiceException;

    void addField(@Param("po") SpecialIndexFieldPo specialIndexFieldPo, @Param("indexType") String lockValue)
        throws ServiceException;

    void createIndex(@Param("fieldName") String field, @Param("indexType") String lockValue) throws ServiceException;

    void createUpperIndex(@Param("fieldName") String field, @Param("indexType") String lockValue)
        throws ServiceException;

    void insert(@Param("po") ServiceSpecialIndexPo po, @Param("indexType") String lockValue) throws ServiceException;

    /**
     * The IDs are bound as list, so the mapped statement refers to them by that name.
     */
    void delete(@Param("list") List<byte[]> list, @Param("indexType") String lockValue) throws ServiceException;
}
