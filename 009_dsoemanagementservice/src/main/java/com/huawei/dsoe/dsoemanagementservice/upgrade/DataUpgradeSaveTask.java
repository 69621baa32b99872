/*
 * Consumer thread of an upgrade run. It polls UpgradeActionParameter items from the execution
 * context's queue and commits X-version actions to the database. Each failed commit becomes an
 * ErrorInfoModel on the context. The loop keeps going while the upgrade latch is above zero or the
 * queue still holds items, so it drains everything producers add before they finish. On exit it
 * counts down the db-save latch, which ErrorInfoWriteTask watches to know when no more errors can
 * arrive.
 */
package com.huawei.dsoe.dsoemanagementservice.upgrade;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ErrorInfoModel;
import com.huawei.dsoe.dsoemanagementservice.business.committer.upgrade.UpgradeCreateWhiteBoxServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.UpgradeActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.VersionUpgradeMode;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.log.LogModuleEnum;
import com.huawei.dsoe.dsoemanagementservice.log.WriteLogForSpecifiedClass;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class defines the upgrade db save task.
 */
public class DataUpgradeSaveTask implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataUpgradeSaveTask.class);

    /**
     * Poll timeout in milliseconds; it bounds how long the loop waits before rechecking the
     * upgrade latch and queue.
     */
    private static final int DATA_PULL_INTERVAL = 100;

    private final WriteLogForSpecifiedClass specifiedClass;

    /**
     * Used only for actions whose mode is X_VERSION_MODE.
     */
    private final UpgradeCreateWhiteBoxServiceDBCommitter xVersionComponent;

    private final UpgradeExecutionContext upgradeExecContext;

    private final String threadName;

    /**
     * The Constructor.
     */
    public DataUpgradeSaveTask(String threadName, UpgradeExecutionContext upgradeExecContext) {
        // Beans are looked up from the Spring context at construction time, so the context must
        // already be started when the task is created.
        specifiedClass = SpringContextUtil.getBean(WriteLogForSpecifiedClass.class);
        xVersionComponent = SpringContextUtil.getBean(
            UpgradeCreateWhiteBoxServiceDBCommitter.class);
        this.upgradeExecContext = upgradeExecContext;
        this.threadName = threadName;
    }

    @Override
    public void run() {
        specifiedClass.warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "Begin to execute thread {}.", threadName);
        try {
            execute();
        } catch (Throwable t) {
            specifiedClass.error(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "Thread {} database save occurs exception.",
                threadName, t);
        } finally {
            // Counting down in finally ensures the latch drops even after an unexpected error;
            // otherwise ErrorInfoWriteTask, which loops while this latch is non-zero, would never
            // finish.
            upgradeExecContext.getDbSaveCountDownLatch().countDown();
        }
        specifiedClass.warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "End to execute thread {}.", threadName);
    }

    private void execute() {
        LinkedBlockingQueue<UpgradeActionParameter> actionParamQueue = upgradeExecContext.getActionParamQueue();
        // For example, with the latch at 2 and an empty queue it keeps polling; with the latch at
        // 0 and 3 queued items it drains them; with the latch at 0 and an empty queue it exits.
        while (0L != upgradeExecContext.getUpgradeCountDownLatch().getCount() || !actionParamQueue.isEmpty()) {
            try {
                UpgradeActionParameter actionParam = actionParamQueue.poll(DATA_PULL_INTERVAL, TimeUnit.MILLISECONDS);
                // A poll timeout yields null and the loop simply rechecks its exit condition.
                if (null == actionParam) {
                    continue;
                }

                try {
                    // x version upgrade action.
                    if (VersionUpgradeMode.X_VERSION_MODE.equals(actionParam.getVersionUpgradeMode())) {
                        xVersionComponent.commitDataImpl(actionParam);
                    }
                } catch (ServiceException e) {
                    ServiceInfo serviceInfo = actionParam.getDataParameter().getCurrService();
                    String serviceId = serviceInfo.getId();
                    String serviceName = serviceInfo.getName();
                    String errorInfo = ExceptionTranslateHelper.formatException(e, serviceName);
                    LOGGER.error("Service {} {} save db occurs exception.", serviceId, serviceName, e);
                    upgradeExecContext.putErrorInfoModel(new ErrorInfoModel(serviceId, serviceName, errorInfo));
                } catch (Throwable t) {
                    ServiceInfo serviceInfo = actionParam.getDataParameter().getCurrService();
                    String serviceId = serviceInfo.getId();
                    String serviceName = serviceInfo.getName();
                    InnerServiceException e = new InnerServiceException(
                        ExceptionErrorCode.FULFILLMENT_UNKNOWN_ERROR, new String[] {});
                    LOGGER.error("Service {} {} save db occurs exception.", serviceId, serviceName, t);
                    String errorInfo = ExceptionTranslateHelper.formatException(e, serviceName);
                    upgradeExecContext.putErrorInfoModel(new ErrorInfoModel(serviceId, serviceName, errorInfo));
                }
            } catch (InterruptedException e) {
                specifiedClass.warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER,
                    "Service database save occurs exception.", e);
            }
        }
    }
}
