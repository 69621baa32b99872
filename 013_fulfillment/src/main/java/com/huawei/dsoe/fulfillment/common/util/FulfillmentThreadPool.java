/*
 * Holds one process-wide thread pool for fulfillment work and turns a rejected submission into a
 * service error.
 */
package com.huawei.dsoe.fulfillment.common.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class FulfillmentThreadPool {
    private static final FulfillmentThreadPool INSTANCE = new FulfillmentThreadPool();

    private static final int CORE_THREAD = 100;

    private static final int MAX_THREAD = 250;

    private static final int KEEP_ALIVE = 30;

    private static final int QUEUE_SIZE = 5 * 1024;

    private final ExecutorService executor;

    private FulfillmentThreadPool() {
        // The pool grows beyond its 100 core threads only after the 5120-slot queue is full, up to
        // 250 threads. Extra threads that stay idle for 30 seconds end. Once both limits are
        // reached, AbortPolicy rejects the task.
        executor = new ThreadPoolExecutor(CORE_THREAD, MAX_THREAD, KEEP_ALIVE, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(QUEUE_SIZE), new ThreadPoolExecutor.AbortPolicy());
    }

    public static FulfillmentThreadPool getInstance() {
        return INSTANCE;
    }

    /**
     * 提交任务到线程池执行，队列已满时抛出系统繁忙异常
     *
     * @param task 待执行的任务
     * @throws ServiceException 线程池拒绝任务时抛出
     */
    public void execute(Runnable task) throws ServiceException {
        try {
            executor.execute(task);
        } catch (RejectedExecutionException ex) {
            throw new InnerServiceException("fulfillment.inner_process.failed", new String[] {"system busy"});
        }
    }
}
