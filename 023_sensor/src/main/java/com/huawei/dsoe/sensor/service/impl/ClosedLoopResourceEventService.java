/*
 * Receives reported events and FM alarms and updates existing events. reportEvent drops null
 * events and events lacking serviceType or eventType, stamps the rest with matchRuleMaxNum, and
 * queues them under "DSOEClosedLoop:restEventCache". reportAlarms queues records unchecked under
 * "DSOEClosedLoop:fmAlarmCache". updateEvent requires a stored event with the same nativeId,
 * processes the input either through RestEventConsumer or directly through ClosedLoopEventHandler,
 * and returns the stored state re-read afterwards.
 */
package com.huawei.dsoe.sensor.service.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.eca.dao.model.ClosedLoopEventPo;
import com.huawei.dsoe.eca.dao.utils.EventConvertUtil;
import com.huawei.dsoe.eca.handle.ClosedLoopEventHandler;
import com.huawei.dsoe.eca.model.Event;
import com.huawei.dsoe.sensor.consumer.RestEventConsumer;
import com.huawei.dsoe.sensor.proxy.cache.MsgQueueCacheProxy;
import com.huawei.dsoe.sensor.proxy.fm.model.Record;
import com.huawei.dsoe.sensor.service.IClosedLoopResourceEventService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Event handling service.
 */
@Service
public class ClosedLoopResourceEventService implements IClosedLoopResourceEventService {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClosedLoopResourceEventService.class);

    @Resource
    private RestEventConsumer restEventConsumer;

    @Resource
    private ClosedLoopEventHandler closedLoopEventHandler;

    @Override
    public long reportEvent(List<JsonNode> events, Integer matchRuleMaxNum) throws ServiceException {
        // A null or empty list returns 0 without touching the queue.
        if (CollectionUtils.isEmpty(events)) {
            return 0;
        }
        List<JsonNode> jsonNodes = events.stream().filter(this::isEventValid).collect(Collectors.toList());
        // The cast holds because only object nodes pass isEventValid; get(fieldName) on any other
        // node kind gives null. The put changes the caller's nodes in place, and a null
        // matchRuleMaxNum is written as JSON null.
        jsonNodes.forEach(item -> ((ObjectNode) item).put("matchRuleMaxNum", matchRuleMaxNum));
        return MsgQueueCacheProxy.instance().put("DSOEClosedLoop:restEventCache", new ArrayList<>(jsonNodes));
    }

    @Override
    public void reportAlarms(List<Record> records) throws ServiceException {
        // Records are not filtered; a null list throws from the ArrayList constructor.
        MsgQueueCacheProxy.instance().put("DSOEClosedLoop:fmAlarmCache", new ArrayList<>(records));
    }

    @Override
    public JsonNode updateEvent(JsonNode event, boolean isNeedTrans) throws ServiceException {
        // A missing or blank nativeId becomes null and is passed to queryEvent as is.
        String eventId = getProperty(event, "nativeId");
        ClosedLoopEventPo exitedEvent = closedLoopEventHandler.queryEvent(eventId);
        if (Objects.isNull(exitedEvent)) {
            // An unknown event is rejected with a 404-coded BadReqException before any processing.
            throw new BadReqException("closedloop.eca.event_not_exist.error", 404, new String[]{});
        }
        // With isNeedTrans true the raw node goes through RestEventConsumer; otherwise it is
        // converted to Event and processed directly with the flag true.
        if (isNeedTrans) {
            restEventConsumer.consume(Collections.singletonList(event));
        } else {
            Event eventMo = EventConvertUtil.convertToEvent(event);
            closedLoopEventHandler.doProcess(eventMo, true);
        }
        // The query is repeated so the result shows the state after processing, not exitedEvent.
        ClosedLoopEventPo po = closedLoopEventHandler.queryEvent(eventId);
        return EventConvertUtil.convert(po);
    }

    private boolean isEventValid(JsonNode event) {
        LOGGER.warn("Receive event:{}.", event);
        if (event == null) {
            LOGGER.error("Event is invalid, event is null!");
            return false;
        }
        String serviceType = getProperty(event, "serviceType");
        String eventType = getProperty(event, "eventType");
        if (StringUtils.isEmpty(serviceType) || StringUtils.isEmpty(eventType)) {
            LOGGER.error("Event is invalid, serviceType or eventType is empty!");
            return false;
        }
        return true;
    }

    private String getProperty(JsonNode event, String fieldName) {
        // Yields null for a null event, an absent field or blank text. asText turns a number into
        // text, e.g. 5 becomes "5", while an object or array field gives empty text and thus null.
        return Optional.ofNullable(event).map(ev -> ev.get(fieldName)).map(JsonNode::asText).filter(text -> StringUtils.isNoneBlank(text))
                .orElse(null);
    }
}
