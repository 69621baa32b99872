/*
 * Runs queued batch-recover root tasks one at a time. A scheduled run checks the shared queue,
 * claims the running flag from the cache manager, takes a root task and drives it. For each task
 * it restores the submitting caller's thread context and loads the root task record from the
 * cache. It then builds subtasks from the request, caches them, dispatches them with the original
 * request headers, and polls and merges their results. Failures are written to the root task
 * record as a finished task with HTTP code 500, and a claimed run always releases the running flag
 * and the thread-local context.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.taskqueue;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.enums.BatchTaskProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.BatchRecoverTaskInfo;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.TaskQueueInfo;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.rediscache.RecoverTaskCacheManager;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.redisqueue.producer.SubTaskProducer;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceGroupDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskQueueConsumer implements Runnable
{
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskQueueConsumer.class);
    
    /**
     * Holds the root and sub task records and the running flag; it is fetched from the Spring
     * context when the consumer is constructed.
     */
    private final RecoverTaskCacheManager taskCacheMgr =
        SpringContextUtil.getBean(RecoverTaskCacheManager.class);
    
    /**
     * 服务组对象持久层接口
     */
    private final ServiceGroupDao serviceGroupDao = SpringContextUtil.getBean(ServiceGroupDao.class);
    
    @Override
    public void run()
    {
        // take() blocks on an empty queue, so returning early keeps a scheduled tick from holding
        // the executor thread when there is nothing to do.
        if (TaskQueueManager.getInstance().isEmpty())
        {
            return;
        }
        
        // Work proceeds only when setNxRunnigFlag returns true. A false result leaves this tick
        // idle and the flag untouched, so the task waits for a later scheduled run.
        boolean runningFlag = taskCacheMgr.setNxRunnigFlag();
        if (runningFlag)
        {
            TaskQueueInfo task = null;
            try
            {
                task = TaskQueueManager.getInstance().take();
                // take() returns null only when interrupted; the flag is released so a later run
                // can claim it.
                if (task == null)
                {
                    taskCacheMgr.clearRunnigFlag();
                }
                else
                {
                    startTask(task);
                }
                
            }
            catch (Throwable t)
            {
                LOGGER.warn("unknown exception {}.", t.getMessage());
                // Anything that escapes is caught here, including runtime errors from startTask or
                // the group version increase. It marks the root task finished with the
                // task-stopped error and code 500, but only if a task was taken and its record is
                // still cached.
                if (null != task && null != taskCacheMgr.get(task.getTaskId()))
                {
                    LOGGER.warn("RootTask {} exception.", task.getTaskId());
                    BatchRecoverTaskInfo taskInfo = taskCacheMgr.get(task.getTaskId());
                    taskInfo.buildFinishedTaskInfo(ExceptionTranslateHelper
                        .formatException(new InnerServiceException(ExceptionErrorCode.BATACHRECOVER_TASK_STOPPED,
                        500), taskInfo.getTaskId()), 500);
                    taskCacheMgr.updateTaskProcess(taskInfo);
                }
                
            }
            finally
            {
                // Runs on every claimed path so a failed task never keeps later runs from claiming
                // the flag. Clearing thread-local params undoes the context restored in startTask,
                // because the executor thread is reused.
                taskCacheMgr.clearRunnigFlag();
                ThreadContextTransfer.clearLocalParam();
            }
        }
    }
    
    private void startTask(TaskQueueInfo task)
        throws ServiceException, IOException
    {
        
        ThreadContextTransfer contextTransfer = task.getTransfer();
        
        if (contextTransfer != null)
        {
            // The context is restored before any other work, so the logging and service calls
            // below run with the submitting request's thread context.
            contextTransfer.recoverContext();
        }
        
        LOGGER.warn("RootTask {} is starting.", task.getTaskId());
        
        // 获取根任务
        BatchRecoverTaskInfo taskInfo = taskCacheMgr.get(task.getTaskId());
        
        // A root task stopped while it waited in the queue is closed with the task-stopped error
        // and code 500. Returning here also skips the group version increase at the end.
        if (taskInfo.getStopFlag())
        {
            taskInfo.buildFinishedTaskInfo(ExceptionTranslateHelper
                .formatException(new InnerServiceException(ExceptionErrorCode.BATACHRECOVER_TASK_STOPPED,
                500), task.getTaskId()), 500);
            taskCacheMgr.updateTaskProcess(taskInfo);
            return;
        }
        
        try
        {
            
            // 初始化进度
            taskInfo.setProgress(BatchTaskProgressEnum.INIT.getValue());
            
            ParseReqHfsPathAndBuildSubTasks buildSubTasks = new ParseReqHfsPathAndBuildSubTasks();
            
            // 解析请求中的HFS路径并创建子任务
            List<BatchRecoverTaskInfo> subRecTaskList = buildSubTasks.parseReqHFSAndBuildSubTasks(taskInfo);
            
            // 将子任务存放到Redis缓存中，同时收集子任务ID集合
            List<String> subTaskIDList = collectAndCacheSubTaskID(subRecTaskList);
            
            // Every subtask has already been cached by this point, so each one has a cache entry
            // before it is dispatched.
            LOGGER.warn("RootTask {}, asyncDispatch start", taskInfo.getTaskId());
            
            // 将子任务发送到子任务队列中
            SubTaskProducer subTaskProducer =
                new SubTaskProducer(subRecTaskList,
                    HttpContextUtil.getReqHeader(task.getHttpContext()));
            subTaskProducer.produceSubTask();
            
            // 轮询并汇总子任务结果
            PollingAndProcessTaskResult pollingTaskResult = new PollingAndProcessTaskResult();
            pollingTaskResult.collectSubTaskResult(taskInfo, subTaskIDList, buildSubTasks);
        }
        catch (ServiceException | IOException e)
        {
            // Only ServiceException and IOException are handled here. The task is closed with the
            // formatted error and code 500, and the version increase below still runs.
            LOGGER.warn("Service exception {}.", e.getMessage());
            taskInfo.buildFinishedTaskInfo(ExceptionTranslateHelper.formatException(e, taskInfo.getTaskId()),
                500);
            taskCacheMgr.updateTaskProcess(taskInfo);
        }
        LOGGER.warn("RootTask {}, Begin to increaseInvGroupVersion", task.getTaskId());
        // Reached after normal completion and after a handled failure. It is not reached after the
        // stop-flag return or an unhandled exception.
        this.serviceGroupDao.increaseInvGroupVersion();
        LOGGER.warn("RootTask {}, End to increaseInvGroupVersion", task.getTaskId());
        
    }
    
    /**
     * Returns the subtask IDs in list order and caches each subtask with the default expiry. For
     * example, subtasks [s1, s2] give [s1, s2]; a null or empty list gives an empty ID list and
     * caches nothing.
     */
    private List<String> collectAndCacheSubTaskID(List<BatchRecoverTaskInfo> subRecTaskList)
    {
        List<String> subTaskIDList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(subRecTaskList))
        {
            for (BatchRecoverTaskInfo batchRecoverTaskInfo : subRecTaskList)
            {
                subTaskIDList.add(batchRecoverTaskInfo.getTaskId());
                // 子任务缓存到redis
                taskCacheMgr.addWithDefaultExpireTime(batchRecoverTaskInfo);
            }
        }
        return subTaskIDList;
    }
    
}
