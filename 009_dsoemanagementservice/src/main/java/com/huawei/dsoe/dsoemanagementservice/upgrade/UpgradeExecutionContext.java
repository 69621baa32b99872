/*
 * Holds the state for one upgrade run that several worker threads share: three bounded blocking
 * queues and four completion latches. Producers fill the service queue through putServiceInfo and
 * UpgradeServiceTask instances drain it; the other two queues hold action parameters and error
 * records for their consumers. Each latch lets a stage see when an earlier stage has finished:
 * UpgradeServiceTask keeps polling until the read latch reaches zero and the queue is empty, then
 * counts down the upgrade latch. The latches start as null, so they must be set before any worker
 * reads them. A put blocks while its queue is full, which holds producers to the pace of their
 * consumers.
 */
package com.huawei.dsoe.dsoemanagementservice.upgrade;

import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ErrorInfoModel;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.UpgradeActionParameter;
import com.huawei.dsoe.dsoemanagementservice.log.LogModuleEnum;
import com.huawei.dsoe.dsoemanagementservice.log.WriteLogForSpecifiedClass;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.upgrade.model.UpgradeInnerTaskInfo;
import com.huawei.dsoe.dsoemanagementservice.upgrade.model.UpgradeInnerVersionInfo;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 版业务处理中的参数模型，包含各线程的countDownLatch CountDownLatch，业务topic转发参数UpgradeActionParameter队列，原始数据队列serviceInfoList
 */
public class UpgradeExecutionContext {
    private static final Logger LOGGER = LoggerFactory.getLogger(UpgradeExecutionContext.class);

    /**
     * 指定类打印日志专用类
     */
    private final WriteLogForSpecifiedClass specialClassLog =
            SpringContextUtil.getBean(WriteLogForSpecifiedClass.class);

    /**
     * 存放数据异常时的数据类型，比如只是创建，它的状态不正常
     */
    private final LinkedBlockingQueue<ErrorInfoModel> errorInfoModelQueue = new LinkedBlockingQueue<>(1000);

    /**
     * 升级动作参数队列
     */
    private final LinkedBlockingQueue<UpgradeActionParameter> actionParamQueue = new LinkedBlockingQueue<>(100);

    /**
     * 读取的原始数据存放队列
     */
    private final LinkedBlockingQueue<ServiceInfo> serviceInfoList = new LinkedBlockingQueue<>(100);

    /**
     * UpgradeServiceTask reads this only for its id, which it uses in its start and end log lines.
     */
    private final UpgradeInnerTaskInfo taskInfo;

    /**
     * Keyed by service type. UpgradeServiceTask reads each service's target version from the entry
     * for its type, so a type with no entry makes that service's upgrade fail.
     */
    private final Map<String, UpgradeInnerVersionInfo> upgradeVersionInfo;

    /**
     * These fields are volatile so that a latch assigned by one thread after the workers have
     * started is still seen by them. Until a latch is assigned, its getter returns null.
     */
    private volatile CountDownLatch serviceReadCountDownLatch;

    private volatile CountDownLatch upgradeCountDownLatch;

    private volatile CountDownLatch dbSaveCountDownLatch;

    private volatile CountDownLatch errorInfoWriteCountDownLatch;

    /**
     * upgradeExecutionContext构造
     */
    public UpgradeExecutionContext(final UpgradeInnerTaskInfo taskInfo,
            final Map<String, UpgradeInnerVersionInfo> upgradeVersionInfo) {
        // The map is stored as given, not copied, so any later change the caller makes is visible
        // to every worker.
        this.upgradeVersionInfo = upgradeVersionInfo;
        this.taskInfo = taskInfo;
    }

    public CountDownLatch getServiceReadCountDownLatch() {
        return serviceReadCountDownLatch;
    }

    public void setServiceReadCountDownLatch(CountDownLatch serviceReadCountDownLatch) {
        this.serviceReadCountDownLatch = serviceReadCountDownLatch;
    }

    public CountDownLatch getUpgradeCountDownLatch() {
        return upgradeCountDownLatch;
    }

    public void setUpgradeCountDownLatch(CountDownLatch upgradeCountDownLatch) {
        this.upgradeCountDownLatch = upgradeCountDownLatch;
    }

    public CountDownLatch getDbSaveCountDownLatch() {
        return dbSaveCountDownLatch;
    }

    public void setDbSaveCountDownLatch(CountDownLatch dbSaveCountDownLatch) {
        this.dbSaveCountDownLatch = dbSaveCountDownLatch;
    }

    public CountDownLatch getErrorInfoWriteCountDownLatch() {
        return errorInfoWriteCountDownLatch;
    }

    public void setErrorInfoWriteCountDownLatch(CountDownLatch errorInfoWriteCountDownLatch) {
        this.errorInfoWriteCountDownLatch = errorInfoWriteCountDownLatch;
    }

    /**
     * 存放错误信息，待上报
     */
    public void putErrorInfoModel(ErrorInfoModel errorInfoModel) {
        // Blocks while 1000 error records are waiting, until a consumer takes one.
        putUninterruptibly(this.errorInfoModelQueue, errorInfoModel, "putErrorInfoModel");
    }

    /**
     * 放入动作参数
     */
    public void putUpgradeActionParam(final UpgradeActionParameter actionParameter) {
        // Capacity is 100, and the caller blocks while the queue is full.
        putUninterruptibly(this.actionParamQueue, actionParameter, "putUpgradeActionParam");
    }

    /**
     * Capacity is 100. UpgradeServiceTask threads drain this queue, so a producer waits here when
     * the upgrades fall behind.
     */
    public void putServiceInfo(final ServiceInfo serviceInfo) {
        putUninterruptibly(this.serviceInfoList, serviceInfo, "putServiceInfo");
    }

    /**
     * Waits for space however often the thread is interrupted, so the element is never lost, and
     * sets the interrupt flag again once it is queued.
     */
    private <T> void putUninterruptibly(LinkedBlockingQueue<T> queue, T element, String operation) {
        boolean interrupted = false;
        while (true) {
            try {
                queue.put(element);
                break;
            } catch (InterruptedException e) {
                interrupted = true;
                specialClassLog.error(LogModuleEnum.SERVICE_UPGRADE, LOGGER, operation + " occurs exception.", e);
            }
        }
        if (interrupted) {
            // The flag is restored only after the loop. Restoring it inside the loop would make
            // each further put throw at once, and the loop would spin, logging an error every
            // time.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns the live queue, not a copy; consumers poll it directly.
     */
    public LinkedBlockingQueue<ErrorInfoModel> getErrorInfoModelQueue() {
        return errorInfoModelQueue;
    }

    public LinkedBlockingQueue<UpgradeActionParameter> getActionParamQueue() {
        return actionParamQueue;
    }

    public LinkedBlockingQueue<ServiceInfo> getServiceInfoList() {
        return serviceInfoList;
    }

    public UpgradeInnerTaskInfo getTaskInfo() {
        return taskInfo;
    }

    public Map<String, UpgradeInnerVersionInfo> getUpgradeVersionInfo() {
        return upgradeVersionInfo;
    }
}
