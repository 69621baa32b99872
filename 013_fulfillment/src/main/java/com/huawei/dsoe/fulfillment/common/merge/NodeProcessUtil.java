/*
 * Provides a static check for whether a node instance's properties mark it for deletion.
 */
package com.huawei.dsoe.fulfillment.common.merge;

import com.huawei.dsoe.implementation.NodeInstance;

import java.util.Map;
import java.util.Optional;

/**
 * 节点处理工具
 */
public final class NodeProcessUtil {

    private NodeProcessUtil() {

    }

    /**
     * 判断 node 操作是否是删除操作
     *
     * @param nodeInstance node 节点
     * @return boolean 是否删除
     */
    public static boolean isDeleteOperation(NodeInstance nodeInstance) {
        // A null node, null properties or properties that are not a map all give false; only a
        // patchOperation value of op-delete gives true.
        return Optional.ofNullable(nodeInstance)
            .map(NodeInstance::getProperties)
            .filter(props -> Map.class.isAssignableFrom(props.getClass()))
            .map(props -> (Map<?, ?>) props)
            .map(props -> "op-delete".equals(props.get("patchOperation")))
            .orElse(false);
    }
}
