/*
 * Jackson-bound pair of an untyped body and attributes that ConsumeContent nests as its message.
 */
package com.huawei.dsoe.sensor.proxy.rhm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageContent {

    /**
     * Declared as Object, so Jackson stores whatever JSON shape arrives (map, list, string,
     * number) and readers must check and cast it themselves.
     */
    @JsonProperty("body")
    private Object body;

    @JsonProperty("attributes")
    private Object attributes;

    /**
     * The no-arg constructor lets Jackson create the object before it calls the setters.
     */
    public MessageContent() {
    }

    public MessageContent(Object body, Object attributes) {
        this.body = body;
        this.attributes = attributes;
    }

    public Object getBody() {
        return body;
    }

    public Object getAttributes() {
        return attributes;
    }

    @JsonProperty("body")
    public void setBody(Object body) {
        this.body = body;
    }

    @JsonProperty("attributes")
    public void setAttributes(Object attributes) {
        this.attributes = attributes;
    }
}
