/*
 * Worker that takes service records from the shared execution context's item queue one at a time,
 * upgrades them, and hands the resulting upgrade data models back to the context for saving. For
 * each item it deep-copies the original service and implementation info, runs the target version's
 * Groovy upgrade script over an ApiDataContext, and writes the changed properties back. It then
 * builds compare models from the old snapshots and the refreshed live objects and compares them
 * into the result. The loop runs while the service-read latch is open or items remain queued, and
 * run counts down the data-upgrade latch that the save threads watch.
 */
package com.huawei.dsoe.versionupgrade.task;

import com.huawei.dsoe.dataapi.model.ApiDataContext;
import com.huawei.dsoe.dsoemanagementservice.common.converter.JsonObjectConverter;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.model.UpgradeDataModel;
import com.huawei.dsoe.dsoemanagementservice.model.ExtendImplInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.plugincbb.upgrade.ServiceInfoType;
import com.huawei.dsoe.plugincbb.upgrade.UpgradeDataInfo;
import com.huawei.dsoe.versionupgrade.helper.DataUpgradeTaskHelper;
import com.huawei.dsoe.versionupgrade.model.UpgradeDataCompareModel;
import com.huawei.dsoe.versionupgrade.model.UpgradeExecutionContext;
import com.huawei.dsoe.versionupgrade.model.UpgradeTaskDataItem;
import com.huawei.dsoe.versionupgrade.process.CompareDataModelComposer;
import com.huawei.dsoe.versionupgrade.process.UpgradeDataModelComparor;
import com.huawei.dsoe.versionupgrade.template.TemplateGroovyOperator;
import com.huawei.dsoe.versionupgrade.util.ErrorInfoWriteUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 数据升级执行线程
 */
public class DataUpgradeTask implements Runnable {
    
    /**
     * 日志
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DataUpgradeTask.class);
    
    // 从队列获取数据的等待时间(毫秒)
    private static final int DATA_PULL_INTERVAL = 1000;
    
    /**
     * Shared with the other stage threads; it supplies the input queue, the
     * service-type-to-target-version map and the latches that sequence the stages.
     */
    private final UpgradeExecutionContext upgradeExecContext;
    
    private final String threadName;
    
    public DataUpgradeTask(String threadName, UpgradeExecutionContext upgradeExecContext) {
        this.threadName = threadName;
        this.upgradeExecContext = upgradeExecContext;
    }
    
    @Override
    public void run() {
        String taskId = upgradeExecContext.getTaskId();
        LOGGER.warn("Task {} thread {} start execution.", taskId, threadName);
        try {
            execute();
        } finally {
            // 在线程执行异常的情况下一定要执行countDown,否则主线程将一直空等
            upgradeExecContext.getDataUpgradeCountDownLatch().countDown();
        }
        // Reached only when execute returns normally; a Throwable escaping execute still counts
        // the latch down in the finally block but skips this log line.
        LOGGER.warn("Task {} thread {} end execution.", taskId, threadName);
    }
    
