/*
 * In-memory IMessageCache built on two plain maps. changesQueue is fed by putChanges through
 * NotifyNodeHelper.mergeNotifyNode. unMatchedChanges holds unmatched node changes by resource key,
 * each with the time it was last put. Both getters return the live maps rather than copies, so a
 * caller that removes entries from them changes the cache itself.
 */
package com.huawei.dsoe.dsoemanagementservice.messagereceiver.cache;

import com.huawei.dsoe.dsoemanagementservice.messagereceiver.model.NotifyNode;
import com.huawei.dsoe.dsoemanagementservice.messagereceiver.model.UnMatchedNode;
import com.huawei.dsoe.dsoemanagementservice.messagereceiver.util.NotifyNodeHelper;
import com.huawei.dsoe.implementation.NodeInstance;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * local cache
 *
 */
@Component("DSOEChangeNotifyLocalCache")
@Lazy
public class LocalMessageCache implements IMessageCache {

    /**
     * LinkedHashMap keeps keys in the order they were first added.
     */
    private final Map<String, Map<String, NodeInstance>> changesQueue = new LinkedHashMap<>();

    private final Map<String, UnMatchedNode> unMatchedChanges = new HashMap<>();

    @Override
    public boolean putChanges(List<NotifyNode> notifyNodes) {
        // A null or empty list is a no-op. The method returns true in every case.
        if (CollectionUtils.isNotEmpty(notifyNodes)) {
            for (NotifyNode notifyNode : notifyNodes) {
                NotifyNodeHelper.mergeNotifyNode(notifyNode, changesQueue);
            }
        }

        return true;
    }

    @Override
    public boolean putUnmatchedChanges(Map<String, NodeInstance> missedNodes) {
        if (MapUtils.isEmpty(missedNodes)) {
            return true;
        }
        // One timestamp is shared by the whole batch.
        long timestamp = System.currentTimeMillis();
        for (Entry<String, NodeInstance> entry : missedNodes.entrySet()) {
            String resKey = entry.getKey();
            NodeInstance nodeInstance = entry.getValue();
            // An existing entry keeps its cached instance; the new report is merged into it. The
            // timestamp is refreshed, so an entry parked at t0 and reported again at t1 ages from
            // t1.
            if (unMatchedChanges.containsKey(resKey)) {
                UnMatchedNode unMatchedNode = unMatchedChanges.get(resKey);
                NotifyNodeHelper.mergeNodeInstance(nodeInstance, unMatchedNode.getNodeInstance());
                unMatchedNode.setTimestamp(timestamp);
            } else {
                unMatchedChanges.put(resKey, new UnMatchedNode(timestamp, nodeInstance));
            }
        }

        return true;
    }

    @Override
    public Map<String, UnMatchedNode> getUnMatchedChanges() {
        return unMatchedChanges;
    }

    @Override
    public Map<String, Map<String, NodeInstance>> getChanges() {
        return changesQueue;
    }
}
