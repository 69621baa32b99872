/*
 * Shared state for one upgrade run. It holds the parameter maps given at construction and four
 * bounded blocking queues that carry error records, info-read items, upgrade items and data to
 * save between stages. It also holds one CountDownLatch per stage, a task id and a processed-item
 * count. Producers call the put methods, which block while a queue is full, so a slow consumer
 * holds back the stage that feeds it. The latches start null, and their getters return null until
 * the setters run.
 */
package com.huawei.dsoe.versionupgrade.model;

import com.huawei.dsoe.dsoemanagementservice.dao.model.UpgradeDataModel;
import com.huawei.dsoe.plugincbb.upgrade.DataUpgradeParam;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeExecutionContext {
    private static final Logger LOGGER = LoggerFactory.getLogger(UpgradeExecutionContext.class);

    /**
     * 数据升级参数Map esId -> serviceVersion -> dataUpgradeParam
     */
    private final Map<String, Map<String, DataUpgradeParam>> dataUpgradeParamMap;

    /**
     * 触发y版本升级的
     */
    private final Map<String, List<String>> needToYVersionUpgradeMap;

    private final Map<String, String> serviceTypeAndVersionMap;
    /**
     * 错误信息存储队列
     */
    private final LinkedBlockingQueue<ErrorInfoModel> errorInfoModelQueue = new LinkedBlockingQueue<>(100);
    /**
     * 根据Service或者requestId 读取 Service或者Request和实现信息的异步队列
     */
    private final LinkedBlockingQueue<InfoReadTaskDataItem> infoReadTaskDataItemQueue =
        new LinkedBlockingQueue<>(50);

    /**
     * 根据 Service 或者Request和实现信息批量调用各个扩展点
     */
    private final LinkedBlockingQueue<UpgradeTaskDataItem> upgradeTaskDataItemQueue = new LinkedBlockingQueue<>(20);

    /**
     * 结果数据保存异步队列
     */
    private final LinkedBlockingQueue<UpgradeDataModel> dataSaveTaskDataItemQueue = new LinkedBlockingQueue<>(20);

    /**
     * serviceId读取线程计数器
     */
    private volatile CountDownLatch serviceIdReadCountDownLatch;

    /**
     * serviceInfo和ImplInfo和扩展点升级数据结果读取任务的计数器
     */
    private volatile CountDownLatch serviceInfoReadCountDownLatch;

    /**
     * 数据升级调用计数器
     */
    private volatile CountDownLatch dataUpgradeCountDownLatch;

    /**
     * 结果存储线程计数器
     */
    private volatile CountDownLatch dataSaveCountDownLatch;

    /**
     * 错误信息计数器
     */
    private volatile CountDownLatch errorInfoWriteCountDownLatch;

    /**
     * 任务ID
     */
    private String taskId = UUIDUtils.createUuid();

    /**
     * 处理个数
     */
    private long processCount;

    /**
     * The three maps are stored as given, not copied, so later changes by the caller show through
     * the getters.
     */
    public UpgradeExecutionContext(Map<String, Map<String, DataUpgradeParam>> dataUpgradeParamMap,
        Map<String, List<String>> needToYVersionUpgradeMap, Map<String, String> serviceTypeAndVersionMap) {
        this.dataUpgradeParamMap = dataUpgradeParamMap;
        this.needToYVersionUpgradeMap = needToYVersionUpgradeMap;
        this.serviceTypeAndVersionMap = serviceTypeAndVersionMap;
    }

    /**
     * Blocks while the error queue holds 100 records. If the thread is interrupted while waiting,
     * the record is not queued; the exception is only logged and the method returns normally.
     */
    public void putErrorInfoModel(ErrorInfoModel errorInfoModel) {
        try {
            errorInfoModelQueue.put(errorInfoModel);
        } catch (InterruptedException e) {
            LOGGER.error("putErrorInfoModel occurs exception.", e);
        }
    }

    /**
     * Blocks while 20 upgrade items are queued, so producers can run at most 20 items ahead of the
     * upgrade consumers. An interrupt drops the item, as in putErrorInfoModel.
     */
    public void putUpgradeTaskDataItem(UpgradeTaskDataItem dataItem) {
        try {
            upgradeTaskDataItemQueue.put(dataItem);
        } catch (InterruptedException e) {
            LOGGER.error("putDataUpgradeData occurs exception.", e);
        }
    }

    /**
     * Same blocking put, with a limit of 50 info-read items.
     */
    public void putInfoReadTaskDataItem(InfoReadTaskDataItem dataItem) {
        try {
            infoReadTaskDataItemQueue.put(dataItem);
        } catch (InterruptedException e) {
            LOGGER.error("putDataIdUpgradeData occurs exception.", e);
        }
    }

    /**
     * Same blocking put, with a limit of 20 items to save.
     */
    public void putDataSaveUpgradeData(UpgradeDataModel upgradeDataModel) {
        try {
            dataSaveTaskDataItemQueue.put(upgradeDataModel);
        } catch (InterruptedException e) {
            LOGGER.error("putDataSaveUpgradeData occurs exception.", e);
        }
    }

    /**
     * Adds one to processCount, which getProcessCount reads and setProcessCount can overwrite.
     */
    public void increaseProcessCount() {
        processCount++;
    }

    public Map<String, Map<String, DataUpgradeParam>> getDataUpgradeParamMap() {
        return dataUpgradeParamMap;
    }

    public Map<String, List<String>> getNeedToYVersionUpgradeMap() {
        return needToYVersionUpgradeMap;
    }

    public Map<String, String> getServiceTypeAndVersionMap() {
        return serviceTypeAndVersionMap;
    }

    /**
     * The queue getters return the live queues, so consumers take items from them directly.
     */
    public LinkedBlockingQueue<ErrorInfoModel> getErrorInfoModelQueue() {
        return errorInfoModelQueue;
    }

    public LinkedBlockingQueue<InfoReadTaskDataItem> getInfoReadTaskDataItemQueue() {
        return infoReadTaskDataItemQueue;
    }

    public LinkedBlockingQueue<UpgradeTaskDataItem> getUpgradeTaskDataItemQueue() {
        return upgradeTaskDataItemQueue;
    }

    public LinkedBlockingQueue<UpgradeDataModel> getDataSaveTaskDataItemQueue() {
        return dataSaveTaskDataItemQueue;
    }

    /**
     * The latch getters return null until the matching setter runs. The fields are volatile, so a
     * latch set on one thread is seen by the others.
     */
    public CountDownLatch getServiceIdReadCountDownLatch() {
        return serviceIdReadCountDownLatch;
    }

    public CountDownLatch getServiceInfoReadCountDownLatch() {
        return serviceInfoReadCountDownLatch;
    }

    public CountDownLatch getDataUpgradeCountDownLatch() {
        return dataUpgradeCountDownLatch;
    }

    public CountDownLatch getDataSaveCountDownLatch() {
        return dataSaveCountDownLatch;
    }

    public CountDownLatch getErrorInfoWriteCountDownLatch() {
        return errorInfoWriteCountDownLatch;
    }

    /**
     * A fresh UUID is made for each context unless setTaskId replaces it.
     */
    public String getTaskId() {
        return taskId;
    }

    public long getProcessCount() {
        return processCount;
    }

    /**
     * Setting a new latch replaces the reference only, so a thread already waiting on the old
     * latch keeps waiting on that one.
     */
    public void setServiceIdReadCountDownLatch(CountDownLatch serviceIdReadCountDownLatch) {
        this.serviceIdReadCountDownLatch = serviceIdReadCountDownLatch;
    }

    public void setServiceInfoReadCountDownLatch(CountDownLatch serviceInfoReadCountDownLatch) {
        this.serviceInfoReadCountDownLatch = serviceInfoReadCountDownLatch;
    }

    public void setDataUpgradeCountDownLatch(CountDownLatch dataUpgradeCountDownLatch) {
        this.dataUpgradeCountDownLatch = dataUpgradeCountDownLatch;
    }

    public void setDataSaveCountDownLatch(CountDownLatch dataSaveCountDownLatch) {
        this.dataSaveCountDownLatch = dataSaveCountDownLatch;
    }

    public void setErrorInfoWriteCountDownLatch(CountDownLatch errorInfoWriteCountDownLatch) {
        this.errorInfoWriteCountDownLatch = errorInfoWriteCountDownLatch;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setProcessCount(long processCount) {
        this.processCount = processCount;
    }
}
