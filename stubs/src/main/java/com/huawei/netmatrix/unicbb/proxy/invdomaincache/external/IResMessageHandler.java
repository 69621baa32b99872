/*
 * Stand-in for the outside framework interface
 * com.huawei.netmatrix.unicbb.proxy.invdomaincache.external.IResMessageHandler, written from its callers in this
 * project: receives the inventory's resource-change events, per resource group or per list of network elements.
 */
package com.huawei.netmatrix.unicbb.proxy.invdomaincache.external;

import java.util.List;

public interface IResMessageHandler {
    void handleResGroupMessage(long groupId, ResMessageEvent event);

    void handleResNeMessage(List<String> resIdList, ResMessageEvent event);
}
