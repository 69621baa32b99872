/*
 * Consumer that batches upgrade data models from the context's data-save queue and commits them to
 * the database through ServiceUpgradeDao. Each pass drains up to ten models without waiting,
 * groups them per ServiceInfoType with UpgradeModelCollectUtil, and commits the grouped map in a
 * single call. The thread keeps running while upgrade threads hold the data-upgrade latch open or
 * models remain queued. It counts down the data-save latch on exit, which ends the error-writing
 * thread's loop.
 */
package com.huawei.dsoe.versionupgrade.task;

import com.google.common.collect.Lists;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceUpgradeDao;
import com.huawei.dsoe.dsoemanagementservice.dao.model.UpgradeDataDBSaveModel;
import com.huawei.dsoe.dsoemanagementservice.dao.model.UpgradeDataModel;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.util.UpgradeModelCollectUtil;
import com.huawei.dsoe.plugincbb.upgrade.ServiceInfoType;
import com.huawei.dsoe.versionupgrade.model.UpgradeExecutionContext;
import com.huawei.dsoe.versionupgrade.util.ErrorInfoWriteUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 升级数据待落库线程
 *
 */
public class DatabaseSaveTask implements Runnable {
    
    /**
     * 日志
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseSaveTask.class);
    
    /**
     * Cap on models drained per pass, so one commit call carries at most ten models.
     */
    private static final int DATA_PULL_MAXCOUNT = 10;
    
    // 升级处理上下文Bean信息
    private final UpgradeExecutionContext upgradeExecContext;
    
    // DAO操作类
    private final ServiceUpgradeDao serviceUpgradeDao = SpringContextUtil.getBean(ServiceUpgradeDao.class);
    
    private final String threadName;
    
    public DatabaseSaveTask(String threadName, UpgradeExecutionContext upgradeExecContext) {
        this.upgradeExecContext = upgradeExecContext;
        this.threadName = threadName;
    }
    
    @Override
    public void run() {
        LOGGER.warn("Begin to execute thread {}.", threadName);
        try {
            execute();
        } catch (Throwable t) {
            LOGGER.error("Thread {} database save occurs exception.", threadName, t);
        } finally {
            // 在线程执行异常的情况下一定要执行countDown,否则主线程将一直空等
            upgradeExecContext.getDataSaveCountDownLatch().countDown();
        }
        LOGGER.warn("End to execute thread {}.", threadName);
    }
    
    private void execute() {
        
        LinkedBlockingQueue<UpgradeDataModel> updateDataModelQueue = upgradeExecContext.getDataSaveTaskDataItemQueue();
        List<UpgradeDataModel> updateDataModelList = Lists.newArrayList();
        // drainTo returns at once rather than waiting, so while the upstream latch is open and the
        // queue is empty this loop repeats immediately.
        while (judgeTaskRunning(updateDataModelQueue)) {
            try {
                updateDataModelQueue.drainTo(updateDataModelList, DATA_PULL_MAXCOUNT);
                if (updateDataModelList.isEmpty()) {
                    continue;
                }
                try {
                    // 组装待落库数据对象
                    Map<ServiceInfoType, UpgradeDataDBSaveModel> dbSaveModelMap = UpgradeModelCollectUtil
                            .buildUpgradeDataSaveModel(updateDataModelList);
                    // 对数据库操作对象集合进行数据落库
                    serviceUpgradeDao.commitUpgradeData(dbSaveModelMap);
                } catch (Throwable t) {
                    // 将异常服务记录到error文件
                    // A failed batch is recorded under every model it holds, up to 10.
                    for (UpgradeDataModel dataModel : updateDataModelList) {
                        LOGGER.error("Service {} database save occurs exception.", dataModel.getServiceOrRequestId(), t);
                        ErrorInfoWriteUtil.writeErrorInfo(upgradeExecContext, t, dataModel.getServiceOrRequestId(),
                                dataModel.getServiceName());
                    }
                } finally {
                    // Cleared after success and failure alike, so a model is never carried into a
                    // later batch or committed twice.
                    updateDataModelList.clear();
                }
            } catch (Throwable t) {
                // The outer catch keeps the loop alive when draining or the error recording itself
                // throws.
                LOGGER.error("Service database save occurs exception.", t);
            }
        }
    }
    
    /**
     * Watches the data-upgrade latch rather than the read latch, so saving continues until every
     * upgrade thread has finished and the save queue is empty.
     */
    private boolean judgeTaskRunning(LinkedBlockingQueue<UpgradeDataModel> updateDataModelQueue) {
        return (0L != upgradeExecContext.getDataUpgradeCountDownLatch().getCount())
                || !updateDataModelQueue.isEmpty();
    }
    
}
