/*
 * Stand-in for the outside framework class
 * com.huawei.netmatrix.unicbb.proxy.invdomaincache.external.impl.GroupCacheHelper, written from its callers in this
 * project. The inventory that owns the resources is an outside system and is not rebuilt; this helper delivers its
 * resource-change events. After initDBCache it reads, every second, the message-bus topic named by the setting
 * unicbb.inv.topic / UNICBB_INV_TOPIC (default "inv_res_change_notification"), consumer group
 * "<application name>-invcache-<dbName>", and passes each event to the registered handlers. An event message's
 * payload is JSON: {"event": "ADD"|"MODIFY"|"DELETE", "groupId": 12} for a resource group, or
 * {"event": ..., "resIds": ["ne1", ...]} for network elements.
 */
package com.huawei.netmatrix.unicbb.proxy.invdomaincache.external.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessage;
import com.huawei.netmatrix.unicbb.proxy.invdomaincache.external.ICacheHelper;
import com.huawei.netmatrix.unicbb.proxy.invdomaincache.external.IResMessageHandler;
import com.huawei.netmatrix.unicbb.proxy.invdomaincache.external.ResMessageEvent;
import com.huawei.netmatrix.unicbb.proxy.message.impl.RedisMessageBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import stubs.Settings;

public class GroupCacheHelper implements ICacheHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(GroupCacheHelper.class);

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final long POLL_INTERVAL_MILLIS = 1000L;

    private static final int MAX_BATCH = 100;

    private final List<IResMessageHandler> handlers = new CopyOnWriteArrayList<>();

    private ScheduledExecutorService poller;

    @Override
    public void regGroupMessageHandler(IResMessageHandler handler) {
        if (handler != null) {
            handlers.add(handler);
        }
    }

    @Override
    public synchronized int initDBCache(String dbName) throws ServiceException {
        if (StringUtils.isEmpty(dbName)) {
            throw new ServiceException("unicbb.invcache.param.error", "db name is empty");
        }
        if (poller != null) {
            return 0;
        }
        String topic = topic();
        String group = DefaultEnvUtil.getAppName() + "-invcache-" + dbName;
        // Fails here, not later in the background, when the bus cannot be reached.
        RedisMessageBus.connect().close();
        poller = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "GroupCacheHelper-" + dbName);
            thread.setDaemon(true);
            return thread;
        });
        poller.scheduleWithFixedDelay(() -> poll(topic, group), 0, POLL_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
        LOGGER.info("Inventory change events of topic {} are delivered for {}", topic, dbName);
        return 0;
    }

    private void poll(String topic, String group) {
        try {
            for (SDNOMessage message : RedisMessageBus.read(topic, group, MAX_BATCH)) {
                dispatch(message.getPayload());
            }
        } catch (ServiceException e) {
            LOGGER.error("Read inventory change events failed", e);
        }
    }

    private void dispatch(String payload) {
        JsonNode body;
        ResMessageEvent event;
        try {
            body = MAPPER.readTree(payload);
            event = ResMessageEvent.valueOf(body.path("event").asText().toUpperCase(Locale.ROOT));
        } catch (IOException | IllegalArgumentException e) {
            LOGGER.warn("Invalid inventory change event {}", payload);
            return;
        }
        for (IResMessageHandler handler : handlers) {
            try {
                if (body.hasNonNull("groupId")) {
                    handler.handleResGroupMessage(body.get("groupId").asLong(), event);
                } else {
                    List<String> resIds = new ArrayList<>();
                    body.path("resIds").forEach(id -> resIds.add(id.asText()));
                    handler.handleResNeMessage(resIds, event);
                }
            } catch (RuntimeException e) {
                LOGGER.error("Inventory change handler {} failed", handler.getClass().getName(), e);
            }
        }
    }

    private static String topic() {
        return Settings.get("unicbb.inv.topic", "UNICBB_INV_TOPIC", "inv_res_change_notification");
    }
}
