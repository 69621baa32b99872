/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.proxy.message.model.LocalSDNOMessage, written
 * from its callers in this project: a message that stays inside this application. SDNOMessagePublisher publishes it
 * as a Spring application event, so it reaches the ApplicationListener<LocalSDNOMessage> beans.
 */
package com.huawei.netmatrix.unicbb.proxy.message.model;

import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessage;
import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessageHeaders;

public class LocalSDNOMessage extends SDNOMessage {
    private static final long serialVersionUID = 1L;

    public LocalSDNOMessage(String topic, String payload) {
        super(payload, new SDNOMessageHeaders(topic));
    }
}
