/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.nonblockservice.event.EventReceiveServiceImpl,
 * written from its callers in this project. Keeps the receivers registered per topic (the topics listened to).
 */
package com.huawei.netmatrix.unicbb.nonblockservice.event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventReceiveServiceImpl {
    private final Map<String, EventReceiver<Event>> messageReceiveMap = new ConcurrentHashMap<>();

    /**
     * The live topic-to-receiver map.
     */
    public Map<String, EventReceiver<Event>> getMessageReceiveMap() {
        return messageReceiveMap;
    }
}
