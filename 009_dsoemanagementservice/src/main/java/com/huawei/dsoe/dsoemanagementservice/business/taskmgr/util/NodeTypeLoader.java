/*
 * Resolves the node types used by an impl's drafting nodes on a background thread, so the caller
 * returns at once. After checking that the impl, its drafting impl and its node map are present,
 * it submits a task to the shared executor. For each node, the task derives the package name and
 * node type, splits the package into type and version, and requests the node type from the catalog
 * adapter, discarding the result.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.parser.NodeParser;
import com.huawei.dsoe.dsoemanagementservice.util.AsyncTaskThreadUtils;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.util.PkgNameVer;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 加载服务实例节点类型
 *
 */
public final class NodeTypeLoader {
    private static final Logger
            LOGGER = LoggerFactory.getLogger(NodeTypeLoader.class);

    private NodeTypeLoader() {
    }

    /**
     * 异步加载NodeType。
     *
     * @param implInfo implInfo
     */
    public static void load(ImplInfo implInfo) {
        if (Objects.isNull(implInfo)) {
            LOGGER.warn("null implInfo.");
            return;
        }
        // Only the drafting impl is read; the fulfillment impl is not used here.
        if (implInfo.getDraftingImpl() == null) {
            LOGGER.warn("null drafting impl.serviceID:{}", implInfo.getServiceID());
            return;
        }
        Map<String, NodeInstance> nodes = implInfo.getDraftingImpl().getNodes();
        if (nodes == null) {
            LOGGER.warn("null ndoes.serviceID:{}", implInfo.getServiceID());
            return;
        }
        // The task holds the live node map, so it iterates whatever the map contains when it
        // actually runs, not when it is submitted.
        Runnable loader = () -> {
            LOGGER.info("load node begin.serviceID:{}", implInfo.getServiceID());
            try {
                for (Map.Entry<String, NodeInstance> fieldEntry : nodes.entrySet()) {
                    String nodeId = fieldEntry.getKey();
                    NodeInstance value = fieldEntry.getValue();
                    String packageName = NodeParser.getPackageName(nodeId, value);
                    Pair<String, String> typeAndVer = PkgNameVer.separateTypeVersion(packageName);
                    String nodeType = NodeParser.getNodeType(nodeId, value);
                    CatalogServiceAdapter.getNodeType(typeAndVer.getKey(), typeAndVer.getValue(), nodeType);
                }
            } catch (ServiceException e) {
                LOGGER.error("load service type for {} error", implInfo.getServiceID(), e);
            }
            LOGGER.info("load node end.serviceID:{}", implInfo.getServiceID());
        };

        // Uses the shared executor from AsyncTaskThreadUtils, so when the task runs depends on
        // that pool's load.
        AsyncTaskThreadUtils.getExecutorService().execute(loader);
    }
}
