/*
 * Turns a consumed RHM message into a ToEcaTransformer input map that holds its body under the
 * single key "body". The body is parsed into a map when it is a JSON-object string, kept as a
 * plain string otherwise, and converted when it is already a map.
 */
package com.huawei.dsoe.sensor.transformation.impl;

import com.huawei.dsoe.sensor.proxy.rhm.model.ConsumeContent;
import com.huawei.dsoe.sensor.proxy.rhm.model.MessageContent;
import com.huawei.dsoe.sensor.transformation.api.ToEcaTransformer;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * transform rhm event to eca input map
 *
 */
@Service
public class RhmEventToEca extends ToEcaTransformer<ConsumeContent> {
    private static final Logger LOGGER = LoggerFactory.getLogger(RhmEventToEca.class);

    @Override
    protected Map<String, Object> getInput(ConsumeContent event) {
        MessageContent message = event.getMessage();
        // Returns an immutable empty map when there is no message or no body, so the event yields
        // no inputs instead of failing.
        if (Objects.isNull(message) || Objects.isNull(message.getBody())) {
            return Collections.emptyMap();
        }
        Object body = message.getBody();
        Map<String, Object> inputs = new HashMap<>();
        if (body instanceof String) {
            String jsonStr = (String) body;
            // 如果是json格式，转换成Map
            if (jsonStr.startsWith("{") && jsonStr.endsWith("}")) {
                Map<String, Object> jsonMap = JsonUtil.fromJsonMap((String) body, String.class, Object.class);
                inputs.put("body", jsonMap);
            } else {
                inputs.put("body", body);
            }
        } else if (body instanceof Map) {
            // A body that is already a map is passed through CastUtil.castModel before it is
            // stored.
            inputs.put("body", CastUtil.castModel(body));
        } else {
            // Any other body type, such as a number or a list, is rejected with a
            // ClassCastException.
            throw new ClassCastException("Rhm event body is not map.");
        }

        return inputs;
    }

    @Override
    protected Logger log() {
        return LOGGER;
    }
}
