package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ModelSpecialIndexPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Links node types (intent types) to their special index tables. In update, the tableName argument
 * binds as specialIndexTable. specialIndexTableReady returns primitive long, so its query must
 * always yield a row. query returns a list for a single nodeType.
 */
public interface ModelSpecialIndexMapper {
    /**
     * 插入意图模型的特殊索引
     *
     * @param modelSpecialIndexPo 意图模型特殊索引
     * @throws ServiceException
     */
    void insert(@Param("po") ModelSpecialIndexPo modelSpecialIndexPo) throws ServiceException;

    /**
     * 更新实例表的意图特殊索引版本
     *
     * @param nodeType 意图模型
     * @param tableName 表名
     * @throws ServiceException
     */
    void update(@Param("nodeType") String nodeType, @Param("specialIndexTable") String tableName)
        throws ServiceException;

    /**
     * 查询意图特殊的索引表准备情况
     *
     * @return long
     * @throws ServiceException
     */
    long specialIndexTableReady(@Param("nodeType") String nodeType) throws ServiceException;

    /**
     * 查询意图模型特殊索引表
     *
     * @param nodeType
     * @return PO列表
     * @throws ServiceException
     */
    List<ModelSpecialIndexPo> query(@Param("nodeType") String nodeType) throws ServiceException;

    /**
     * 根据节点类型（intent类型）查询意图模型的特殊索引表
     *
     * @param nodeTypeList
     * @return
     * @throws ServiceException
     */
    List<ModelSpecialIndexPo> queryByNodeTypeList(@Param("nodeTypeList") List<String> nodeTypeList)
        throws ServiceException;

    /**
     * 查询所有的节点类型 和 意图模型表
     *
     * @return ModelSpecialIndexPo列表
     * @throws ServiceException
     */
    List<ModelSpecialIndexPo> queryNodeTypeTables() throws ServiceException;
}
