package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ModelSpecialIndexPo;

import java.util.List;

/**
 * 压平表定义的数据访问接口
 *
 */
public interface ModelSpecialIndexDao {
    /**
     * 插入一条压平表的定义
     * @param serviceType
     * @param nodeType
     * @throws ServiceException
     */
    void insert(String serviceType, String nodeType) throws ServiceException;

    /**
     * 更新一条压平表的定义
     * @param serviceType
     * @param nodeType
     * @throws ServiceException
     */
    void update(String serviceType, String nodeType) throws ServiceException;

    /**
     * 判断压平表是否已经准备完毕
     * @param table
     * @return
     * @throws ServiceException
     */
    boolean nodeTypeReady(String table) throws ServiceException;

    /**
     * 查询压平表的定义
     * @param serviceType
     * @return
     * @throws ServiceException
     */
    List<ModelSpecialIndexPo> query(String serviceType) throws ServiceException;

    /**
     * 查询多个实例指定节点的压平表的定义
     * @param serviceType
     * @return
     * @throws ServiceException
     */
    List<ModelSpecialIndexPo> query(List<String> serviceType) throws ServiceException;

    /**
     * 查询所有的压平表
     * @return
     * @throws ServiceException
     */
    List<ModelSpecialIndexPo> queryNodeTypeTables() throws ServiceException;
}
