/*
 * Runs one long-lived background worker, started when the root Spring context is refreshed, that
 * drains the shared sub-task queue. On each pass it clears the tracing context and pops one
 * TaskMessage from the "member" queue. It then restores the trace IDs carried in the message
 * header onto the thread, rebuilds an HttpContext from that header and runs the sub-task through
 * BatchServiceRecoverTask.startSubTask before polling again. Because the work runs on the polling
 * thread, messages are handled one at a time, and the loop ends only when the thread is
 * interrupted.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.redisqueue.consumer;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.TaskMessage;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.rediscache.RecoverTaskCacheManager;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.BatchServiceRecoverTask;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.redisqueue.RedisQueueProxy;
import com.huawei.dsoe.dsoemanagementservice.log.LogModuleEnum;
import com.huawei.talc.impl.TalcMgr;
import com.huawei.talc.impl.TalcThreadCtxExchange;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

@Component("SubTaskConsumer")
@Lazy(false)
public class SubTaskConsumer implements ApplicationListener<ContextRefreshedEvent> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SubTaskConsumer.class);

    /**
     * 队列为空或出现异常时的休眠时间，单位秒.
     */
    private static final int TIMEOUT = 2;

    /**
     * The worker holds one thread of this pool for as long as it runs.
     */
    @Resource(name = "asyncExecutor")
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Autowired
    private RecoverTaskCacheManager recoverTaskCacheManager;

    /**
     * Runs on a pool thread until interrupted and handles at most one message per pass. It sleeps TIMEOUT
     * seconds when the queue is empty or anything was thrown, so a failing Redis is retried every
     * 2 seconds instead of in a tight loop.
     */
    public void handleBatchRecoverTask() {
        // Names the pool thread and tags its log events with the batch-recover routing key; both
        // stay on the thread for the whole life of the loop.
        Thread.currentThread().setName("SubTaskConsumer-handle");
        ThreadContext.put("ROUTINGKEY", LogModuleEnum.BATCH_RECOVER.getValue());

        LOGGER.warn("BatchRecoveryTaskConsumer Start...");
        while (true) {
            try {
                // Clears any trace context left by the previous message, because
                // initTalcThreadCtxExchange sets it only when the header carries a usable trace
                // ID.
                TalcMgr.getInstance().getThreadLocal().remove();
                TaskMessage message = RedisQueueProxy.getInstance().consumeMessage("member");
                if (message != null) {
                    initTalcThreadCtxExchange(message.getHttpContextHeader());
                    String taskId = message.getTaskId();
                    String rootTaskId = message.getRootTaskId();
                    LOGGER.warn("RootTaskId {}, Task {}, Start to execute sub BatchRecoveryTask", rootTaskId, taskId);

                    // The request and context are rebuilt from the header captured when the
                    // message was produced, so the sub-task sees the original caller's headers on
                    // this thread.
                    HttpServletRequest httpServletRequest = new FakeHttpServletRequest(message.getHttpContextHeader());
                    HttpContext httpContext = new HttpContext(httpServletRequest, null);
                    ThreadContextTransfer transfer = new ThreadContextTransfer();
                    BatchServiceRecoverTask batchServiceRecoverTask =
                        new BatchServiceRecoverTask(httpContext, transfer, taskId, recoverTaskCacheManager);
                    batchServiceRecoverTask.startSubTask();
                    LOGGER.warn("RootTaskId {}, Task {}, End to execute sub BatchRecoveryTask", rootTaskId, taskId);
                } else {
                    TimeUnit.SECONDS.sleep(TIMEOUT);
                }
            } catch (Throwable t) {
                // An interruption restores the interrupt flag and ends the worker; any other
                // Throwable, Errors included, is logged and followed by the pause below.
                if (t instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                    LOGGER.warn("BatchRecoveryTaskConsumer interrupted, stop.");
                    return;
                }
                LOGGER.error("BatchRecoveryTaskConsumer exception", t);
                try {
                    TimeUnit.SECONDS.sleep(TIMEOUT);
                } catch (InterruptedException e) {
                    LOGGER.warn("Consumer thread sleep occurs exception.", e);
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

    }

    /**
     * 初始化链路关系.
     * @param httpContextHeader
     */
    private void initTalcThreadCtxExchange(Map<String, String> httpContextHeader) {
        String traceID = httpContextHeader.get("x-trace-id");
        String spanID = httpContextHeader.get("x-span-id");
        String parentID = httpContextHeader.get("x-parent-id");
        String sampling = httpContextHeader.get("x-sampling");
        // Trace context is set only when the trace ID is present and is neither "0" nor "-99";
        // otherwise the thread keeps the state cleared at the top of the loop.
        if ((null != traceID) && !traceID.equals("0") && !traceID.equals("-99")) {
            TalcThreadCtxExchange ctx = new TalcThreadCtxExchange();
            // A missing span or parent ID makes Long.parseLong(null) throw NumberFormatException,
            // so that field becomes -1 while the trace ID is still kept.
            ctx.setTraceID(parseLong(traceID));
            ctx.setSpanID(parseLong(spanID));
            ctx.setParentID(parseLong(parentID));
            // BooleanUtils.toBoolean gives true only for words such as "true", "yes" or "on", in
            // any case; null or any other text gives false.
            ctx.setSampling(BooleanUtils.toBoolean(sampling));
            TalcMgr.getInstance().getThreadLocal().set(ctx);
        }
    }

    /**
     * 转换String为long类型.
     * @return
     */
    private long parseLong(String str) {
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            LOGGER.error("parse long failed, return -1 instead.", e);
            return -1L;
        }
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent contextRefreshedEvent) {
        // Refresh events also fire for child contexts; checking for a missing parent starts the
        // worker only on refreshes of the root context.
        if (contextRefreshedEvent.getApplicationContext().getParent() == null) {
            threadPoolTaskExecutor.execute(this::handleBatchRecoverTask);
        }
    }
}
