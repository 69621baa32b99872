package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.BatchRecoverReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RecoverTaskCreateResult;
import com.huawei.dsoe.dsoemanagementservice.client.model.RecoverTaskStatus;

/**
 * 服务批量恢复任务接口。
 */
public interface ServiceBatchRecoverResourceDelegate {

    /**
     * 创建单站同步恢复任务
     *
     * @param httpContext HttpContext
     * @param siteId      siteId
     * @return RecoverTaskCreateResult
     * @throws ServiceException 异常
     */
    RecoverTaskCreateResult createSyncTask(HttpContext httpContext, String siteId) throws ServiceException;

    /**
     * 创建全站恢复任务
     *
     * @param httpContext HttpContext
     * @param param       param
     * @return RecoverTaskCreateResult
     * @throws ServiceException 异常
     */
    RecoverTaskCreateResult createTask(HttpContext httpContext, BatchRecoverReqPara param) throws ServiceException;

    /**
     * 获取特定恢复任务
     *
     * @param httpContext HttpContext
     * @param action      action
     * @return RecoverTaskStatus
     * @throws ServiceException 异常
     */
    RecoverTaskStatus getTask(HttpContext httpContext, String action) throws ServiceException;

    /**
     * 删除特定恢复任务
     *
     * @param httpContext HttpContext
     * @param action      action
     * @throws ServiceException 异常
     */
    void deleteTask(HttpContext httpContext, String action) throws ServiceException;

    /**
     * 取消一个暂未开始的全站恢复任务。
     *
     * @param httpContext HttpContext
     * @param action action
     * @throws ServiceException 异常
     */
    void stopTask(HttpContext httpContext, String action) throws ServiceException;
}
