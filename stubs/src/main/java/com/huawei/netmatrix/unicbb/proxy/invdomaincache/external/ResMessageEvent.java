/*
 * Stand-in for the outside framework enum com.huawei.netmatrix.unicbb.proxy.invdomaincache.external.ResMessageEvent,
 * written from its callers in this project: the kind of change to an inventory resource (added, modified, deleted).
 */
package com.huawei.netmatrix.unicbb.proxy.invdomaincache.external;

public enum ResMessageEvent {
    ADD,
    MODIFY,
    DELETE
}
