/*
 * Exposes the scheduled maintenance jobs as resource operations, with each of the six methods
 * forwarding to exactly one injected service. timeoutCheck, topicCheck and recycleserviceclean
 * pass the HttpContext on to their service. serviceHistoryClean, serviceGroupRefresh and
 * upgradeInfoMerge ignore the context and call their service with no arguments. Each job's work
 * and any ServiceException it raises come wholly from the service it calls.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.dao.group.ServiceGroupManager;
import com.huawei.dsoe.dsoemanagementservice.delegate.TimedTaskResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.handle.HistoryServiceSchedule;
import com.huawei.dsoe.dsoemanagementservice.service.impl.RecycleServiceCleanImpl;
import com.huawei.dsoe.dsoemanagementservice.service.impl.TimeoutCheckServiceImpl;
import com.huawei.dsoe.dsoemanagementservice.service.impl.TopicCheckServiceImpl;
import com.huawei.dsoe.dsoemanagementservice.upgrade.UpgradeInfoBackgroundMerger;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 实现TimedTask类型资源的操作
 *
 */
@Component
@Lazy
public class TimedTaskResourceDelegateImpl implements TimedTaskResourceDelegate {
    /**
     * Each of these services is injected lazily, so a job's service is first resolved on its first
     * call.
     */
    @Resource
    @Lazy
    private TimeoutCheckServiceImpl timeoutCheckService;

    @Resource
    @Lazy
    private TopicCheckServiceImpl topicCheckService;

    @Resource
    @Lazy
    private RecycleServiceCleanImpl recycleCleanService;

    @Resource
    @Lazy
    private HistoryServiceSchedule historyServiceSchedule;

    @Resource
    @Lazy
    private ServiceGroupManager serviceGroupManager;

    @Resource
    @Lazy
    private UpgradeInfoBackgroundMerger upgradeInfoMerger;

    /**
     * 待下单超时定时处理
     * @param context HttpContext
     * @throws ServiceException e
     */
    @Override
    public void timeoutCheck(HttpContext context) throws ServiceException {
        timeoutCheckService.timeoutCheck(context);
    }

    /**
     * 订阅关系检查
     * @param context HttpContext
     * @throws ServiceException e
     */
    @Override
    public void topicCheck(HttpContext context) throws ServiceException {
        topicCheckService.topicCheck(context);
    }

    /**
     * 回收站定时处理
     * @param context HttpContext
     * @throws ServiceException e
     */
    @Override
    public void recycleserviceclean(HttpContext context) throws ServiceException {
        recycleCleanService.cleanRecycle(context);
    }

    /**
     * 历史业务清除
     * @param context
     * @throws ServiceException
     */
    @Override
    public void serviceHistoryClean(HttpContext context) throws ServiceException {
        // The context is not passed on, so the history cleanup does not depend on who triggered
        // it.
        historyServiceSchedule.cleanHistoryServices();
    }

    /**
     * 刷新业务分组
     * @param context
     * @throws ServiceException
     */
    @Override
    public void serviceGroupRefresh(HttpContext context) throws ServiceException {
        // The group refresh is called with no arguments, so the request context does not affect
        // it.
        serviceGroupManager.refresh();
    }

    /**
     * 升级信息后台合并
     * @param context
     * @throws ServiceException
     */
    @Override
    public void upgradeInfoMerge(HttpContext context) throws ServiceException {
        // The upgrade merge is likewise called without the context.
        upgradeInfoMerger.mergeUpgradeInfo();
    }
}
