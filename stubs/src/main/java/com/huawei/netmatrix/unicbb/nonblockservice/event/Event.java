/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.nonblockservice.event.Event, written from its
 * callers in this project. The type of what the non-blocking event service hands to its receivers; the first
 * commit reads nothing from it.
 */
package com.huawei.netmatrix.unicbb.nonblockservice.event;

public class Event {
}
