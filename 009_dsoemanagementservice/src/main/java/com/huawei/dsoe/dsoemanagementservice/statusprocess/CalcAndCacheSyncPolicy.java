/*
 * Walks an implementation tree through TravelImplTree's visitNode callback and records a sync
 * policy for each node id. The policy comes from the node type's "synchronize_policy" metadata. If
 * the type has none, the parent's recorded policy is used, and failing that bottom_to_top. Types
 * that are missing or fail to parse yield manual_confirm. A parent's policy can be inherited only
 * if the parent was visited earlier on the same instance, since lookups read the map that
 * visitNode fills.
 */
package com.huawei.dsoe.dsoemanagementservice.statusprocess;

import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.TravelImplTree;
import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calculates and caches the synchronize policy of each node in an implementation tree.
 */
public class CalcAndCacheSyncPolicy extends TravelImplTree {
    /**
     * synchronize_policy.
     */
    public static final String SYNC_POLICY = "synchronize_policy";

    /**
     * bottom_to_top.
     */
    public static final String SYNC_POLICY_BOTTOM = "bottom_to_top";

    /**
     * manual_confirm.
     */
    public static final String SYNC_POLICY_MANUAL = "manual_confirm";

    private static final Logger LOGGER = LoggerFactory.getLogger(CalcAndCacheSyncPolicy.class);

    private final MetaModelLoader modelLoader;

    /**
     * Filled by visitNode, one entry per visited node id, so getSyncPolicy(nodeId) returns null
     * for any id not yet visited.
     */
    private final Map<String, String> nodeIdToSyncPolicy;

    /**
     * Packages whose node-type load threw MetaModelParseException; later lookups in the same
     * package skip the loader and return manual_confirm.
     */
    private final Set<String> errorPackages;

    /**
     * the constructor of CalcAndCacheSyncPolicy.
     *
     * @param modelLoader model loader.
     */
    public CalcAndCacheSyncPolicy(MetaModelLoader modelLoader) {
        this.modelLoader = modelLoader;
        this.nodeIdToSyncPolicy = new HashMap<>();
        this.errorPackages = new HashSet<>();
    }

    /**
     * get sync policy by node id.
     *
     * @param nodeId node id.
     * @return return sync policy.
     */
    public String getSyncPolicy(String nodeId) {
        return this.nodeIdToSyncPolicy.get(nodeId);
    }

    /**
     * Resolution order is type metadata, then parent, then default. For example, a type without
     * the key under a parent mapped to manual_confirm gives manual_confirm; with no parent entry
     * it gives bottom_to_top.
     */
    String getSyncPolicy(String parentId, String packageName, String type) {
        String policy = getSyncPolicyFromNodeType(packageName, type);
        if (policy == null) {
            policy = this.nodeIdToSyncPolicy.get(parentId);
        }
        if (policy == null) {
            policy = SYNC_POLICY_BOTTOM;
        }
        return policy;
    }

    @Override
    protected boolean visitNode(String parentId, String thisId, NodeInstance thisNode) {
        String policy = getSyncPolicy(parentId, thisNode.getPackageName(), thisNode.getType());
        this.nodeIdToSyncPolicy.put(thisId, policy);
        return true;
    }

    /**
     * Returns null only when the type loads but carries no policy, which lets the caller fall back
     * to the parent; unloadable types get manual_confirm and never inherit.
     */
    String getSyncPolicyFromNodeType(String packageName, String type) {
       if (errorPackages.contains(packageName)) {
           return SYNC_POLICY_MANUAL;
       }
        try {
            NodeType nodeType = modelLoader.loadNodeType(packageName, type);
            // A type the loader cannot find is treated as needing manual confirmation rather than
            // inheriting from the parent.
            if (nodeType == null) {
                return SYNC_POLICY_MANUAL;
            }
            if (nodeType.getMetadata() == null) {
                return null;
            }
            String syncPolicy = nodeType.getMetadata().get(SYNC_POLICY);
            if (syncPolicy == null) {
                return null;
            }
            return syncPolicy;
        } catch (MetaModelParseException e) {
            LOGGER.error("CalcAndCacheSyncPolicy load node type failed.", e);
            // Caching the failing package avoids reparsing it and repeated error logs for every
            // node of that package.
            errorPackages.add(packageName);
            return SYNC_POLICY_MANUAL;
        }
    }
}
