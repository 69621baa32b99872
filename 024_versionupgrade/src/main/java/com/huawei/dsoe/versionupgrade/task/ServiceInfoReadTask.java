/*
 * Consumes the IDs queued by ServiceIdReadTask. Each pass of the loop drains up to 20 queued
 * items, groups them by service kind, and batch-loads their service info, upgrade info,
 * implementation info and, when needed, root service info through ServiceInfoReadTaskHelper. It
 * then puts one UpgradeTaskDataItem per loaded service onto the context for the next stage. The
 * loop lasts while the ID read latch is above zero or the queue still holds items, so several
 * instances can share one queue and all stop once the producer has finished and the queue is
 * empty. Errors go to the context's error list, and the info read latch is counted down in a
 * finally block.
 */
package com.huawei.dsoe.versionupgrade.task;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceUpgradeInfoMO;
import com.huawei.dsoe.dsoemanagementservice.dao.model.ServiceInfoAndNodeType;
import com.huawei.dsoe.dsoemanagementservice.model.ExtendImplInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.plugincbb.upgrade.DataUpgradeParam;
import com.huawei.dsoe.plugincbb.upgrade.ServiceInfoType;
import com.huawei.dsoe.versionupgrade.helper.ServiceInfoReadTaskHelper;
import com.huawei.dsoe.versionupgrade.model.InfoReadTaskDataItem;
import com.huawei.dsoe.versionupgrade.model.UpgradeExecutionContext;
import com.huawei.dsoe.versionupgrade.model.UpgradeTaskDataItem;
import com.huawei.dsoe.versionupgrade.util.ErrorInfoWriteUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads serviceInfo and then put upgradetaskdataiem to blockingqueue
 * 
 */
