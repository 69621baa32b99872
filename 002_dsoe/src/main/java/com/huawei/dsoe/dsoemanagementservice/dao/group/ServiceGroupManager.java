/*
 * Keeps service-group rows in step with inventory changes. refresh() is a quick, synchronized
 * check. It asks the DAO whether any serviceId is waiting or a full refresh is due, and skips if
 * the "refreshServiceGroup" lock is already held. Otherwise it hands the work to a single-thread
 * executor and returns. That worker takes the lock without waiting, runs process() and releases
 * the lock in finally. process() keeps looping while either condition holds. It drains the waiting
 * list before each full-refresh batch and drops a full pass once the inventory version moves past
 * the version the pass began with.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.group;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceGroupDao;
import com.huawei.netmatrix.unicbb.distributedlock.PessimisticLock;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class ServiceGroupManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceGroupManager.class);
    private static final int BATCH_REFRESH_RESOURCE_MAPPING_NUM = 20000;
    private static final int BATCH_DELETE_SERVICE_GROUP_NUM = 2000;
    private static final int BATCH_REFRESH_WAITING_QUEUE_NUM = 1000;
    /**
     * There is one worker thread, so queued refresh tasks in this process run one after another,
     * never side by side.
     */
    private static final ExecutorService REFRESH_EXECUTOR = Executors.newFixedThreadPool(1);

    @Resource
    @Lazy
    private ServiceGroupDao serviceGroupDao;

    /**
     * A failed bump is only logged, so the refresh that callers run next still happens.
     */
    public void increaseInvGroupVersion() {
        try {
            serviceGroupDao.increaseInvGroupVersion();
        } catch (ServiceException e) {
            LOGGER.error("ServiceGroup updateInvGroupVersion failed", e);
        }
    }

    /**
     * Callers return as soon as the task is queued. The lock test here only avoids queuing
     * needless tasks; the worker checks the lock again.
     */
    public synchronized void refresh() {
        // 判断是否需要刷资源组
        // 1. 是否已被加锁刷新
        // 2. 是否有需要刷新到serviceid
        // 3. 是否有需要全量刷新的情况
        try {
            final boolean haveWaiting = serviceGroupDao.haveServiceIdWaitingForRefresh();
            final boolean needAllRefresh = serviceGroupDao.needAllRefresh(false);
            LOGGER.info("ServiceGroup refresh judge, haveWaiting {}, needAllRefresh {}", haveWaiting, needAllRefresh);
            if (!haveWaiting && !needAllRefresh) {
                return;
            }
        } catch (ServiceException e) {
            LOGGER.error("ServiceGroup judge needRefresh failed", e);
            return;
        }
        try {
            PessimisticLock lock = new PessimisticLock();
            String lockedObject = "refreshServiceGroup";
            // isLocked only looks at the lock. If the lock is taken between this test and the
            // worker's tryLock, the worker's tryLock fails and the task returns.
            if (lock.isLocked(lockedObject)) {
                LOGGER.info("ServiceGroup isLocked locked by another");
                return;
            }
        } catch (Exception e) {
            LOGGER.error("ServiceGroup refresh isLocked failed", e);
            return;
        }

        // 异步触发, 开启新线程进行刷新
        execute(this::refreshInOtherThread);
    }

    private void execute(Runnable command) {
        REFRESH_EXECUTOR.execute(command);
    }

    private void refreshInOtherThread() {
        PessimisticLock lock;
        try {
            lock = new PessimisticLock();
            String lockedObject = "refreshServiceGroup";
            // If another holder has the lock, this task returns. The holder's process() loop runs
            // until nothing is waiting and no full refresh is due, so the pending work is still
            // done.
            boolean success = lock.tryLock(lockedObject, 0);
            if (!success) {
                LOGGER.info("ServiceGroup tryLock locked by another");
                return;
            }
        } catch (Exception e) {
            LOGGER.error("ServiceGroup refresh tryLock failed", e);
            return;
        }
        LOGGER.info("ServiceGroup refresh begin");
        try {
            process();
        } catch (ServiceException e) {
            LOGGER.error("ServiceGroup refresh error", e);
        } finally {
            try {
                // Unlocking in finally frees the lock even when process() throws. By this point
                // lock is always assigned, because each failure path above returns early.
                lock.unLock();
            } catch (Exception e) {
                LOGGER.error("ServiceGroup refresh unLock failed", e);
            }
        }
        LOGGER.info("ServiceGroup refresh end");
    }

    private void process() throws ServiceException {
        // 在执行全量刷新时，可能会有资源组的变更
        // 当存在waiting的modelID时，会再次执行一轮刷新
        // 具体逻辑流程为:
        // 1. 判断若为need_all_Refresh或have_serviceIdWaitingForRefresh 进入搜索
        // 2. 若为need_all_Refresh进入全量刷新，否则进入waiting刷新
        // 3. 仅当need_all_Refresh时，会触发删除历史的已处理完成的service_group，
        // 4. 仅当无需全量刷新且无serviceId为waiting时，才可退出循环，否则会刷新多次
        boolean needAllRefresh = serviceGroupDao.needAllRefresh(true);
        while (needAllRefresh || serviceGroupDao.haveServiceIdWaitingForRefresh()) {
            // newVersion is the version this pass passes to each refresh batch. After a complete
            // pass, rows of any other version are deleted.
            final long newVersion = serviceGroupDao.queryInvGroupVersion();
            // 优先处理waitingList
            serviceGroupDao.processWaitingForRefreshList(newVersion, BATCH_REFRESH_WAITING_QUEUE_NUM);
            if (needAllRefresh) {
                boolean bInterrupt = false;
                long minResourceMappingId = 0L;
                // Paging is keyed on resource mapping IDs. Each returned ID becomes the next
                // call's start, and a null return ends the pass.
                Long nextStartResourceMappingId = serviceGroupDao.refreshByResourceMappingForOneBatch(minResourceMappingId, newVersion, BATCH_REFRESH_RESOURCE_MAPPING_NUM);
                while (Objects.nonNull(nextStartResourceMappingId)) {
                    // If the inventory version rose after this pass read newVersion, the pass
                    // stops. It skips the delete and version update, and the outer loop reads
                    // needAllRefresh again.
                    if (serviceGroupDao.queryInvGroupVersion() > newVersion) {
                        bInterrupt = true;
                        break;
                    }
                    // 优先处理waitingList
                    serviceGroupDao.processWaitingForRefreshList(newVersion, BATCH_REFRESH_WAITING_QUEUE_NUM);
                    minResourceMappingId = nextStartResourceMappingId;
                    nextStartResourceMappingId = serviceGroupDao.refreshByResourceMappingForOneBatch(minResourceMappingId, newVersion, BATCH_REFRESH_RESOURCE_MAPPING_NUM);
                }

                // Deletion runs only after a full pass. Rows an interrupted pass never reached
                // still carry an older version and would be removed as stale.
                if (!bInterrupt) {
                    final long countNeedDelete = serviceGroupDao.countNotCurVersion(newVersion);
                    // Integer division sets the number of batch calls. For example, with 4500
                    // stale rows the loop calls the batch delete 4500 / 2000 = 2 times, and the
                    // unbatched delete below handles the rest.
                    for (int i = 0; i < countNeedDelete / BATCH_DELETE_SERVICE_GROUP_NUM; i++) {
                        serviceGroupDao.deleteNotCurVersionForOneBatch(newVersion, BATCH_DELETE_SERVICE_GROUP_NUM);
                    }
                    // 删除不是当前版本的ServiceGroup记录
                    serviceGroupDao.deleteNotCurVersion(newVersion);
                    // 更新刷新版本号
                    serviceGroupDao.updateLastAllRefreshVersion(newVersion);
                }
            }
            // This is re-read after every round, so changes that arrive during a pass cause
            // another round.
            needAllRefresh = serviceGroupDao.needAllRefresh(true);
        }
    }
}
