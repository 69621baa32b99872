/*
 * Adapts a REST event JsonNode to the ToFmTransformer base class by supplying the event as a
 * generic input map, plus this class's logger.
 */
package com.huawei.dsoe.sensor.transformation.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.dsoe.sensor.transformation.api.ToFmTransformer;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * rest event to srv fm
 *
 */
@Service
public class RestEventToSrvFm extends ToFmTransformer<JsonNode> {
    private static final Logger LOGGER = LoggerFactory.getLogger(RestEventToSrvFm.class);

    @Override
    protected Map<String, Object> getInput(JsonNode event) {
        // Renders the node back to JSON text with toString() and parses that into a Map keyed by
        // the event's top-level field names.
        return (Map<String, Object>) JsonUtil.fromJson(event.toString(), new TypeReference<Map<String, Object>>() {
        });
    }

    @Override
    protected Logger log() {
        // Gives the base class this class's own logger, so its log lines are tagged with
        // RestEventToSrvFm.
        return LOGGER;
    }
}
