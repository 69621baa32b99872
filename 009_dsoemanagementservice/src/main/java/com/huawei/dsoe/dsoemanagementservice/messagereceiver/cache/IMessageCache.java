package com.huawei.dsoe.dsoemanagementservice.messagereceiver.cache;

import com.huawei.dsoe.dsoemanagementservice.messagereceiver.model.NotifyNode;
import com.huawei.dsoe.dsoemanagementservice.messagereceiver.model.UnMatchedNode;
import com.huawei.dsoe.implementation.NodeInstance;

import java.util.List;
import java.util.Map;

/**
 * message cache
 *
 */
public interface IMessageCache {
    /**
     * put notifiable node to cache
     *
     * @param notifyNodes notify nodes info
     * @return if put success or not
     */
    boolean putChanges(List<NotifyNode> notifyNodes);

    /**
     * put unmatched node to cache
     *
     * @param missedNodes unmatched nodes
     * @return if put success or not
     */
    boolean putUnmatchedChanges(Map<String, NodeInstance> missedNodes);

    /**
     * get unmatched changes
     *
     * @return unmatched changes
     */
    Map<String, UnMatchedNode> getUnMatchedChanges();

    /**
     * get changes
     *
     * @return changes
     */
    Map<String, Map<String, NodeInstance>> getChanges();
}
