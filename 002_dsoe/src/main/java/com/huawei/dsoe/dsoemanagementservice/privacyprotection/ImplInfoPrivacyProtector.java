/*
 * Applies privacy protection to implementation data: the drafting and fulfillment implementations
 * inside ImplInfo, and loose node instances held as JSON. For an implementation, the root node's
 * package is loaded and every node's package name is briefly set to the max-version name. The
 * protection is then run, and the root's name is put back on all nodes. Each JSON node becomes a
 * NodeInstance, is protected, and its new properties are written back into the caller's JSON
 * object.
 */
package com.huawei.dsoe.dsoemanagementservice.privacyprotection;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 对协议计算实现信息进行隐私数据保护
 *
 */
public final class ImplInfoPrivacyProtector {
    private static final String IMPL_NODETYPE_FIELD = "type";

    private static final String IMPL_PCKAGENAME_FIELD = "packageName";

    private static final String IMPL_NODE_PROPERTIES = "properties";

    private ImplInfoPrivacyProtector() {
    }

    public static void process(ImplInfo implInfo) throws ServiceException {
        if (null == implInfo) {
            return;
        }
        // Either implementation may be null or have no nodes; processServiceImpl then skips it.
        processServiceImpl(implInfo.getDraftingImpl());
        processServiceImpl(implInfo.getFulfillmentImpl());
    }

    public static void process(List<ImplInfo> implInfoList) throws ServiceException {
        if (CollectionUtils.isNotEmpty(implInfoList)) {
            for (ImplInfo implInfo : implInfoList) {
                process(implInfo);
            }
        }
    }

    public static void processNodeInstance(List<JsonNode> nodeList) throws ServiceException {
        if (CollectionUtils.isEmpty(nodeList)) {
            return;
        }

        JsonNode curNodeInstance;
        NodeInstance nodeIns;
        ObjectNode objNode;
        for (JsonNode node : nodeList) {
            curNodeInstance = node;
            nodeIns = buildNodeInstance(curNodeInstance);

            // process NodeInstance
            PrivacyProtectorApi.loadPackageIgnoreCompileError(nodeIns.getPackageName());
            // Loading comes first; an empty package name or a parse failure is only logged, so
            // protection still runs.
            PrivacyProtectorApi.processNodeInstance(nodeIns);

            // 替换node ：nodeIns可能跟jsonNode不相同
            objNode = (ObjectNode) curNodeInstance;
            // Each element must be an ObjectNode for this cast, and its properties are replaced
            // because protection leaves a newly converted JsonNode in nodeIns.
            objNode.set(IMPL_NODE_PROPERTIES, (JsonNode) nodeIns.getProperties());
        }
    }

    private static NodeInstance buildNodeInstance(JsonNode nodeInstance) {
        NodeInstance nodeIns = new NodeInstance();
        // Each node must carry packageName and type fields, since JsonNode.get returns null for a
        // missing field and asText would then throw a NullPointerException.
        nodeIns.setPackageName(nodeInstance.get(IMPL_PCKAGENAME_FIELD).asText());
        nodeIns.setType(nodeInstance.get(IMPL_NODETYPE_FIELD).asText());
        nodeIns.setProperties(nodeInstance.get(IMPL_NODE_PROPERTIES));
        return nodeIns;
    }

    public static String getRootNodePackageName(ServiceImplementation implNode) {
        if (implNode == null) {
            return "";
        }
        String rootNodeId = implNode.getRootNode();
        Map<String, NodeInstance> nodes = implNode.getNodes() != null ? implNode.getNodes() : new HashMap<>();
        NodeInstance rootNode = nodes.get(rootNodeId);
        // Returns an empty string when there is no implementation, no node under the root ID, or a
        // root node without properties; a missing node map counts as empty.
        if (rootNode == null) {
            return "";
        }
        Object rootNodeProp = rootNode.getProperties();
        if (rootNodeProp == null) {
            return "";
        }

        return rootNode.getPackageName();
    }

    private static void processServiceImpl(ServiceImplementation serviceImpl) throws ServiceException {
        if (null == serviceImpl || MapUtils.isEmpty(serviceImpl.getNodes())) {
            return;
        }
        String packageName = getRootNodePackageName(serviceImpl);
        PrivacyProtectorApi.loadPackageIgnoreCompileError(packageName);
        // The max-version name is set on every node only around the apply call. Afterwards every
        // node carries the root's original package name, including nodes that began with a
        // different one.
        String newPackageName = ServiceTypeParser.buildPackageNameMaxVer(packageName);
        resetPackageName(serviceImpl, newPackageName);
        PrivacyProtectorApi.processServiceImpl(serviceImpl);
        resetPackageName(serviceImpl, packageName);
    }

    private static void resetPackageName(ServiceImplementation serviceImpl, String packageName) {
        if (null == serviceImpl || MapUtils.isEmpty(serviceImpl.getNodes())) {
            return;
        }
        serviceImpl.getNodes().values().stream().forEach(nodeInstance -> nodeInstance.setPackageName(packageName));
    }
}
