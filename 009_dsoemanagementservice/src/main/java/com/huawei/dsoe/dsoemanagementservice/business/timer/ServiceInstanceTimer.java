/*
 * Runs a Spring scheduled job at second zero of every minute that asks ModelSchemaMgr to reset its
 * special index cache if it has expired. The bean is created eagerly, so the schedule is
 * registered as soon as the context starts.
 */
package com.huawei.dsoe.dsoemanagementservice.business.timer;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.model.ModelSchemaMgr;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 服务实例定时器
 */
@Component
@Lazy(value = false)
@EnableScheduling
public class ServiceInstanceTimer {
    @Resource
    private ModelSchemaMgr modelSchemaMgr;

    /**
     * 定时任务
     *
     * @throws ServiceException 远程服务类异常
     */
    @Scheduled(cron = "0 * * * * ?")
    public void onTimer() throws ServiceException {
        // Any ServiceException thrown here leaves this method and goes to the Spring scheduler.
        modelSchemaMgr.resetSpecialIndexCacheIfExpired();
    }
}
