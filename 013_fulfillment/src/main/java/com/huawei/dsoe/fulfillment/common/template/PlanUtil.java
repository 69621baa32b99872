/*
 * Fills a ToscaNode's resource fields from its node type's metadata and resource mapping, resolves
 * the newest matching resource package version, and tidies task trees. loadMetaData reads metadata
 * through TemplateMetaUtil, then reads the mapping, then calls getLatestResVer. getLatestResVer
 * checks the caller's verCache before asking ResourceVersionUtil, which may load the package.
 * setResourcePkgAndVersion fills a missing package by walking up the TaskNode parent chain, and
 * hideReprocessingNode removes reprocessing nodes from a task graph.
 */
package com.huawei.dsoe.fulfillment.common.template;

import com.google.common.graph.MutableGraph;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.ToscaNode;
import com.huawei.dsoe.fulfillment.respkg.util.NameAndVerUtil;
import com.huawei.dsoe.implementation.NodeInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: Util
 */
public final class PlanUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlanUtil.class);

    private PlanUtil() {

    }

    /**
     * load Metadata to node.
     *
     * @param node         node
     * @param nodeInstance node
     * @param verCache     cache of resolved resource versions
     * @throws ServiceException exception
     */
    public static void loadMetaData(final ToscaNode node, final NodeInstance nodeInstance,
        final Map<String, String> verCache)
        throws ServiceException {
        // loadMetadata
        String packageName = nodeInstance.getPackageName();
        String nodeType = nodeInstance.getType();
        Map<String, String> metaMap = TemplateMetaUtil.getResourceMeta(packageName, nodeType);

        // resource allocate
        String reAllocate = metaMap.get("resource_allocate");
        // Only a non-empty value overrides the node's flag, and parseBoolean turns anything but a
        // case-insensitive "true" into false.
        if (StringUtils.isNotEmpty(reAllocate)) {
            node.setResourceAllocate(Boolean.parseBoolean(reAllocate));
        }

        // resourceType , resourcePackage
        Map<String, String> resourceInfoMap = TemplateMetaUtil
            .getResourceMapping(packageName, nodeInstance);
        // Without a mapping the node keeps its resource name and package untouched, though the
        // resource_allocate flag above has already been applied.
        if (MapUtils.isEmpty(resourceInfoMap)) {
            return;
        }

        node.setResourceName(resourceInfoMap.get("resource_type"));
        String pkgName = resourceInfoMap.get("resource_package");
        String pkgVer = resourceInfoMap.get("resource_version");

        // The package is stored as the name joined with the resolved version, not the version in
        // the mapping. So a node mapped to one version can end up on a newer one chosen by
        // ResourceVersionUtil.
        node.setResourcePackage(NameAndVerUtil.joinNameAndVersion(pkgName,
            getLatestResVer(pkgName, pkgVer, verCache)));
    }

    /**
     * If the taskNode's resource package is empty and the resource type is not empty, get the
     * resource package from its parent node and set it in its tosca node.
     *
     * @param taskNode taskNode
     */
    public static void setResourcePkgAndVersion(final TaskNode taskNode) {
        if (StringUtils.isNotBlank(taskNode.getResourceName()) && StringUtils
            .isBlank(taskNode.getResourcePackage())) {
            taskNode.getToscaNode().setResourcePackage(getResPkgAndVersionFromParent(taskNode));
        }
    }

    /**
     * find resource package from parent node.
     *
     * @param taskNode taskNode.
     * @return package name
     */
    private static String getResPkgAndVersionFromParent(final TaskNode taskNode) {
        // Recurses up the ancestors and returns the first non-blank package. For example, a blank
        // parent under a grandparent with "a" gives "a". The root has no parent, so a chain
        // without any package yields the empty string.
        TaskNode parentTaskNode = taskNode.getParent();
        if (null == parentTaskNode) {
            return StringUtils.EMPTY;
        }

        String parentResPackage = parentTaskNode.getResourcePackage();
        if (StringUtils.isNotBlank(parentResPackage)) {
            return parentResPackage;
        }

        return getResPkgAndVersionFromParent(parentTaskNode);
    }

    /**
     * Get the latest resource version.
     */
    private static String getLatestResVer(final String resourcePackage,
        final String resourceVersion, final Map<String, String> verCache)
        throws ServiceException {
        // If either part is blank there is nothing to resolve, so null is returned and the cache
        // is not touched.
        if (StringUtils.isBlank(resourcePackage) || StringUtils.isBlank(resourceVersion)) {
            return null;
        }

        // The key is the package and version joined by '_', so "net" and "V2" give "net_V2".
        // verCache belongs to the caller and sits in front of the shared
        // ResourceVersionCacheManager cache.
        String resVersionKey = resourcePackage + '_' + resourceVersion;
        String maxVer = verCache.get(resVersionKey);
        if (StringUtils.isEmpty(maxVer)) {
            LOGGER.warn("start find max resVer, {}:{}", resourcePackage, resourceVersion);
            maxVer = ResourceVersionUtil.getMaxVersionAndLoadResource(resourcePackage,
                resourceVersion);
            LOGGER.warn("find max resVer finished, {}:{}", resourcePackage, maxVer);
            // The result is stored even when it is just the input version, so later nodes using
            // the same verCache skip the lookup.
            verCache.put(resVersionKey, maxVer);
        }
        return maxVer;
    }

    /**
     * 出于树形展现的需求，删除掉再处理的节点
     */
    public static void hideReprocessingNode(final MutableGraph<TaskNode> graph) {
        if (graph != null && !CollectionUtils.isEmpty(graph.nodes())) {
            // Nodes are copied into a list first because graph.nodes() is a live view, and
            // removing while iterating it would fail. removeNode also drops the node's edges.
            List<TaskNode> taskNodes = new ArrayList<>(graph.nodes());
            taskNodes.stream().filter(TaskNode::isReprocessing).forEach(graph::removeNode);
        }
    }

}
