package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;

/**
 * 查询前验证账户下账户实体关系
 *
 * @param <P> 查询入参对象
 * @param <M> 查询出参对象
 */
public interface FilterDAO<P, M> {

    /**
     * 判断指定id的记录是否存在
     *
     * @param id 记录id
     * @return 是否存在
     * @throws ServiceException 服务层异常
     */
    boolean isExisted(String id) throws ServiceException;
}
