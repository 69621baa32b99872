/*
 * Forwards each upgrade request unchanged to the upgrade implementation: creating an upgrade task,
 * reading a task's information and checking whether an upgrade is needed. Nothing is validated or
 * converted here, so results and exceptions are those of the implementation.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceUpgradeSvcResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeTaskCreateResult;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeTaskInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeTaskReqPara;
import com.huawei.dsoe.dsoemanagementservice.upgrade.ServiceUpgradeImpl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 服务升级delegate实现，委托给ServiceUpgradeImpl处理
 */
@Component
public class ServiceUpgradeSvcResourceDelegateImpl implements ServiceUpgradeSvcResourceDelegate {
    /**
     * Lazy injection resolves the upgrade implementation through a proxy on first call rather than
     * when this delegate is created.
     */
    @Autowired
    @Lazy
    private ServiceUpgradeImpl serviceUpgradeImpl;
    /**
     * 创建服务升级任务
     * @param httpContext:http上下文对象,包含请求参数
     * @param upgradeTaskReq:请求参数
     */
    @Override
    public UpgradeTaskCreateResult createServiceUpgradeTask(HttpContext httpContext, UpgradeTaskReqPara upgradeTaskReq) throws ServiceException {
        return serviceUpgradeImpl.createServiceUpgradeTask(httpContext, upgradeTaskReq);
    }

    /**
     * 查询升级任务信息
     * @param httpContext:http上下文对象
     * @param upgradeTaskId:升级任务ID
     */
    @Override
    public UpgradeTaskInfo queryTaskInfo(HttpContext httpContext, String upgradeTaskId) throws ServiceException {
        return serviceUpgradeImpl.queryTaskInfo(httpContext, upgradeTaskId);
    }

    /**
     * 检查是否需要进行升级
     * @param httpContext:http上下文对象
     * @param upgradeTaskReq:请求参数
     */
    @Override
    public String checkUpgrade(HttpContext httpContext, UpgradeTaskReqPara upgradeTaskReq) throws ServiceException {
        // The check endpoint maps to checkIfNeedToUpgrade and returns its string result unchanged.
        return serviceUpgradeImpl.checkIfNeedToUpgrade(httpContext, upgradeTaskReq);
    }
}
