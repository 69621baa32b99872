/*
 * Holds per-thread customized parameters for shared-reference requests, which buildCustomizedParam
 * reads.
 */
package com.huawei.dsoe.dsoemanagementservice.sharedref;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;

// 仅用于传递自定义参数
public final class SharedRefRequestContext {

    /**
     * Threads started after a set inherit the same node object, not a copy.
     */
    static ThreadLocal<ObjectNode> custParam = new InheritableThreadLocal<>();

    private SharedRefRequestContext() {
    }

    public static ObjectNode getCustomizedParam() {
        return custParam.get();
    }

    public static void setCustomizedParam(ObjectNode customizedParam) {
        // Null clears the slot.
        if (Objects.nonNull(customizedParam)) {
            custParam.set(customizedParam);
        } else {
            custParam.remove();
        }
    }
}
