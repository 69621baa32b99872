/*
 * Drains the shared service queue of an UpgradeExecutionContext and upgrades the services one at a
 * time. For each service it compares the X part of its current version with the X part of the
 * target version for its type. It picks ServiceYVersionUpgrade when they match and
 * ServiceXVersionUpgrade otherwise. The loop runs until the read latch is zero and the queue is
 * empty, and the task counts down the upgrade latch when it ends, so several such tasks can share
 * one context.
 */
package com.huawei.dsoe.dsoemanagementservice.upgrade;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.log.LogModuleEnum;
import com.huawei.dsoe.dsoemanagementservice.log.WriteLogForSpecifiedClass;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.upgrade.model.UpgradeInnerVersionInfo;
import com.huawei.dsoe.upgrade.UpgradeVersionDecider;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务升级线程类
 */
public class UpgradeServiceTask implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(UpgradeServiceTask.class);

    /**
     * Poll timeout in milliseconds. It bounds how long the loop waits before it checks the read
     * latch again.
     */
    private static final int DATA_PULL_INTERVAL = 1000;

    /**
     * 任务线程名称
     */
    private final String threadName;

    /**
     * 上下文
     */
    private final HttpContext httpContext;

    /**
     * 执行上下文,用来进行线程间信息传递
     */
    private final UpgradeExecutionContext upgradeExecContext;

    /**
     * 指定类打印日志专用类
     */
    private final WriteLogForSpecifiedClass specifiedClass =
            SpringContextUtil.getBean(WriteLogForSpecifiedClass.class);

    /**
     * X版本服务升级
     */
    private final ServiceXVersionUpgrade serviceXVersionUpgrade =
            SpringContextUtil.getBean(ServiceXVersionUpgrade.class);

    /**
     * Y版本服务升级
     */
    private final ServiceYVersionUpgrade serviceYVersionUpgrade =
            SpringContextUtil.getBean(ServiceYVersionUpgrade.class);

    /**
     * UpgradeServiceTask构造类
     *
     * @param threadName 升级线程名
     * @param httpContext 上下文
     * @param upgradeExecContext 执行上下文,用来进行线程间信息传递
     */
    public UpgradeServiceTask(final String threadName, final HttpContext httpContext,
            final UpgradeExecutionContext upgradeExecContext) {
        // The field initializers have already fetched the logger and both upgrade beans from the
        // Spring context by this point, so construction needs a started context.
        this.threadName = threadName;
        this.httpContext = httpContext;
        this.upgradeExecContext = upgradeExecContext;
    }

    @Override
    public void run() {
        // The task info must already be in the context. A null here throws before the try that
        // guards the latch countdown.
        String taskId = this.upgradeExecContext.getTaskInfo().getId();

        specifiedClass.warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "Task {} thread {} start execution.", taskId,
                threadName);

        try {
            execute();
        } finally {
            // Counted down in finally so that whoever waits on the upgrade latch is released even
            // if execute throws. The latch must be set before run starts.
            this.upgradeExecContext.getUpgradeCountDownLatch().countDown();
        }

        specifiedClass.warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "Task {} thread {} end execution.", taskId,
                threadName);
    }

    /**
     * 将拉取的数据逐条进行处理
     */
    private void execute() {
        LinkedBlockingQueue<ServiceInfo> serviceInfoList = this.upgradeExecContext.getServiceInfoList();

        Map<String, UpgradeInnerVersionInfo> upgradeVersionInfoMap = this.upgradeExecContext.getUpgradeVersionInfo();

        // The latch is read on every pass. For example, with the reader done (count 0) and 3
        // services still queued, the loop continues until all 3 are taken. The read latch must be
        // set first.
        while (0 != this.upgradeExecContext.getServiceReadCountDownLatch().getCount() || !serviceInfoList.isEmpty()) {
            ServiceInfo oriServiceInfo = null;
            try {
                // 限时轮询，读取结束且队列为空时退出
                oriServiceInfo = serviceInfoList.poll(DATA_PULL_INTERVAL, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag stays cleared after this, so the loop goes on polling instead
                // of ending.
                this.specifiedClass.error(LogModuleEnum.SERVICE_UPGRADE, LOGGER,
                        "Poll oriServiceInfo data occurs exception.", e);
            }
            // A null means the poll timed out or was interrupted; the loop then checks its exit
            // condition again.
            if (null == oriServiceInfo) {
                this.specifiedClass
                        .warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "oriServiceInfo acqure null, ignore this process.");
                continue;
            }

            try {
                // 判断此服务的X版本是否与目标版本的X版本相同
                String srcServiceVersion = oriServiceInfo.getServiceTypeVersion();
                String serviceType = oriServiceInfo.getServiceType();
                // A type with no map entry throws NullPointerException here, and the catch below
                // logs it as a failed upgrade of this one service.
                String targetServiceVersion = upgradeVersionInfoMap.get(serviceType).getTargetVersion();

                String srcXVersion = UpgradeVersionDecider.tripXVersion(srcServiceVersion);
                String targetXVersion = UpgradeVersionDecider.tripXVersion(targetServiceVersion);
                // A null source X part always takes the X path. Equal X parts for source and
                // target take the Y path, which does nothing.
                if (null != srcXVersion && srcXVersion.equals(targetXVersion)) {
                    // Y服务升级
                    this.serviceYVersionUpgrade
                            .upgrade(this.httpContext, this.upgradeExecContext, oriServiceInfo, targetServiceVersion);
                } else {
                    // X服务升级
                    this.serviceXVersionUpgrade
                            .upgrade(this.httpContext, this.upgradeExecContext, oriServiceInfo, targetServiceVersion);
                }
            } catch (Throwable t) {
                // A Throwable from one service is logged with that service's id and the loop moves
                // on, so one failure does not stop the rest.
                this.specifiedClass.error(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "Service {} upgrade failed.",
                        oriServiceInfo.getId(), t);
            }
        }
    }
}
