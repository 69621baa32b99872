/*
 * Receives a batch of fault alarms as JSON trees and turns each one into a Record by writing it
 * back to text and parsing that text into the Record type. It then passes all non-null results to
 * the closed-loop resource event service in a single reportAlarms call. Null or empty input ends
 * the call before any logging or reporting.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.ClosedLoopFMResourceDelegate;
import com.huawei.dsoe.sensor.aop.ClosedLoopLogger;
import com.huawei.dsoe.sensor.proxy.fm.model.Record;
import com.huawei.dsoe.sensor.service.IClosedLoopResourceEventService;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ClosedLoopFMResourceDelegateImpl implements ClosedLoopFMResourceDelegate {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ClosedLoopFMResourceDelegateImpl.class);
    
    @Autowired
    private IClosedLoopResourceEventService iClosedLoopResourceEventService;
    
    @ClosedLoopLogger
    public void handleFmAlarms(HttpContext context, List<JsonNode> fmAlarms) throws ServiceException {
        // CollectionUtils.isEmpty is true for both a null list and an empty one, so neither
        // reaches the event service.
        if (CollectionUtils.isEmpty(fmAlarms)){
            return;
        }
        LOGGER.warn("ClosedLoopFMResourceDelegateImpl:handleFmAlarms, receive fmAlarms:{}.", fmAlarms);
        // A null entry maps to null in convertJsonNodeToRecord and is dropped by the filter, so
        // three alarms with one null among them report two records.
        List<Record> records = fmAlarms.stream()
                .map(this::convertJsonNodeToRecord)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        iClosedLoopResourceEventService.reportAlarms(records);
    }

    private Record convertJsonNodeToRecord(JsonNode input){
        return Objects.isNull(input) ? null : JsonUtil.fromJson(input.toString(), Record.class);
    }
}
