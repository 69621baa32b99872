/*
 * Starts each registered consumer's loopConsume on a fixed-delay schedule once the root Spring
 * context has been refreshed, and shuts the pool down when the bean is destroyed. The consumers
 * map, injected from an expression, pairs each consumer with its delay in milliseconds.
 * initScheduler must run before start, and it sizes the pool to one thread per consumer.
 */
package com.huawei.dsoe.sensor.consumer.scheduler;

import com.huawei.dsoe.sensor.consumer.api.Consumer;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

import javax.annotation.PreDestroy;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.task.TaskRejectedException;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Service;

/**
 * SensorScheduler, 任务定义类，注册所有的定时任务
 * 目前只使用bean的初始化，暂不使用quartz调度
 *
 */
@Service
@Lazy(value = false)
public class SensorScheduler implements ApplicationListener<ContextRefreshedEvent> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SensorScheduler.class);

    /**
     * Each consumer first runs 60000 ms, one minute, after start is called, and then repeats with
     * its own delay.
     */
    private static final long INIT_DELAY_MS = 60000;
    private static final int AWAIT_TERMINATION_SECONDS = 60;

    @Value("#{SensorConsumers}")
    private Map<Consumer<?>, Long> consumers;

    private ThreadPoolTaskScheduler scheduler;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent contextRefreshedEvent) {
        //root application context will have no parent
        if (contextRefreshedEvent.getApplicationContext().getParent() == null) {
            LOGGER.warn("SensorScheduler start...");

            // An empty or null map leaves the scheduler uncreated, so stop later finds null and
            // does nothing.
            if (MapUtils.isEmpty(consumers)) {
                LOGGER.error("SensorScheduler, start failed, it has not register consumer!");
                return;
            }
            initScheduler();
            start();
        }
    }

    private void initScheduler() {
        scheduler = new ThreadPoolTaskScheduler();
        // One thread per consumer lets all consumers run at the same time without a slow one
        // holding back another.
        scheduler.setPoolSize(consumers.size());
        // The handler only logs and does not rethrow, so a failing run does not cancel later runs
        // of that consumer.
        scheduler.setErrorHandler(throwable -> LOGGER.warn("SensorScheduler:handleError!", throwable));
        scheduler.setThreadNamePrefix("sensorScheduler-");
        // On shutdown, tasks that are running may finish, with up to 60 seconds of waiting.
        scheduler.setWaitForTasksToCompleteOnShutdown(true);
        scheduler.setAwaitTerminationSeconds(AWAIT_TERMINATION_SECONDS);
        scheduler.initialize();
    }

    private void start() {
        if (Objects.isNull(scheduler)) {
            LOGGER.error("SensorScheduler, start failed, scheduler is null!");
            return;
        }

        consumers.forEach((consumer, delay) -> {
            try {
                Date startTime = new Date(System.currentTimeMillis() + INIT_DELAY_MS);
                // The delay is counted from the end of one run to the start of the next, so runs
                // of one consumer never overlap.
                scheduler.scheduleWithFixedDelay(consumer::loopConsume, startTime, delay);
                LOGGER.warn("SensorScheduler, start consumer:{} delay:{} success.", consumer, delay);

            } catch (TaskRejectedException e) {
                LOGGER.error("SensorScheduler:start exception!", e);
            }
        });
    }

    @PreDestroy
    public void stop() {
        if (scheduler != null) {
            scheduler.shutdown();
            LOGGER.warn("SensorScheduler:stop, scheduler:{}.", scheduler);
        }
    }
}
