/*
 * Builds the message text for circular dependency errors by joining each node's id and type into
 * one chain. The chain is then put into a fixed MessageFormat pattern.
 */
package com.huawei.dsoe.plan.exception;

import com.huawei.dsoe.plan.model.INode;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 异常抛出辅助类
 *
 */

public final class ExceptionHelper {

    private ExceptionHelper() {

    }

    private static final String CIRCULAR_DEPENDENCY_MSG = "Circular dependency exists : {0}";

    private static final char COMMA = ',';

    public static String buildCircularDependencyMessage(List<? extends INode> circularNodes) {
        String chain = buildNodeRefChain(circularNodes);
        return MessageFormat.format(CIRCULAR_DEPENDENCY_MSG, chain);
    }

    /**
     * Returns null for a null or empty list, so MessageFormat prints the argument as "null" in the
     * message.
     */
    private static String buildNodeRefChain(List<? extends INode> nodes) {
        if (CollectionUtils.isEmpty(nodes)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Each node adds "id:type,", and a null type prints as "null", e.g. "x:null,". This leaves
        // one trailing comma, which the next line removes; the list is known to be non-empty here,
        // so the deletion always has a character to remove.
        nodes.forEach(e -> sb.append(e.getNodeId()).append(':').append(e.getNodeType()).append(COMMA));
        // 删除最后一个逗号
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

}