public class ServiceInfoReadTask implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceInfoReadTask.class);

    /**
     * Upper bound on items taken per drain, and therefore on the IDs in any one group's batch
     * query.
     */
    private static final int SERVICEINFO_BATCH_QUERY_SIZE = 20;

    private static final String SERVICEINFO_READ_TASK = "ServiceInfo_Read_Task";

    private final UpgradeExecutionContext execContext;

    /**
     * Used only in log lines, to tell parallel readers apart.
     */
    private final String threadName;
    
    /**
     * Each task builds its own helper, so reader threads do not share a helper instance.
     */
    private final ServiceInfoReadTaskHelper taskHelper;

    public ServiceInfoReadTask(UpgradeExecutionContext execContext, String threadName) {
        this.taskHelper = new ServiceInfoReadTaskHelper();
        this.execContext = execContext;
        this.threadName = threadName;
    }

    @Override
    public void run() {
        String taskId = this.execContext.getTaskId();
        LOGGER.warn("Task {} thread {} begin to execute service query.", taskId, this.threadName);
        try {
            this.execute();
        } catch (Throwable t) {
            LOGGER.error("Task {} thread {} query service info occurs exception.", taskId, this.threadName, t);
            ErrorInfoWriteUtil.writeErrorInfo(this.execContext, t, SERVICEINFO_READ_TASK, SERVICEINFO_READ_TASK);
        } finally {
            // Counted down even after a failure, so a failed reader still counts as finished for
            // anything awaiting this latch.
            this.execContext.getServiceInfoReadCountDownLatch().countDown();
        }
        LOGGER.warn("Task {} thread {} end to execute service query.", taskId, this.threadName);
    }

    private void execute() throws ServiceException {
        LinkedBlockingQueue<InfoReadTaskDataItem> taskDataItemQueue = this.execContext.getInfoReadTaskDataItemQueue();

        // The check runs before each drain; when several readers race for the last items, a reader
        // that loses gets an empty list and comes back here.
        while (this.judgeTaskRunning(taskDataItemQueue)) {

            List<InfoReadTaskDataItem> taskDataItemList = Lists.newArrayList();
            // drainTo does not block, so an empty queue while the producer is still running sends
            // the loop straight back to the check.
            taskDataItemQueue.drainTo(taskDataItemList, SERVICEINFO_BATCH_QUERY_SIZE);

            if (CollectionUtils.isEmpty(taskDataItemList)) {
                continue;
            }

            // Grouping lets each batch query target one ServiceInfoAndNodeType; for example, 20
            // drained items split into 15 root and 5 recycle-bin root items become two query
            // groups.
            ArrayListMultimap<ServiceInfoAndNodeType, InfoReadTaskDataItem> taskDataItemMap = this
                    .buildTaskDataItemMap(taskDataItemList);

            try {
                for (ServiceInfoAndNodeType serviceInfoAndNodeType : taskDataItemMap.keySet()) {
                    List<InfoReadTaskDataItem> curTaskDataItemList = taskDataItemMap.get(serviceInfoAndNodeType);

                    ServiceInfoType serviceInfoType = serviceInfoAndNodeType.getServiceInfoType();
                    boolean isRecycleBinService = serviceInfoAndNodeType.isRecycleBinService();
                    // The first item's DataUpgradeParam is used for the whole group.
                    DataUpgradeParam dataUpgradeParam = curTaskDataItemList.get(0).getDataUpgradeParam();

                    List<ServiceInfo> serviceInfoList = this.taskHelper.batchQueryServiceInfo(serviceInfoType,
                            curTaskDataItemList);

                    Map<String, ServiceUpgradeInfoMO> serviceUpgradeInfoMap = this.taskHelper
                            .batchQueryServiceUpgradeInfo(serviceInfoType, serviceInfoList);

                    Map<String, ImplInfo> implInfoMap = this.taskHelper.batchQueryImplInfo(serviceInfoList,
                            dataUpgradeParam, isRecycleBinService);

                    // Stays empty unless this group is a member kind whose param asks for root
                    // data.
                    Map<String, ServiceInfo> rootServiceInfoMap = this.batchQueryRootService(dataUpgradeParam,
                            serviceInfoType, serviceInfoList);

                    serviceInfoList.stream().forEach(curServiceInfo -> {
                        UpgradeTaskDataItem upgradeTaskDataItem = this.buildUpgradeTaskDataItem(
                                serviceInfoAndNodeType, curServiceInfo, rootServiceInfoMap, implInfoMap);
                        // Upgrade info is matched by service ID, and a service without an entry
                        // gets null.
                        upgradeTaskDataItem.setServiceUpgradeInfoMO(serviceUpgradeInfoMap.get(curServiceInfo.getId()));
                        this.execContext.putUpgradeTaskDataItem(upgradeTaskDataItem);
                    });
                }
            } finally {
                // Clearing in finally empties the batch even when a query throws; the exception
                // still leaves execute and ends this reader.
                taskDataItemList.clear();
            }

        }

    }

    private boolean judgeTaskRunning(LinkedBlockingQueue<InfoReadTaskDataItem> taskDataItemQueue) {
        // Returns false only when the producer's latch has reached zero and the queue is empty, so
        // items enqueued before the countdown are still processed.
        return 0L != this.execContext.getServiceIdReadCountDownLatch().getCount() || !taskDataItemQueue.isEmpty();
    }

    private Map<String, ServiceInfo> batchQueryRootService(DataUpgradeParam dataUpgradeParam,
            ServiceInfoType serviceInfoType, List<ServiceInfo> serviceInfoList) throws ServiceException {
        boolean needToQueryRootServiceInfo = dataUpgradeParam.isNeedToQueryRootServiceInfo();

        Map<String, ServiceInfo> rootServiceInfoMap = Maps.newHashMap();

        // For non-member kinds, or when the flag is off, the map stays empty and every root lookup
        // in buildUpgradeTaskDataItem yields null.
        if (serviceInfoType.isMemberServiceInfoType() && needToQueryRootServiceInfo) {
            List<String> rootServiceIdList = Lists
                    .newArrayList(CollectionUtils.collect(serviceInfoList, ServiceInfo::getRootServiceId));
            this.taskHelper.batchQueryRootServiceInfo(rootServiceInfoMap, rootServiceIdList);
        }

        return rootServiceInfoMap;
    }

    /**
     * A missing implementation and one that is not an ExtendImplInfo both become null, and the
     * root service is null when rootServiceInfoMap has no entry for the root ID.
     */
    private UpgradeTaskDataItem buildUpgradeTaskDataItem(ServiceInfoAndNodeType serviceInfoAndNodeType,
            ServiceInfo serviceInfo, Map<String, ServiceInfo> rootServiceInfoMap, Map<String, ImplInfo> implInfoMap) {
        ServiceInfoType serviceInfoType = serviceInfoAndNodeType.getServiceInfoType();
        boolean recycleBinService = serviceInfoAndNodeType.isRecycleBinService();

        ImplInfo implInfo = implInfoMap.get(serviceInfo.getImplID());

        ExtendImplInfo extendImplInfo = null;
        if (implInfo instanceof ExtendImplInfo) {
            extendImplInfo = (ExtendImplInfo) implInfo;
        }

        UpgradeTaskDataItem taskDataItem = new UpgradeTaskDataItem(serviceInfoType, recycleBinService,
                rootServiceInfoMap.get(serviceInfo.getRootServiceId()), serviceInfo, extendImplInfo);

        return taskDataItem;
    }

    private ArrayListMultimap<ServiceInfoAndNodeType, InfoReadTaskDataItem> buildTaskDataItemMap(
            List<InfoReadTaskDataItem> taskDataItemList) {
        // ArrayListMultimap keeps each key's items in drain order and keeps duplicates, matching
        // keys by the key type's equals and hashCode.
        ArrayListMultimap<ServiceInfoAndNodeType, InfoReadTaskDataItem> taskDataItemMap = ArrayListMultimap.create();
        taskDataItemList.stream().forEach(curTaskDataItem -> {
            taskDataItemMap.put(curTaskDataItem.getServiceInfoAndNodeType(), curTaskDataItem);
        });
        return taskDataItemMap;
    }

}
