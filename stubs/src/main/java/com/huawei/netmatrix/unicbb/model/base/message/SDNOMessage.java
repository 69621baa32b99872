/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.model.base.message.SDNOMessage, written from
 * its callers in this project. A message on the bus: a generated id, the text payload and the headers (topic and
 * attributes). It is a Spring ApplicationEvent (its source is the headers), so local messages can be published
 * inside the application; getTimestamp is the creation time.
 */
package com.huawei.netmatrix.unicbb.model.base.message;

import org.springframework.context.ApplicationEvent;

import java.util.UUID;

public abstract class SDNOMessage extends ApplicationEvent {
    private static final long serialVersionUID = -2036120583470517405L;

    private final String id = UUID.randomUUID().toString();

    private final String payload;

    private final SDNOMessageHeaders headers;

    protected SDNOMessage(String payload, SDNOMessageHeaders headers) {
        super(headers == null ? new SDNOMessageHeaders() : headers);
        this.payload = payload;
        this.headers = (SDNOMessageHeaders) getSource();
    }

    public String getId() {
        return id;
    }

    public String getPayload() {
        return payload;
    }

    public SDNOMessageHeaders getHeaders() {
        return headers;
    }
}
