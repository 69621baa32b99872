/*
 * Produces the work for the service info readers. For every service type and version in the
 * context's upgrade parameter map, it counts the services of each kind that need upgrading, pages
 * their IDs out of the DAO in batches of 2000, and puts one InfoReadTaskDataItem per ID onto the
 * context's queue. run drives execute, which walks the type and version pairs and calls
 * processServiceIdQuery for each kind of service; that method skips kinds with nothing to upgrade
 * and hands the rest to processServiceQuery. Failures are recorded on the shared context instead
 * of being rethrown, and the ID read latch is counted down in a finally block so that consumers
 * polling it can stop.
 */
package com.huawei.dsoe.versionupgrade.task;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceUpgradeDao;
import com.huawei.dsoe.dsoemanagementservice.dao.model.ServiceInfoAndNodeType;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.plugincbb.upgrade.DataUpgradeParam;
import com.huawei.dsoe.plugincbb.upgrade.ServiceInfoType;
import com.huawei.dsoe.versionupgrade.model.ErrorInfoModel;
import com.huawei.dsoe.versionupgrade.model.InfoReadTaskDataItem;
import com.huawei.dsoe.versionupgrade.model.UpgradeExecutionContext;
import com.huawei.dsoe.versionupgrade.spring.SpringUtilManager;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the serviceIds and send to ServiceInfoReadTask for upgrading
 * 
 */
