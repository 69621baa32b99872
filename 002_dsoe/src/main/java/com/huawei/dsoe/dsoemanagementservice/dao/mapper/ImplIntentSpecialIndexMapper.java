package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ImplIntentSpecialIndexPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * nodeIndexTable names a table, such as ImplNodeIndex or DesignedNodeIndex, not a row value.
 * countImplIntentField returns primitive long, so its query must always yield a row.
 */
public interface ImplIntentSpecialIndexMapper {
    /**
     * 插入节点意图的特殊索引
     *
     * @param indexPo 待插入索引对象
     * @throws ServiceException
     */
    void insert(@Param("po") ImplIntentSpecialIndexPo indexPo) throws ServiceException;

    /**
     * 获取意图索引表里面意图数量
     *
     * @param nodeIndexTable 节点索引表名，即存在意图索引的表，包括ImplNodeIndex和DesignedNodeIndex
     * @param intentIndexCol 索引字段
     * @return 意图数量
     * @throws ServiceException
     */
    long countImplIntentField(@Param("nodeIndexTable") String nodeIndexTable,
                              @Param("intentIndexFieldName") String intentIndexCol) throws ServiceException;

    /**
     * 获取节点类型对应的意图索引表所有的意图字段列表
     *
     * @param nodeIndexTable 节点索引表名，即存在意图索引的表，包括ImplNodeIndex和DesignedNodeIndex
     * @return Po列表
     * @throws ServiceException
     */
    List<ImplIntentSpecialIndexPo> queryByTable(@Param("nodeIndexTable") String nodeIndexTable)
            throws ServiceException;

    /**
     * 获取意图索引表里面所有意图字段列表
     *
     * @return po列表
     * @throws ServiceException
     */
    List<ImplIntentSpecialIndexPo> queryAll() throws ServiceException;
}
