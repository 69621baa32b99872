/*
 * Lazy Spring bean that specialises JsonMerger by changing only its processNullValue step.
 */
package com.huawei.dsoe.dsoemanagementservice.jsonprocess;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class JsonMergerImpl extends JsonMerger {

    /**
     * Ignores destValue and stores patchValue under the field name, replacing any existing
     * destination entry.
     */
    @Override
    protected void processNullValue(ObjectNode destJson, String patchFieldName, JsonNode destValue,
                                    JsonNode patchValue) {
        destJson.set(patchFieldName, patchValue);
    }

}
