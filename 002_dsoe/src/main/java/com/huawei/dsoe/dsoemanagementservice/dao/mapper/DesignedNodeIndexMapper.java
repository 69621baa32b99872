package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.po.IndexPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 设计态实例节点索引表Mapper
 */
public interface DesignedNodeIndexMapper {

    /**
     * 批量新增索引数据
     * @param indexPos 待新增的索引对象List
     * @param indexType 索引类型
     * @throws ServiceException
     */
    void insert(@Param("list") List<IndexPO> indexPos, @Param("indexType") String indexType)
            throws ServiceException;

    /**
     * 通过根业务ID，删除设计态索引表对应数据
     * @param rootServiceId 根业务ID
     * @param indexType 索引类型
     * @throws ServiceException 业务异常
     */
    void deleteByRootServiceID(@Param("rootServiceID") byte[] rootServiceId, @Param("indexType") String indexType)
            throws ServiceException;
}