public class ServiceIdReadTask implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceIdReadTask.class);

    /**
     * Used as the component name in formatted error text and as both identifying fields of the
     * ErrorInfoModel.
     */
    private static final String SERVICE_ID_READ_TASK = "ServiceIdReadTask";

    /**
     * Page size for ID queries and also the step between page offsets, so page n starts at row
     * 2000 * n.
     */
    private static final int SERVICEID_BATCH_QUERY_SIZE = 2000;

    /**
     * Fetched from SpringUtilManager when the task is built rather than passed in.
     */
    private final ServiceUpgradeDao serviceUpgradeDao;

    /**
     * Shared with the ServiceInfoReadTask consumers: it holds the input parameter map, the ID
     * queue they drain, the process counter, the error list and the latch they poll.
     */
    private final UpgradeExecutionContext execContext;

    public ServiceIdReadTask(UpgradeExecutionContext execContext) {
        this.serviceUpgradeDao = SpringUtilManager.getServiceUpgradeDao();
        this.execContext = execContext;
    }

    @Override
    public void run() {
        String taskId = this.execContext.getTaskId();
        LOGGER.warn("Task {} begin to execute service read.", taskId);
        // Throwable is caught so that any failure, including an Error, becomes an ErrorInfoModel
        // on the context instead of ending the thread with only a stack trace.
        try {
            this.execute();
        } catch (Throwable t) {
            LOGGER.error("Task {} read serviceinfo occurs exception.", taskId, t);
            this.dealException(this.execContext, t);
        } finally {
            // Counting down in finally matters: ServiceInfoReadTask keeps looping while this latch
            // is above zero, so skipping it after a failure would leave the readers spinning on an
            // empty queue.
            this.execContext.getServiceIdReadCountDownLatch().countDown();
        }
        LOGGER.warn("Task {} end to execute service read.", taskId);
    }

    /**
     * Walks serviceType -> (version -> DataUpgradeParam) and, for each pair, enqueues IDs in a
     * fixed order: root, recycle-bin root and history, then member, recycle-bin member and member
     * history for each member param. An exception from any query ends the walk, and items already
     * enqueued stay in the queue.
     */
    private void execute() throws ServiceException {
        for (Map.Entry<String, Map<String, DataUpgradeParam>> entryItem : this.execContext.getDataUpgradeParamMap()
                .entrySet()) {
            String serviceType = entryItem.getKey();
            Map<String, DataUpgradeParam> dataUpgradeParamMap = entryItem.getValue();

            for (Map.Entry<String, DataUpgradeParam> upgradeParamEntry : dataUpgradeParamMap.entrySet()) {
                String serviceTypeVersion = upgradeParamEntry.getKey();
                DataUpgradeParam upgradeParam = upgradeParamEntry.getValue();

                // Root kinds use the service type itself as the node type, and the boolean selects
                // recycle-bin services.
                ServiceInfoAndNodeType rootServiceInfoAndNodeType = new ServiceInfoAndNodeType(
                        ServiceInfoType.ROOT_SERVICE, serviceType, false);
                this.processServiceIdQuery(rootServiceInfoAndNodeType, serviceType, serviceTypeVersion, upgradeParam);

                ServiceInfoAndNodeType recycleRootServiceInfoAndNodeType = new ServiceInfoAndNodeType(
                        ServiceInfoType.ROOT_SERVICE, serviceType, true);
                this.processServiceIdQuery(recycleRootServiceInfoAndNodeType, serviceType, serviceTypeVersion,
                        upgradeParam);

                ServiceInfoAndNodeType historyServiceInfoAndNodeType = new ServiceInfoAndNodeType(
                        ServiceInfoType.HISTORY_SERVICE, serviceType, false);
                this.processServiceIdQuery(historyServiceInfoAndNodeType, serviceType, serviceTypeVersion,
                        upgradeParam);

                List<DataUpgradeParam> memberDataUpgradeParamList = upgradeParam
                        .getMemberServiceDataUpgradeParamList();
                // Member kinds take their node type from the member param and carry that member
                // param into the queued items, while the outer serviceType and version stay as the
                // query filter.
                for (DataUpgradeParam memberDataUpgradeParam : memberDataUpgradeParamList) {
                    ServiceInfoAndNodeType memberServiceInfoAndNodeType = new ServiceInfoAndNodeType(
                            ServiceInfoType.MEMBER_SERVICE, memberDataUpgradeParam.getServiceOrNodeType(), false);
                    this.processServiceIdQuery(memberServiceInfoAndNodeType, serviceType, serviceTypeVersion,
                            memberDataUpgradeParam);

                    ServiceInfoAndNodeType recycleMemberServiceInfoAndNodeType = new ServiceInfoAndNodeType(
                            ServiceInfoType.MEMBER_SERVICE, memberDataUpgradeParam.getServiceOrNodeType(), true);
                    this.processServiceIdQuery(recycleMemberServiceInfoAndNodeType, serviceType, serviceTypeVersion,
                            memberDataUpgradeParam);

                    ServiceInfoAndNodeType memberHistoryServiceInfoAndNodeType = new ServiceInfoAndNodeType(
                            ServiceInfoType.HISTORY_SERVICE, memberDataUpgradeParam.getServiceOrNodeType(), false);
                    this.processServiceIdQuery(memberHistoryServiceInfoAndNodeType, serviceType, serviceTypeVersion,
                            memberDataUpgradeParam);
                }
            }
        }
    }

    /**
     * Counts first, so a kind with nothing to upgrade costs one count query and no paging; a count
     * of 0 returns without touching the queue.
     */
    private void processServiceIdQuery(ServiceInfoAndNodeType serviceInfoAndNodeType, String serviceType,
            String serviceTypeVersion, DataUpgradeParam dataUpgradeParam) throws ServiceException {
        ServiceInfoType serviceInfoType = serviceInfoAndNodeType.getServiceInfoType();
        String nodeType = serviceInfoAndNodeType.getNodeType();
        boolean isRecycleBinService = serviceInfoAndNodeType.isRecycleBinService();

        long serviceCount = this.serviceUpgradeDao.countNeedToUpgradeServices(serviceInfoType, serviceType,
                serviceTypeVersion, nodeType, isRecycleBinService);
        LOGGER.warn("{} ServiceType {} version {} need to upgrade count {}.", serviceInfoType.getName(), serviceType,
                serviceTypeVersion, serviceCount);
        if (0L == serviceCount) {
            return;
        }

        this.processServiceQuery(serviceInfoAndNodeType, serviceType, serviceTypeVersion, dataUpgradeParam,
                serviceCount);
    }

    /**
     * Loads every page into one list before enqueueing any ID, so consumers see this kind's IDs
     * only after all of its pages have been read.
     */
    private void processServiceQuery(ServiceInfoAndNodeType serviceInfoAndNodeType, String serviceType,
            String serviceTypeVersion, DataUpgradeParam dataUpgradeParam, long serviceCount) throws ServiceException {
        ServiceInfoType serviceInfoType = serviceInfoAndNodeType.getServiceInfoType();
        String nodeType = serviceInfoAndNodeType.getNodeType();
        boolean isHistoryService = ServiceInfoType.HISTORY_SERVICE.equals(serviceInfoType);

        // Example: 4500 gives 2 + 1 = 3 pages at offsets 0, 2000 and 4000; an exact multiple such
        // as 4000 also gives 3 pages, with the last one starting at offset 4000.
        long totalPages = serviceCount / SERVICEID_BATCH_QUERY_SIZE + 1;

        LOGGER.warn("Begin {} ServiceType {} version {} query serviceIds.", serviceInfoType.getName(), serviceType,
                serviceTypeVersion);
        List<String> serviceOrRequestIdList = Lists.newArrayList();
        for (int curPageIdx = 0; curPageIdx < totalPages; curPageIdx++) {
            List<String> curServiceOrRequestIdList = null;

            // History entries are read as request IDs filtered by node type, while other kinds are
            // queried with the full ServiceInfoAndNodeType object.
            if (isHistoryService) {
                curServiceOrRequestIdList = this.serviceUpgradeDao.pageQueryNeedToUpgradeHistoryRequestIds(serviceType,
                        serviceTypeVersion, nodeType, SERVICEID_BATCH_QUERY_SIZE,
                        SERVICEID_BATCH_QUERY_SIZE * curPageIdx);
            } else {
                curServiceOrRequestIdList = this.serviceUpgradeDao.pageQueryNeedToUpgradeServiceIds(serviceInfoAndNodeType, serviceType,
                        serviceTypeVersion, SERVICEID_BATCH_QUERY_SIZE, SERVICEID_BATCH_QUERY_SIZE * curPageIdx);
            }
            serviceOrRequestIdList.addAll(curServiceOrRequestIdList);
        }
        LOGGER.warn("End {} ServiceType {} version {} query serviceIds.", serviceInfoType.getName(), serviceType,
                serviceTypeVersion);

        // Each item carries the kind and the param that produced it, which the consumers use to
        // group and query; the process count is raised once per enqueued ID.
        for (String serviceOrRequestId : serviceOrRequestIdList) {
            InfoReadTaskDataItem taskDataItem = new InfoReadTaskDataItem(serviceOrRequestId, serviceInfoAndNodeType,
                    dataUpgradeParam);
            this.execContext.putInfoReadTaskDataItem(taskDataItem);

            this.execContext.increaseProcessCount();
        }
    }

    /**
     * Only ServiceException details are kept; any other Throwable is replaced by a generic
     * unknown-error InnerServiceException before formatting, so its own message does not reach the
     * error record.
     */
    private void dealException(UpgradeExecutionContext upgradeExecContext, Throwable throwable) {
        String errorInfo;
        if (throwable instanceof ServiceException) {
            errorInfo = ExceptionTranslateHelper.formatException((ServiceException) throwable, SERVICE_ID_READ_TASK);
        } else {
            errorInfo = ExceptionTranslateHelper.formatException(
                    new InnerServiceException(ExceptionErrorCode.FULFILLMENT_UNKNOWN_ERROR),
                    SERVICE_ID_READ_TASK);
        }
        ErrorInfoModel errorInfoModel = new ErrorInfoModel(SERVICE_ID_READ_TASK, SERVICE_ID_READ_TASK, errorInfo);
        upgradeExecContext.putErrorInfoModel(errorInfoModel);
    }

}
