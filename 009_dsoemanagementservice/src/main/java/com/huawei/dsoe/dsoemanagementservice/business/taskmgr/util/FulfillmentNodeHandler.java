/*
 * Derives a service's pending flag from the node details of its fulfillment implementation. When
 * the extension has nodes, the flag is first reset to false. It becomes true as soon as any node
 * info has a status equal to CreatePending, ignoring case. A null extension or an empty node map
 * leaves the flag unchanged.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util;

import com.huawei.dsoe.dsoemanagementservice.common.enums.PendingStateEnum;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * fulfillmentImpl的节点对工单挂起状态的处理逻辑
 *
 */
public final class FulfillmentNodeHandler {

    private static final String FULFILLMENT_NODE_CREATE_PENDING = "CreatePending";

    private static final String FULFILLMENT_NODE_STATUS = "status";

    private FulfillmentNodeHandler() {
    }

    public static void updateServicePendingState(ServiceInfo serviceInfo, ServiceImplExt serviceImplExt) {
        if (Objects.isNull(serviceImplExt) || MapUtils.isEmpty(serviceImplExt.getNodes())) {
            return;
        }
        // The reset comes before the scan, so the flag stays true only while at least one node is
        // still CreatePending. For example, statuses "createpending" and "Active" give true, and
        // "Active" alone gives false.
        serviceInfo.setPendingState(PendingStateEnum.FALSE.getName());
        Map<String, Map<String, Object>> nodesInfos = serviceImplExt.getNodeInfos();
        for (Entry<String, Map<String, Object>> entry : nodesInfos.entrySet()) {
            Map<String, Object> nodeInfo = entry.getValue();
            Object nodeActionState = nodeInfo.get(FULFILLMENT_NODE_STATUS);
            // A missing status is skipped. A present status is cast to String before the
            // comparison.
            if (nodeActionState != null && StringUtils
                    .equalsIgnoreCase((String) nodeActionState, FULFILLMENT_NODE_CREATE_PENDING)) {
                serviceInfo.setPendingState(PendingStateEnum.TRUE.getName());
                return;
            }
        }
    }
}
