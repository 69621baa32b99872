package com.huawei.dsoe.dsoemanagementservice.batchsync;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.BatchRecoverTaskInfo;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.rediscache.RecoverTaskCacheManager;
import com.huawei.dsoe.dsoemanagementservice.business.handler.sync.BatchSyncHandler;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.constant.SyncType;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.model.BatchOperationReqPara;

import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 同步非终态服务任务
 *
 */
@Component("UpgradeBatchSyncTask")
public class BatchSyncTask
{
    /**
     * logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(BatchSyncTask.class);

    /**
     * 批量每次获取量
     */
    private static final int BATCH_FETCH_SIZE = 500;

    /**
     * 完成百分比
     */
    private static final int COMPLETE_PERCENT = 100;

    /**
     * dao
     */
    @Resource(name = "serviceDao")
    private ServiceDao serviceDao;

    /**
     * 批量同步处理
     */
    @Autowired
    private BatchSyncHandler syncHandler;

    /**
     * 任务缓存管理
     */
    @Resource
    private RecoverTaskCacheManager taskCacheMgr;

    /**
     * 执行同步任务
     *
     * @param taskInfo    请求信息
     * @param context     线程参数
     * @param httpContext http上下文信息
     * @param syncType    同步类型
     * @see com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao#countNeedToSyncServices
     * @see com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao#queryNeedToSyncServiceIds
     * @see com.huawei.dsoe.dsoemanagementservice.constant.SyncType#SYNC_ALL
     * @see com.huawei.dsoe.dsoemanagementservice.business.handler.sync.BatchSyncHandler#syncBatchSync
     */
    public void doTask(BatchRecoverTaskInfo taskInfo, ThreadContextTransfer context, HttpContext httpContext,
            String syncType)
    {
        // 恢复线程变量
        context.recoverContext();
        // The finally block also runs on the early returns (no services, stop flag, empty page),
        // so the task is always marked finished, at END_PROGRESS, in the cache.
        int resultHttpCode = 200;
        try
        {
            // 获取待同步服务总数
            long totalSize = serviceDao.countNeedToSyncServices(syncType);
            // The total is counted once, so services that become due during the run are not picked
            // up until the next run.
            if (totalSize <= 0)
            {
                LOGGER.warn("batch sync returned, no valid service");
                return;
            }
            long offset = 0;

            // 分批同步
            while (offset < totalSize)
            {
                // The stop flag is read from the cache before each batch, so a stop request takes
                // effect only between batches.
                if (isStop(taskInfo))
                {
                    return;
                }
                // 获取待同步服务列表
                List<String> serviceIds = serviceDao.queryNeedToSyncServiceIds(BATCH_FETCH_SIZE, offset, syncType);
                // An empty page ends the run even when offset is still below totalSize.
                if (CollectionUtils.isEmpty(serviceIds))
                {
                    return;
                }

                BatchOperationReqPara reqPara = new BatchOperationReqPara();
                reqPara.setTargetServiceList(serviceIds);
                // 批量同步
                syncHandler.syncBatchSync(reqPara, SyncType.SYNC_ALL, httpContext);
                // 更新同步进度
                offset += BATCH_FETCH_SIZE;
                // Offset advances by the full batch size even when fewer ids came back, so the
                // last call can pass an offset above totalSize.
                updateProgress(offset, totalSize, taskInfo);
            }
        }
        catch (ServiceException ex)
        {
            // Only ServiceException is caught here, and the task is reported finished with the
            // exception's http code. Other exceptions propagate after the finally block.
            LOGGER.warn("batch sync failed", ex);
            resultHttpCode = ex.getHttpCode();
        }
        finally
        {
            // Clears the thread-local parameters restored at the start of doTask.
            ThreadContextTransfer.clearLocalParam();
            BatchRecoverTaskInfo dbTask = getTaskInfo(taskInfo);
            dbTask.setTaskFinished(Boolean.TRUE.toString());
            dbTask.setProgress(RequestProgressEnum.END_PROGRESS.getValue());
            dbTask.setResultHttpCode(resultHttpCode);
            taskCacheMgr.put(dbTask);
        }
    }

    /**
     * 更新任务进度
     *
     * @param offset 偏移量
     * @param totalSize 总数
     * @param taskInfo 任务
     */
    private void updateProgress(long offset, long totalSize, BatchRecoverTaskInfo taskInfo)
    {
        BatchRecoverTaskInfo dbTask = getTaskInfo(taskInfo);
        // Worked example: offset 1000 of 1200 gives 83. Offset 1500 of 1200 gives 125, which is
        // capped to 99, so only the finally block sets the end progress.
        int percent = (int)((double)offset / (double)totalSize * COMPLETE_PERCENT);
        dbTask.setProgress(percent < COMPLETE_PERCENT ? percent : COMPLETE_PERCENT - 1);
        taskCacheMgr.put(dbTask);
    }

    /**
     * 获取任务信息
     *
     * @param taskInfo 任务信息
     * @return 任务信息
     */
    private BatchRecoverTaskInfo getTaskInfo(BatchRecoverTaskInfo taskInfo)
    {
        // 尝试从缓存获取
        BatchRecoverTaskInfo dbTask = taskCacheMgr.get(taskInfo.getTaskId());
        // With no cache entry, the passed-in object is updated and put into the cache instead.
        return Objects.nonNull(dbTask) ? dbTask : taskInfo;
    }

    /**
     * Gets stop flag.
     *
     * @return the stop flag
     */
    private boolean isStop(BatchRecoverTaskInfo taskInfo)
    {
        // A null stop flag counts as not stopped.
        return Boolean.TRUE.equals(getTaskInfo(taskInfo).getStopFlag());
    }
}
