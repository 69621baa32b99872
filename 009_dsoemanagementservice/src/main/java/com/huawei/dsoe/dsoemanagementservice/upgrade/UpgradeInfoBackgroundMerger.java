/*
 * Merges pending upgrade records for root and history services into the stored service and
 * implementation data, away from the caller's thread. mergeUpgradeInfo checks synchronously that
 * at least one record exists, then submits handleUpgradeInfoTask to the async executor. That task
 * takes a cluster-wide lock so that one node at a time merges. It retries a full pass 60 seconds
 * after each failure, until a pass ends without a Throwable or the thread is interrupted. Each
 * pass gathers record ids page by page and queries them in groups; for each record it takes the
 * service lock (except for history services), merges the command data and commits.
 */
package com.huawei.dsoe.dsoemanagementservice.upgrade;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceUpgradeDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceUpgradeInfoDao;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.DivideListGroup;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceUpgradeInfoMO;
import com.huawei.dsoe.dsoemanagementservice.dao.upgrade.UpgradeInfoMerger;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.LockOperator;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.plugincbb.upgrade.ServiceInfoType;
import com.huawei.netmatrix.unicbb.distributedlock.PessimisticLock;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

/**
 * 合并线程处理类
 */
@Component
public class UpgradeInfoBackgroundMerger {
    private static final Logger LOGGER = LoggerFactory.getLogger(UpgradeInfoBackgroundMerger.class);

    /**
     * Pause between failed passes, in seconds.
     */
    private static final int SLEEP_WAIT_TIMEOUT = 60;

    /**
     * Name of the cluster lock, shared by every node that runs this merger.
     */
    private static final String LOCK_OBJECT_NAME = "mergeUpgradeInfo";

    /**
     * Page size for the id queries, and also the step between page offsets.
     */
    private static final int ID_BATCH_QUERY_SIZE = 2000;

    /**
     * Number of ids in each detail query group.
     */
    private static final int DEFAULT_GROUP_SIZE = 50;

    @Resource(name = "asyncExecutor")
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Resource
    private ServiceUpgradeInfoDao serviceUpgradeInfoDao;

    @Resource
    private ServiceUpgradeDao serviceUpgradeDao;

    @Resource
    private ImplDao implDao;

    @Resource
    private LockOperator lockOperator;

    /**
     * 存在升级消息时，在后台线程中合并升级消息
     *
     * @throws ServiceException 服务异常
     */
    public void mergeUpgradeInfo() throws ServiceException {
        // This check runs on the caller's thread, so a DAO ServiceException reaches the caller and
        // no task is submitted.
        boolean upgradeInfoExist = checkUpgradeInfoExist();
        if (!upgradeInfoExist) {
            LOGGER.warn("No upgrade info need to merge, will ignore merge.");
            return;
        }

        // Returns at once; the background task only logs how the merge ends.
        threadPoolTaskExecutor.execute(this::handleUpgradeInfoTask);
    }

    /**
     * 处理合并升级数据任务，获取分布式锁后进行合并，失败时等待一个周期后重试，直到合并成功或线程被中断
     */
    public void handleUpgradeInfoTask() {
        // The pooled thread keeps this name after the task ends.
        Thread.currentThread().setName(UpgradeInfoBackgroundMerger.class.getSimpleName());

        LOGGER.warn("UpgradeInfoBackgroundMerger start...");

        // 分布式锁
        PessimisticLock pessimisticLock = new PessimisticLock();

        boolean lockResult = false;
        try {
            // A refused lock and a lock attempt that throws both lead to the early return below,
            // leaving the merge to the node that holds the lock.
            lockResult = pessimisticLock.tryLock(LOCK_OBJECT_NAME, 0);
        } catch (ServiceException exception) {
            LOGGER.warn("tryLock exception:", exception);
        }
        if (!lockResult) {
            LOGGER.warn("mergeUpgradeInfo lock is occupied by another Node, will ignore.");
            return;
        }

        LOGGER.warn("mergeUpgradeInfo lock acquire succeed, will process merge.");

        try {
            // The whole pass is retried every SLEEP_WAIT_TIMEOUT seconds until one pass ends
            // without any Throwable or the thread is interrupted. The cluster lock stays held during the sleeps, so other nodes
            // keep skipping.
            while (true) {
                // Any Throwable, not only an exception, marks the pass as failed, so an Error also
                // causes a retry rather than ending the task.
                boolean upgradeSuccess = true;

                try {
                    batchMergeUpgradeInfo();
                } catch (Throwable throwable) {
                    upgradeSuccess = false;

                    LOGGER.warn("UpgradeInfo merge occurs exception.", throwable);
                }

                if (upgradeSuccess) {
                    LOGGER.warn("Upgrade info merge success, will exit.");
                    break;
                }

                // sleepForOnePeriod sets the interrupt flag again when it is interrupted, which is
                // what lets the check below end the loop.
                sleepForOnePeriod();

                if (Thread.currentThread().isInterrupted()) {
                    LOGGER.warn("Upgrade info merge interrupted, will exit.");
                    break;
                }
            }
        } finally {
            try {
                // Released in finally, so the cluster lock is freed even if the loop exits
                // unexpectedly.
                pessimisticLock.unLock();
            } catch (ServiceException exception) {
                LOGGER.warn("unLock exception:", exception);
            }
        }

        LOGGER.warn("UpgradeInfoBackgroundMerger end...");
    }

