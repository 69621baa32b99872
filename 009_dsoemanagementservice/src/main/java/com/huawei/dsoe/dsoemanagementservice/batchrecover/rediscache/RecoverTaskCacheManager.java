/*
 * Keeps batch-recover task records in a shared cache under one domain, holds one running flag as a
 * distributed lock, and forwards per-service root results to TaskResultCache. How long a task
 * record is kept depends on its state: updateTaskProcess first tries setXx, keeping the record 2
 * hours once it is finished or 7 days while it runs, and falls back to adding it with the 7-day
 * retention. setNxRunnigFlag and clearRunnigFlag work as a pair: the lock the first one acquires
 * is kept in this bean's map so that the second can release that same lock object.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.rediscache;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.cache.CommonCacheOperator;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.BatchRecoverTaskInfo;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.netmatrix.unicbb.distributedlock.PessimisticLock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * redis服务批量恢复缓存保存类
 * 
 */
@Component
public class RecoverTaskCacheManager
{
    private static final Logger LOGGER = LoggerFactory.getLogger(RecoverTaskCacheManager.class);
    
    private static final String DOMAIN_NAME = "batchRecoverTaskInfo";
    
    private static final String RUNNING_FLAG = "Batch_Recover_runningFlag";
    
    /**
     * 1000 * 60 * 60 * 2 = 7,200,000 ms, computed in int and widened to long on assignment; the
     * 7-day value below is 604,800,000 ms.
     */
    private static final long FINISH_EXPIRE_TIME_MILLISECONDS = 1000 * 60 * 60 * 2;// 任务结束后的缓存保留时间2小时，单位毫秒
    
    private static final long PROCESS_EXPIRE_TIME_MILLISECONDS = 1000 * 60 * 60 * 24 * 7;// 任务执行中的缓存保留时间7天，单位毫秒
    
    /**
     * Holds a lock only after tryLock succeeded, keyed by RUNNING_FLAG, so that release goes
     * through the object that acquired it.
     */
    private volatile Map<String, PessimisticLock> pessimisticLockMap = new ConcurrentHashMap<>();
    
    private final CommonCacheOperator<BatchRecoverTaskInfo> cacheOperator = new CommonCacheOperator<>(DOMAIN_NAME);
    
    public BatchRecoverTaskInfo get(String taskUuid)
    {
        return cacheOperator.get(taskUuid, BatchRecoverTaskInfo.class);
    }
    
    public void put(BatchRecoverTaskInfo batchRecoverTaskInfo)
    {
        cacheOperator.set(batchRecoverTaskInfo.getTaskId(), batchRecoverTaskInfo);
    }

    public void putRootServiceResult(String batchTaskID, String serviceID, String result) {
       TaskResultCache.getInstance().putRootServiceResult(batchTaskID,serviceID,result);
    }

    public String getRootServiceResult(String batchTaskID, String serviceID) {
        return TaskResultCache.getInstance().getRootServiceResult(batchTaskID,serviceID);
    }

    public void clearRootServiceResult(String batchTaskID) {
        TaskResultCache.getInstance().clearRootServiceResult(batchTaskID);
    }

    public void addWithDefaultExpireTime(BatchRecoverTaskInfo batchRecoverTaskInfo)
    {
        // Serves both first registration and the fallback in updateTaskProcess, and always passes
        // the 7-day retention whatever the finish state.
        cacheOperator.setNx(batchRecoverTaskInfo.getTaskId(), batchRecoverTaskInfo, PROCESS_EXPIRE_TIME_MILLISECONDS);
    }
    
    public void updateTaskProcess(BatchRecoverTaskInfo batchRecoverTaskInfo)
    {
        boolean updateResult = false;
        // Compares by name, so a null taskFinished takes the running branch and gets the 7-day
        // retention.
        if (IsFinish.TRUE.getName().equals(batchRecoverTaskInfo.getTaskFinished()))
        {
            updateResult =
                cacheOperator.setXx(batchRecoverTaskInfo.getTaskId(),
                    batchRecoverTaskInfo,
                    FINISH_EXPIRE_TIME_MILLISECONDS);
        }
        else
        {
            updateResult =
                cacheOperator.setXx(batchRecoverTaskInfo.getTaskId(),
                    batchRecoverTaskInfo,
                    PROCESS_EXPIRE_TIME_MILLISECONDS);
        }
        
        // When setXx reports false, the record is re-added through setNx with the 7-day retention,
        // even for a finished task.
        if (!updateResult)
        {
            addWithDefaultExpireTime(batchRecoverTaskInfo);
        }
    }

    public boolean setNxRunnigFlag()
    {
        PessimisticLock lock = new PessimisticLock();
        boolean result = false;
        try
        {
            // A ServiceException is logged and counts as not acquired, so the caller sees false
            // and nothing is stored.
            result = lock.tryLock(RUNNING_FLAG, 0);
        }
        catch (ServiceException exception)
        {
            LOGGER.error("tryLock exception:", exception);
        }
        if (result)
        {
            pessimisticLockMap.put(RUNNING_FLAG, lock);
        }
        return result;
    }
    
    public void clearRunnigFlag()
    {
        // remove clears the entry first, so a second call finds null and does nothing; a failure
        // to unlock is only logged.
        PessimisticLock lock = pessimisticLockMap.remove(RUNNING_FLAG);
        if(lock!=null)
        {
            try{
                lock.unLock();
            }
            catch (ServiceException exception)
            {
                LOGGER.error("unLock exception:", exception);
            }
        }
    }

    public void delete(String taskId) {
        cacheOperator.clear(taskId);
    }
}
