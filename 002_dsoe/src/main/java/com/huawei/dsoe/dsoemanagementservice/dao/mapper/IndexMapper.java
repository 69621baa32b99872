package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.po.IndexPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * mapper基类
 */
public interface IndexMapper {
    /**
     * 批量插入索引数据
     *
     * @param indexPos  待插入索引对象List
     * @param indexType 索引类型
     * @throws ServiceException
     */
    void insert(@Param("list") List<IndexPO> indexPos, @Param("indexType") String indexType) throws ServiceException;

    /**
     * 删除一组root节点及其下面的所有节点
     *
     * @param rootServiceIds 待删除树的root节点ID数组
     * @param indexType      索引类型
     * @throws ServiceException
     */
    void deleteTree(@Param("list") List<byte[]> rootServiceIds, @Param("indexType") String indexType)
            throws ServiceException;

    /**
     * 根据一个根节点ID，查询该节点下的所有节点（包括自己）
     *
     * @param rootId    根节点ID
     * @param indexType 索引类型
     * @return
     * @throws ServiceException
     */
    List<IndexPO> queryTree(@Param("rootId") byte[] rootId, @Param("indexType") String indexType)
            throws ServiceException;

    /**
     * 通过实例rootServiceId删除索引（方案批量上下线操作）
     *
     * @param rootServiceIds 实例rootServiceId
     * @param indexType      索引类型
     * @throws ServiceException
     */
    void deleteByRootServiceID(@Param("list") List<byte[]> rootServiceIds, @Param("indexType") String indexType)
            throws ServiceException;

    /**
     * 批量删除IndexPO对象（仅更新deleteState为负数）
     *
     * @param indexPOList 待删除索引对象List
     * @param indexType   索引类型
     */
    void delete(@Param("list") List<IndexPO> indexPOList, @Param("indexType") String indexType) throws ServiceException;
}
