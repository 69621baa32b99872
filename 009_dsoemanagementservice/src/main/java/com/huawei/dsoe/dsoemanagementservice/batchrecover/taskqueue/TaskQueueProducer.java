/*
 * Adds batch-recover root tasks to the shared queue and makes sure a consumer is scheduled to
 * drain it. Each call wraps the task ID together with the request's HTTP context and thread
 * context transfer, so the consumer can later rebuild request headers and restore the caller's
 * context.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.taskqueue;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.BatchRecoverTaskInfo;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.TaskQueueInfo;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.util.AsyncTaskThreadUtils;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskQueueProducer
{
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskQueueProducer.class);
    
    private static final Object LOCK_OBJECT = new Object();
    
    private static final long TASK_QUEUE_RUNNING_PERIOD = 10L;
    
    public void start(BatchRecoverTaskInfo taskInfo, HttpContext httpContext, ThreadContextTransfer transfer)
        throws ServiceException
    {
        
        // One static lock serialises all producers, so the isStart check and the scheduling below
        // happen only once even when several requests arrive together.
        synchronized (LOCK_OBJECT)
        {
            TaskQueueInfo queueInfo = new TaskQueueInfo(taskInfo.getTaskId(), httpContext, transfer);
            boolean isSuccess = TaskQueueManager.getInstance().offer(queueInfo);
            // The queue holds at most 1000 tasks. A 1001st waiting task is rejected with the
            // over-maximum error instead of blocking the request.
            if (!isSuccess)
            {
                LOGGER.error("Task {} size over maximum.", taskInfo.getTaskId());
                throw new InnerServiceException(ExceptionErrorCode.BATACHRECOVER_TASK_OVER_MAXIMUM);
            }
            
            if (!TaskQueueManager.getInstance().isStart())
            {
                // The consumer starts at once and repeats every 10 seconds, and each run handles
                // at most one root task.
                AsyncTaskThreadUtils.getScheduleExecutorService().scheduleAtFixedRate(new TaskQueueConsumer(),
                    0,
                    TASK_QUEUE_RUNNING_PERIOD,
                    TimeUnit.SECONDS);
                TaskQueueManager.getInstance().setStart(true);
            }
        }
    }
    
}
