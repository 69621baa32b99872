/*
 * Stand-in for the outside framework interface com.huawei.netmatrix.unicbb.nonblockservice.event.EventReceiver,
 * written from its callers in this project. Something that receives the events of a topic.
 */
package com.huawei.netmatrix.unicbb.nonblockservice.event;

public interface EventReceiver<T extends Event> {
    void receive(T event);
}