    private void execute() {
        
        LinkedBlockingQueue<UpgradeTaskDataItem> upgradeTaskDataItemQueue = upgradeExecContext
                .getUpgradeTaskDataItemQueue();
        // The loop exits only once the readers' latch is zero and the queue is empty, so items
        // queued just before the last reader finished are still processed.
        while (judgeTaskRunning(upgradeTaskDataItemQueue)) {
            UpgradeTaskDataItem upgradeTaskDataItem = pollServiceUpgradeModel(upgradeTaskDataItemQueue);
            // A poll timeout or an interrupt both yield null; the loop then re-checks its exit
            // condition rather than blocking indefinitely.
            if (null == upgradeTaskDataItem) {
                LOGGER.warn("upgradeTaskDataItem acquire null, ignore this process.");
                continue;
            }
            try {
                // 获取待处理的服务类型以及版本信息
                String serviceType = upgradeTaskDataItem.getServiceInfo().getServiceType();
                // A service type absent from the map gives a null target version, which is passed
                // on unchanged to buildPackageName, the upgrade data info and refreshPackageName.
                String targetVersion = upgradeExecContext.getServiceTypeAndVersionMap().get(serviceType);
                
                // 保存原始的ServiceInfo以及ImplInfo对象做后续的模型比对
                ExtendImplInfo oldImplInfo = DeepCopyOperator.deepCopy(upgradeTaskDataItem.getImplInfo());
                // Snapshots are taken before the script runs because the script and
                // refreshPackageName change the live objects; the old compare model is built only
                // from these copies.
                ServiceInfo oldServiceInfo = DeepCopyOperator.copy(upgradeTaskDataItem.getServiceInfo());
                
                // The same package name selects the upgrade script and is later written into every
                // node instance of the item.
                String packageName = ServiceTypeParser.buildPackageName(serviceType, targetVersion);
                // 待处理的数据组装，用于模板中数据处理
                ApiDataContext apiDataContext = DataUpgradeTaskHelper.buildApiDataContext(upgradeTaskDataItem);
                // 升级业务数据准备，用于模板中数据处理
                UpgradeDataInfo upgradeDataInfo = DataUpgradeTaskHelper.buildUpgradeDataInfo(upgradeTaskDataItem,
                        targetVersion);
                // 进行数据脚本调用处理
                boolean hasChange = TemplateGroovyOperator.executeUpgradeScript(packageName, apiDataContext,
                        upgradeDataInfo);
                
                // 脚本返回false且数据无变化的情况下，不需要执行后续流程
                if (!hasChange && !DataUpgradeTaskHelper.judgeHasChange(apiDataContext)) {
                    LOGGER.warn("Service {} has no change, no need to process.",
                            upgradeTaskDataItem.getServiceInfo().getId());
                    continue;
                }
                
                // object转化成jsonNode,回写到ServiceInfo的properties
                upgradeTaskDataItem.getServiceInfo()
                        .setProperties(JsonObjectConverter.objToJsonNode(apiDataContext.getServiceInfo().getProperties()));
                
                // 组装比对数据模型
                ServiceInfoType serviceInfoType = upgradeTaskDataItem.getServiceInfoType();
                // Built from the pre-script snapshots with flag false, while the new model below
                // uses the live, refreshed objects with flag true; both receive the same
                // DataUpgradeInfo and upgrade info MO, so differences come from the data itself.
                UpgradeDataCompareModel oldCompareModel = new CompareDataModelComposer(serviceInfoType, oldServiceInfo,
                        oldImplInfo).composeCompareDataModel(false, apiDataContext.getDataUpgradeInfo(),
                        upgradeTaskDataItem.getServiceUpgradeInfoMO());
                
                // 升级过程，需要根据目标版本对ServiceInfo的版本以及NodeInstance中的packageName字段进行重新赋值
                refreshPackageName(upgradeTaskDataItem, targetVersion, packageName);
                
                // 组装比对数据模型
                UpgradeDataCompareModel newCompareModel = new CompareDataModelComposer(serviceInfoType,
                        upgradeTaskDataItem.getServiceInfo(), upgradeTaskDataItem.getImplInfo()).composeCompareDataModel(
                        true, apiDataContext.getDataUpgradeInfo(), upgradeTaskDataItem.getServiceUpgradeInfoMO());
                
                // 比较对象构造升级结果模型
                UpgradeDataModel dataModel = UpgradeDataModelComparor.compareUpgradeDataModel(upgradeTaskDataItem,
                        apiDataContext.getDataUpgradeInfo(), oldCompareModel, newCompareModel);
                
                // Reached only for items whose script reported a change or whose data context
                // changed; unchanged items produce no model for saving.
                upgradeExecContext.putDataSaveUpgradeData(dataModel);
            } catch (Throwable t) {
                // 将异常服务记录到error文件
                ServiceInfo serviceInfo = upgradeTaskDataItem.getServiceInfo();
                // Catching Throwable per item keeps one failing service from ending the thread;
                // its id and name are recorded through ErrorInfoWriteUtil and the loop moves on.
                LOGGER.error("Service {} upgrade failed.", serviceInfo.getId(), t);
                ErrorInfoWriteUtil.writeErrorInfo(upgradeExecContext, t, serviceInfo.getId(), serviceInfo.getName());
            }
        }
    }
    
    /**
     * Waits at most DATA_PULL_INTERVAL, 1000 ms, for an item; returns null on timeout, or after
     * logging when the thread is interrupted.
     */
    private UpgradeTaskDataItem pollServiceUpgradeModel(LinkedBlockingQueue<UpgradeTaskDataItem> serviceModelQueue) {
        try {
            return serviceModelQueue.poll(DATA_PULL_INTERVAL, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            LOGGER.warn("Acquire serviceUpgradeModel failed.", e);
        }
        return null;
    }
    
    /**
     * Moves the live item to the target version by setting the service type version on ServiceInfo
     * and the package name on the nodes of both the drafting and fulfillment implementations,
     * skipping whichever object is null.
     */
    private void refreshPackageName(UpgradeTaskDataItem upgradeTaskDataItem, String targetVersion, String packageName) {
        
        // 需要分别判断serviceInfo和implInfo是否为空
        
        // 刷新扩展ServiceInfo的目标版本
        if (null != upgradeTaskDataItem.getServiceInfo()) {
            upgradeTaskDataItem.getServiceInfo().setServiceTypeVersion(targetVersion);
        }
        if (null != upgradeTaskDataItem.getImplInfo()) {
            // 刷新起草实例的包名
            fillServieImplPackageName(upgradeTaskDataItem.getImplInfo().getDraftingImpl(), packageName);
            // 刷新履行实例的包名
            fillServieImplPackageName(upgradeTaskDataItem.getImplInfo().getFulfillmentImpl(), packageName);
        }
    }
    
    private void fillServieImplPackageName(ServiceImplementation serviceImpl, String packageName) {
        // MapUtils.isNotEmpty is false for both a null and an empty node map, so such
        // implementations are left untouched.
        if (null != serviceImpl && MapUtils.isNotEmpty(serviceImpl.getNodes())) {
            serviceImpl.getNodes().values().stream().forEach(curNodeInstance -> {
                curNodeInstance.setPackageName(packageName);
            });
        }
    }
    
    /**
     * Example: read latch count 2 keeps running even on an empty queue; count 0 with 3 queued
     * items keeps running until they are taken; count 0 with an empty queue ends the loop.
     */
    private boolean judgeTaskRunning(LinkedBlockingQueue<UpgradeTaskDataItem> upgradeTaskDataItemQueue) {
        return (0L != upgradeExecContext.getServiceInfoReadCountDownLatch().getCount())
                || !upgradeTaskDataItemQueue.isEmpty();
    }
    
}
