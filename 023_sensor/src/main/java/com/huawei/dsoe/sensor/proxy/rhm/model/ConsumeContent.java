/*
 * Jackson-bound holder for a consumed message that pairs a handler string with a nested
 * MessageContent, filled through the annotated setters.
 */
package com.huawei.dsoe.sensor.proxy.rhm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keys other than handler and message are skipped, so extra fields in the JSON do not fail
 * binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConsumeContent {

    @JsonProperty("handler")
    private String handler;

    @JsonProperty("message")
    private MessageContent message;

    public String getHandler() {
        return handler;
    }

    public MessageContent getMessage() {
        return message;
    }

    @JsonProperty("handler")
    public void setHandler(String handler) {
        this.handler = handler;
    }

    @JsonProperty("message")
    public void setMessage(MessageContent message) {
        this.message = message;
    }

}