    private boolean checkUpgradeInfoExist() throws ServiceException {
        // History records are checked only when no root-service record exists.
        return serviceUpgradeInfoDao.checkUpgradeInfoExist(ServiceInfoType.ROOT_SERVICE) || serviceUpgradeInfoDao
                .checkUpgradeInfoExist(ServiceInfoType.HISTORY_SERVICE);
    }

    private void batchMergeUpgradeInfo() throws ServiceException {
        // The counts are read again on every pass, so a retry works on whatever records are still
        // pending at that time.
        long memberOrRootUpgradeInfoCount = serviceUpgradeInfoDao.count(ServiceInfoType.ROOT_SERVICE);
        if (memberOrRootUpgradeInfoCount > 0) {
            mergeServiceUpgradeInfo(ServiceInfoType.ROOT_SERVICE, memberOrRootUpgradeInfoCount);
        }

        long historyUpgradeInfoCount = serviceUpgradeInfoDao.count(ServiceInfoType.HISTORY_SERVICE);
        if (historyUpgradeInfoCount > 0) {
            mergeServiceUpgradeInfo(ServiceInfoType.HISTORY_SERVICE, historyUpgradeInfoCount);
        }
    }

    private void mergeServiceUpgradeInfo(ServiceInfoType serviceInfoType, long upgradeInfoCount)
            throws ServiceException {
        // Always adds one page beyond the full ones. For example, 4500 records give 4500/2000+1 =
        // 3 pages at offsets 0, 2000 and 4000; exactly 4000 records also give 3 pages, the last
        // starting at offset 4000, past the counted rows.
        long totalPages = upgradeInfoCount / ID_BATCH_QUERY_SIZE + 1;
        List<String> serviceOrReqIdList = Lists.newArrayList();

        int limit = ID_BATCH_QUERY_SIZE;

        for (int curPageIdx = 0; curPageIdx < totalPages; curPageIdx++) {
            // offset的开始位置是0，所以此处不+1
            int offset = ID_BATCH_QUERY_SIZE * curPageIdx;
            List<String> idListItem = serviceUpgradeInfoDao.pageQueryUpgradeInfoIds(serviceInfoType, limit, offset);

            // Every id for this type is gathered in memory before any record is merged.
            serviceOrReqIdList.addAll(idListItem);
        }

        // The full id list is cut using DEFAULT_GROUP_SIZE, and each resulting group costs one
        // query call below.
        List<List<String>> idGroupList = new DivideListGroup().divide(serviceOrReqIdList, DEFAULT_GROUP_SIZE);

        // Decided once per type. It controls both which lock is taken and which lock is released
        // for every record below.
        boolean isHistoryService = serviceInfoType.isHistoryServiceInfoType();

        for (List<String> idGroup : idGroupList) {
            List<ServiceUpgradeInfoMO> infoMOList = serviceUpgradeInfoDao.query(idGroup, serviceInfoType);

            for (ServiceUpgradeInfoMO upgradeInfoMO : infoMOList) {
                String serviceOrRequestId = upgradeInfoMO.getId();

                // 历史服务不加锁，其余服务先加服务锁，加锁失败则跳过
                if (!isHistoryService) {
                    // A record whose service lock is held is skipped without an error. The pass
                    // therefore still counts as successful, and the retry loop does not come back
                    // for that record.
                    boolean lockResult = lockOperator.tryLock(serviceOrRequestId, 1);
                    if (!lockResult) {
                        LOGGER.warn("Service {} lock is occupied, will ignore.", serviceOrRequestId);
                        continue;
                    }
                }

                try {
                    ServiceInfo serviceInfo = null;
                    ImplInfo implInfo = null;

                    // Each merge runs only when its command data is present. Otherwise serviceInfo
                    // or implInfo stays null and is passed to the commit as null.
                    if (CollectionUtils.isNotEmpty(upgradeInfoMO.getServiceUpgradeCommand())) {
                        serviceInfo = serviceUpgradeDao.queryServiceInfoWithoutReq(serviceInfoType, serviceOrRequestId);
                        UpgradeInfoMerger.mergeUpgradeInfo(serviceInfo, upgradeInfoMO);
                    }

                    if (MapUtils.isNotEmpty(upgradeInfoMO.getNodeUpgradeCommand())) {
                        implInfo = implDao.getMoById(upgradeInfoMO.getImplId());

                        UpgradeInfoMerger.mergeUpgradeInfo(implInfo, upgradeInfoMO.getNodeUpgradeCommand());
                    }

                    // The commit runs once per record, after both merges, and still under the
                    // service lock for non-history services.
                    serviceUpgradeDao
                            .commitUpgradeMergeInfo(serviceOrRequestId, serviceInfoType, upgradeInfoMO, serviceInfo,
                                    implInfo);
                } finally {
                    // The unlock uses the same condition as the lock. Skipped records jump past
                    // this try, so they never release a lock they did not take.
                    if (!isHistoryService) {
                        lockOperator.unLock(serviceOrRequestId);
                    }
                }
            }
        }
    }

    private void sleepForOnePeriod() {
        try {
            TimeUnit.SECONDS.sleep(SLEEP_WAIT_TIMEOUT);
        } catch (InterruptedException e) {
            LOGGER.error("sleep occurs exception.", e);
            // Restores the flag that catching InterruptedException cleared, so that
            // handleUpgradeInfoTask can see it.
            Thread.currentThread().interrupt();
        }
    }
}
