/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.proxy.message.model.RemoteSDNOMessage, written
 * from its callers in this project: a message that goes through the message bus (Redis) to the consumers of its
 * topic, in this or other processes.
 */
package com.huawei.netmatrix.unicbb.proxy.message.model;

import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessage;
import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessageHeaders;

public class RemoteSDNOMessage extends SDNOMessage {
    private static final long serialVersionUID = 1L;

    public RemoteSDNOMessage(String payload, SDNOMessageHeaders headers) {
        super(payload, headers);
    }
}
