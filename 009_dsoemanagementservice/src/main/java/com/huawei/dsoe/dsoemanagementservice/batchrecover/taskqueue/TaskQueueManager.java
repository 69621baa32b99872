/*
 * Holds the single process-wide queue of root tasks waiting to run, bounded at 1000 entries.
 * TaskQueueProducer adds to it and TaskQueueConsumer takes from it. It also keeps the start flag
 * that the producer uses to schedule the consumer only once.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.taskqueue;

import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.TaskQueueInfo;

import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TaskQueueManager
{
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskQueueConsumer.class);
    
    private static final int MAX_TASK_NUM = 1000;
    
    private static final TaskQueueManager INSTANCE = new TaskQueueManager();
    
    // 待处理的根任务队列
    private final LinkedBlockingQueue<TaskQueueInfo> taskQueues = new LinkedBlockingQueue<>(MAX_TASK_NUM);
    
    /**
     * Set to true by the producer, inside its lock, once the consumer has been scheduled.
     */
    private boolean start;
    
    private TaskQueueManager()
    {
        
    }
    
    public static TaskQueueManager getInstance()
    {
        return INSTANCE;
    }
    
    /**
     * Non-blocking: returns false instead of waiting when 1000 tasks are already queued.
     */
    public boolean offer(TaskQueueInfo task)
    {
        return taskQueues.offer(task);
    }
    
    /**
     * Blocks until a task is available; returns null if the waiting thread is interrupted.
     */
    TaskQueueInfo take()
    {
        try
        {
            return taskQueues.take();
        }
        catch (InterruptedException e)
        {
            LOGGER.error("Take task from queue failed.", e);
        }
        return null;
    }
    
    public boolean isEmpty()
    {
        return taskQueues.isEmpty();
    }
    
    public int size()
    {
        return taskQueues.size();
    }
    
    public boolean isStart()
    {
        return start;
    }
    
    public void setStart(boolean start)
    {
        this.start = start;
    }
}
