/*
 * Checks how RhmEventToEca turns the message of a ConsumeContent into drafting inputs. A
 * JSON-object body is parsed into a map under "body", other bodies are kept as they are or
 * rejected, and content without a message gives no inputs.
 */
package com.huawei.dsoe.sensor.transformation.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.dsoe.sensor.proxy.rhm.model.ConsumeContent;
import com.huawei.dsoe.sensor.proxy.rhm.model.MessageContent;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The drafting inputs a message of the resource event bus gives for ECA events: its body, parsed
 * when it is a JSON object.
 */
class RhmEventToEcaTest {
    private final RhmEventToEca transformer = new RhmEventToEca();

    @Test
    void jsonBodyBecomesTheBodyInput() {
        Map<String, Object> inputs = transformer.getInput(message("{\"resId\": \"vm1\", \"usage\": 95}"));

        // The parsed 95 must come back as an Integer, or it would not equal the 95 in Map.of.
        assertEquals(Map.of("body", Map.of("resId", "vm1", "usage", 95)), inputs);
    }

    @Test
    void otherBodiesAreKeptOrRejected() {
        assertEquals(Map.of("body", "[1, 2]"), transformer.getInput(message("[1, 2]")));
        assertEquals(Map.of("body", Map.of("resId", "vm1")), transformer.getInput(message(Map.of("resId", "vm1"))));
        // A ConsumeContent with no message set yields an empty map, not a "body" entry holding
        // null.
        assertTrue(transformer.getInput(new ConsumeContent()).isEmpty());
        // A List body makes getInput throw ClassCastException instead of returning inputs.
        assertThrows(ClassCastException.class, () -> transformer.getInput(message(List.of("vm1"))));
    }

    private static ConsumeContent message(Object body) {
        ConsumeContent content = new ConsumeContent();
        content.setMessage(new MessageContent(body, null));
        return content;
    }
}
