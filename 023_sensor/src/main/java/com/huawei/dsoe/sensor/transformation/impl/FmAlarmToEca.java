/*
 * Adapts an FM alarm Record to the ToEcaTransformer base class by supplying the record as a
 * generic input map, plus this class's logger.
 */
package com.huawei.dsoe.sensor.transformation.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.dsoe.sensor.proxy.fm.model.Record;
import com.huawei.dsoe.sensor.transformation.api.ToEcaTransformer;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * transform fm alarm to eca input map
 *
 */
@Service
public class FmAlarmToEca extends ToEcaTransformer<Record> {
    private static final Logger LOGGER = LoggerFactory.getLogger(FmAlarmToEca.class);

    @Override
    protected Map<String, Object> getInput(Record alarm) {
        // Serializes the record to JSON and parses it back as a Map, so the keys are the record's
        // JSON property names and nested objects come back as nested maps.
        return (Map<String, Object>) JsonUtil.fromJson(JsonUtil.toJson(alarm), new TypeReference<Map<String, Object>>() {
        });
    }

    @Override
    protected Logger log() {
        // Gives the base class this class's own logger, so the messages it logs are tagged with
        // FmAlarmToEca.
        return LOGGER;
    }
}
