/*
 * Registers the batch handler for topics and controls the message consume timer that feeds it.
 * startListener keeps only topics that are not already received, whose notify template exists and
 * is not marked internal, and which the topic service reports as existing. Each such topic is
 * added to the timer with MessageBatchHandler as its receiver. The timer is then started if it is
 * not running, or restarted when this call added topics. stopListener stops a started timer.
 * Lazy(false) makes Spring create this bean eagerly at context startup.
 */
package com.huawei.dsoe.dsoemanagementservice.messagereceiver;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.api.delegate.DSOEResourceTemplateDelegate;
import com.huawei.netmatrix.unicbb.nonblockservice.event.Event;
import com.huawei.netmatrix.unicbb.nonblockservice.event.EventReceiveServiceImpl;
import com.huawei.netmatrix.unicbb.nonblockservice.event.EventReceiver;
import com.huawei.netmatrix.unicbb.nonblockservice.service.ServiceStatus;
import com.huawei.netmatrix.unicbb.proxy.message.BatchSDNOMessagesHandler;
import com.huawei.netmatrix.unicbb.proxy.message.TopicService;
import com.huawei.netmatrix.unicbb.proxy.message.impl.MessageConsumeTimerImpl;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * MessageListenerMgr.
 */
@Lazy(false)
@Component("DSOEChangeNotifyListenerMgr")
public class MessageListenerMgr {

    private static final Logger LOGGER = LoggerFactory.getLogger(MessageListenerMgr.class);
    /**
     * Template key and value that mark a topic as internal; internal topics are never registered.
     */
    private static final String TOPIC_TYPE = "topicType";
    private static final String INTERNAL = "internal";
    @Lazy
    @Autowired
    private DSOEResourceTemplateDelegate resDelegate;
    @Lazy
    @Resource(name = "messageConsumeTimerService")
    private MessageConsumeTimerImpl messageConsumeTimer;
    @Lazy
    @Resource(name = "messageReceiveService")
    private EventReceiveServiceImpl eventReceiveService;
    @Lazy
    @Resource(name = "DSOEChangeNotifyBatchHandler")
    private BatchSDNOMessagesHandler messageBatchHandler;

    @Lazy
    @Autowired
    private TopicService topicService;

    /**
     * <p>
     * start listener to the given topics.</p>.
     * <p>
     * 1 get all topic listened list</p>
     * <p>
     * 2 register new topics.</p>
     * <p>
     * 3 start or restart listener.</p>
     *
     * @param topicList topics to listen.
     */
    public void startListener(final List<String> topicList) {
        // A null or empty list changes nothing, and the timer is left as it is.
        if (CollectionUtils.isEmpty(topicList)) {
            return;
        }
        LOGGER.info("<<MSG>> found topics: {}", topicList);
        // check history listened and new topic
        Set<String> listenedTopics = eventReceiveService.getMessageReceiveMap().keySet();
        LOGGER.info("<<MSG>> listened topics: {}", listenedTopics);
        // register topic
        boolean hasNewTopic = false;
        // Cast once to the receiver type that addTopicHandler takes.
        EventReceiver<Event> notifyHandler = CastUtil.castModel(messageBatchHandler);
        for (String topic : topicList) {
            // Topics already received are skipped before needRegister, which avoids remote
            // template and topic lookups for them.
            if (!listenedTopics.contains(topic) && needRegister(topic)) {
                LOGGER.warn("<<MSG>> register topic: {}", topic);
                messageConsumeTimer.addTopicHandler(topic, notifyHandler);
                hasNewTopic = true;
            }
        }
        // If no topics are being received, the timer is neither started nor restarted.
        if (CollectionUtils.isEmpty(listenedTopics)) {
            LOGGER.warn("<<MSG>> eventReceiveService receiveMap is empty, will ignore process.");
            return;
        }
        // A timer not in STARTED state is started, which takes priority over a restart. A running
        // timer restarts only if this call registered a topic; for example, a STARTED timer with
        // no new topic is left untouched.
        if (!ServiceStatus.STARTED.equals(messageConsumeTimer.getServiceStatus())) {
            LOGGER.warn("<<MSG>> start messageConsumeTimerService, status:{}, topicList:{}.",
                messageConsumeTimer.getServiceStatus(), listenedTopics);
            messageConsumeTimer.start();
        } else if (hasNewTopic) {
            LOGGER.warn("<<MSG>> restart messageConsumeTimerService, status:{}, topicList:{}.",
                messageConsumeTimer.getServiceStatus(), listenedTopics);
            messageConsumeTimer.restart();
        }
    }

    /**
     * <p>
     * stop all listener.</p>.
     */
    public void stopListener() {
        // Stopping applies only in STARTED state, so repeated calls are harmless.
        if (ServiceStatus.STARTED.equals(messageConsumeTimer.getServiceStatus())) {
            LOGGER.warn("<<MSG>> stop listener all topics");
            messageConsumeTimer.stop();
        }
    }

    private boolean needRegister(String topicName) {
        // The && short-circuit means the topic service is queried only for topics that passed the
        // remote check.
        return isRemoteTopic(topicName) && isTopicExist(topicName);
    }

    private boolean isRemoteTopic(String topicName) {
        // This fixed topic name is never registered.
        if ("dsoe_shared_reference_notification".equals(topicName)) {
            return false;
        }
        try {
            Map<String, Object> template = resDelegate.getNotifyTemplate(topicName);
            // A missing or empty template, or a topicType equal to "internal", means the topic is
            // not remote.
            return MapUtils.isNotEmpty(template) && !INTERNAL.equals(template.get(TOPIC_TYPE));
        } catch (ServiceException exception) {
            LOGGER.warn("<<MSG>> load notify template {} failed, err = {}", topicName, exception.toString());
            return false;
        } finally {
            // Clears the delegate's context whether the lookup succeeds or throws.
            resDelegate.removeContext();
        }
    }

    private boolean isTopicExist(String topicName) {
        try {
            // Blank names are rejected before the topic service is called.
            return StringUtils.isNotBlank(topicName) && topicService.isTopicExist(topicName);
        } catch (ServiceException exception) {
            // A failed check skips the topic this time; it is still not received, so a later
            // startListener call tries it again.
            LOGGER.warn("<<MSG>> check topic failed", exception);
            return false;
        }
    }
}
