package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexType;

import java.util.List;

/**
 * 数据表操作,增删改查
 *
 */
public interface IndexDao {

    /**
     * 插入实例的节点索引数据
     *
     * @param indexes      索引数据
     * @param serviceState 实例状态
     * @throws ServiceException
     */
    void insert(List<IndexMO> indexes, IndexType serviceState, byte value) throws ServiceException;

    /**
     * 从索引表中删除实例的节点索引数据
     *
     * @param implId       实例id
     * @param serviceState 实例状态
     * @throws ServiceException
     */
    void delete(byte[] implId, IndexType serviceState) throws ServiceException;

    /**
     * 对一组实例id删除基于实例的索引
     *
     * @param implIds      实例id
     * @param serviceState 实例状态
     * @throws ServiceException
     */
    void delete(List<byte[]> implIds, IndexType serviceState) throws ServiceException;


    /**
     * 从索引表中删除实例的节点索引数据
     *
     * @param indexes      索引数据
     * @param serviceState 实例状态
     * @throws ServiceException
     */
    void deleteByIndexMos(List<IndexMO> indexes, IndexType serviceState) throws ServiceException;

    /**
     * 查询数据库中某些服务类型下的节点类型，属性名，属性值，阈值，用以告警
     *
     * @param serviceType 服务类型
     * @param serviceState 实例状态
     * @throws ServiceException
     */
    List<IndexMO> query(String serviceType, IndexType serviceState) throws ServiceException;

    /**
     * 在索引表根据implId删除数据
     *
     * @param implIds
     * @param indexType
     * @throws ServiceException
     */
    void deleteIndex(List<byte[]> implIds, IndexType indexType) throws ServiceException;

    /**
     * 对一组implIds更新为历史
     *
     * @param implIds
     * @throws ServiceException
     */
    void updateToHistory(List<byte[]> implIds, IndexType indexType) throws ServiceException;

    /**
     * 对一组implIds更新为current
     *
     * @param implIds
     * @throws ServiceException
     */
    void updateToCurrent(List<byte[]> implIds, IndexType indexType) throws ServiceException;

    /**
     * 批量删除
     *
     * @param uniqueIds
     * @throws ServiceException
     */
    void deleteByNodeUniqueIds(List<String> uniqueIds, IndexType indexType) throws ServiceException;


}
