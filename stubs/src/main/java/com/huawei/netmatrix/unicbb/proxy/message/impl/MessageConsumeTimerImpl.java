/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.proxy.message.impl.MessageConsumeTimerImpl,
 * written from its callers in this project. Receivers are registered per topic in the event receive service (bean
 * "messageReceiveService"); while started, a background thread polls each registered topic on the message bus once
 * a second and hands the new messages, as one BatchSDNOMessages, to that topic's receiver. The consumer group is the
 * setting unicbb.mq.group / UNICBB_MQ_GROUP, by default the application name, so each message is handled by one
 * instance of this service.
 */
package com.huawei.netmatrix.unicbb.proxy.message.impl;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessage;
import com.huawei.netmatrix.unicbb.nonblockservice.event.Event;
import com.huawei.netmatrix.unicbb.nonblockservice.event.EventReceiveServiceImpl;
import com.huawei.netmatrix.unicbb.nonblockservice.event.EventReceiver;
import com.huawei.netmatrix.unicbb.nonblockservice.service.ServiceStatus;
import com.huawei.netmatrix.unicbb.proxy.message.model.BatchSDNOMessages;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import stubs.Settings;

@Component("messageConsumeTimerService")
public class MessageConsumeTimerImpl {
    private static final Logger LOGGER = LoggerFactory.getLogger(MessageConsumeTimerImpl.class);

    private static final long POLL_INTERVAL_MILLIS = 1000L;

    private static final int MAX_BATCH = 100;

    @Resource(name = "messageReceiveService")
    private EventReceiveServiceImpl eventReceiveService;

    private ScheduledExecutorService poller;

    private volatile ServiceStatus serviceStatus = ServiceStatus.STOPPED;

    public void addTopicHandler(String topic, EventReceiver<Event> handler) {
        eventReceiveService.getMessageReceiveMap().put(topic, handler);
    }

    public ServiceStatus getServiceStatus() {
        return serviceStatus;
    }

    public synchronized void start() {
        if (serviceStatus == ServiceStatus.STARTED) {
            return;
        }
        poller = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "MessageConsumeTimer");
            thread.setDaemon(true);
            return thread;
        });
        poller.scheduleWithFixedDelay(this::pollTopics, 0, POLL_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
        serviceStatus = ServiceStatus.STARTED;
        LOGGER.info("Message consume timer started, group {}", group());
    }

    public synchronized void stop() {
        if (poller != null) {
            poller.shutdown();
            poller = null;
        }
        serviceStatus = ServiceStatus.STOPPED;
        LOGGER.info("Message consume timer stopped");
    }

    public synchronized void restart() {
        stop();
        start();
    }

    private void pollTopics() {
        for (Map.Entry<String, EventReceiver<Event>> entry : eventReceiveService.getMessageReceiveMap().entrySet()) {
            String topic = entry.getKey();
            try {
                List<SDNOMessage> messages = RedisMessageBus.read(topic, group(), MAX_BATCH);
                if (!messages.isEmpty()) {
                    entry.getValue().receive(new BatchSDNOMessages(topic, messages));
                }
            } catch (Exception e) {
                // One failing topic or receiver must not stop the others or the timer.
                LOGGER.error("Consume topic {} failed", topic, e);
            }
        }
    }

    private static String group() {
        return Settings.get("unicbb.mq.group", "UNICBB_MQ_GROUP", DefaultEnvUtil.getAppName());
    }
}
