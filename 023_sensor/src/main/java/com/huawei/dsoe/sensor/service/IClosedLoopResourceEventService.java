package com.huawei.dsoe.sensor.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.sensor.proxy.fm.model.Record;

import java.util.List;

/**
 * Event handling service.
 */
public interface IClosedLoopResourceEventService {
    /**
     * Report event.
     *
     * @param events List of events.
     * @param matchRuleMaxNum Number of the matching rules.
     * @return Result of putting the events into the cache queue.
     * @throws ServiceException ServiceException.
     */
    long reportEvent(List<JsonNode> events, Integer matchRuleMaxNum) throws ServiceException;

    /**
     * Report fm alarms.
     *
     * @param records Fm Record
     * @throws ServiceException ServiceException
     */
    void reportAlarms(List<Record> records) throws ServiceException;

    /**
     * Update event.
     *
     * @param event Event.
     * @param isNeedTrans Whether to pass the event through the REST event consumer.
     * @return Event.
     * @throws ServiceException ServiceException.
     */
    JsonNode updateEvent(JsonNode event, boolean isNeedTrans) throws ServiceException;
}
