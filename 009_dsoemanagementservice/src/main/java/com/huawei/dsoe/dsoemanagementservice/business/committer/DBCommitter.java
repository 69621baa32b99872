package com.huawei.dsoe.dsoemanagementservice.business.committer;

import com.huawei.bsp.remoteservice.exception.ServiceException;

/**
 * DSOE DB业务落库接口
 *
 */
public interface DBCommitter<T> {
    /**
     * 未提交业务数据落库
     * 
     */
    void unCommit(T actionParameter) throws ServiceException;

    /**
     * 提交业务数据落库
     * 
     */
    void commit(T actionParameter) throws ServiceException;
}
