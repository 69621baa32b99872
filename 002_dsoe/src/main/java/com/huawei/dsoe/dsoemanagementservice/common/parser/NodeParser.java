/*
 * Reads a node's type, from a JSON node or a NodeInstance, and a NodeInstance's package name.
 * Whenever the value is null or blank these methods return an empty string instead of null and log
 * an error with the node id. Callers can therefore test the result for emptiness rather than
 * handle null.
 */
package com.huawei.dsoe.dsoemanagementservice.common.parser;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.dsoe.dsoemanagementservice.dao.util.JsonNodeUtil;
import com.huawei.dsoe.implementation.NodeInstance;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NodeParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(NodeParser.class);

    private static final String IMPL_NODE_TYPE = "type";

    private static final String NODE_ID_SERVICE_TYPE_IS_NULL = "nodeId {} service type is null.";

    /**
     * 构造函数私有化
     */
    private NodeParser() {
    }

    /**
     * 获取节点类型
     *
     * @param nodeId 节点ID
     * @param node   结点
     * @return 节点类型
     */
    public static String getNodeType(String nodeId, JsonNode node) {
        // JsonNodeUtil.toTypedNode looks up the "type" field; a null result means no usable field
        // was found, which is logged and turned into "".
        JsonNode type = JsonNodeUtil.toTypedNode(node, IMPL_NODE_TYPE);

        if (Objects.isNull(type)) {
            LOGGER.error(NODE_ID_SERVICE_TYPE_IS_NULL, nodeId);
            return StringUtils.EMPTY;
        }

        // asText gives the node's text form, and isBlank then rejects an empty or whitespace-only
        // value, so "  " also returns "".
        String nodeType = type.asText();
        if (StringUtils.isBlank(nodeType)) {
            LOGGER.error(NODE_ID_SERVICE_TYPE_IS_NULL, nodeId);
            return StringUtils.EMPTY;
        }

        return type.asText();
    }

    /**
     * 获取节点类型
     *
     * @param nodeId 节点ID
     * @param node   结点
     * @return 节点类型
     */
    public static String getNodeType(String nodeId, NodeInstance node) {
        // The null branch and the blank branch both log the same message and return "", so a
        // caller cannot tell them apart.
        String type = node.getType();

        if (Objects.isNull(type)) {
            LOGGER.error(NODE_ID_SERVICE_TYPE_IS_NULL, nodeId);
            return StringUtils.EMPTY;
        }

        if (StringUtils.isBlank(type)) {
            LOGGER.error(NODE_ID_SERVICE_TYPE_IS_NULL, nodeId);
            return StringUtils.EMPTY;
        }

        return type;
    }

    /**
     * 根据节点实例获取packageName
     *
     * @param nodeId 节点ID
     * @param node   结点
     * @return packageName
     */
    public static String getPackageName(String nodeId, NodeInstance node) {
        // Follows the same pattern as getNodeType: null or blank gives "" plus an error log naming
        // the node id, and any other value is returned as is.
        String packageName = node.getPackageName();

        if (Objects.isNull(packageName)) {
            LOGGER.error("nodeId {} service version is null.", nodeId);
            return StringUtils.EMPTY;
        }

        if (StringUtils.isBlank(packageName)) {
            LOGGER.error("nodeId {} packageName is null.", nodeId);
            return StringUtils.EMPTY;
        }

        return packageName;
    }
}
