package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;

/**
 * 意图维度的压平表访问对象
 *
 */
public interface ImplIntentSpecialIndexDao {
    /**
     * 插入一条意图实例索引数据
     *
     * @param intentId
     * @param intentVersion
     * @param intentType
     * @throws ServiceException
     */
    void insert(String intentId, String intentVersion, String intentType) throws ServiceException;

    /**
     * 判断是否存在
     *
     * @param intentId
     * @param intentType
     * @return
     * @throws ServiceException
     */
    boolean exists(String intentId, String intentType) throws ServiceException;

    /**
     * 判断意图是否关联了索引
     *
     * @param intentId
     * @param intentType
     * @return
     * @throws ServiceException
     */
    boolean isIntentIndexRelated(String intentId, String intentType) throws ServiceException;
}
