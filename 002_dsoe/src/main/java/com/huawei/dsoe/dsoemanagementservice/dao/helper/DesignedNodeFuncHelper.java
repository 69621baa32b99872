/*
 * Strips registered function expressions out of the properties and attributes of designed nodes.
 * It works either in place or on a JSON deep copy, using a FunctionEraser built over functions
 * that FunctionLoader registers into a static map when the class loads.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.helper;

import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionEraser;
import com.huawei.dsoe.function.FunctionLoader;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public final class DesignedNodeFuncHelper {

    /**
     * Filled once in the static block and only read after that; every call shares it.
     */
    private static final Map<String, Function> DSOE_FUNCTIONS = new HashMap<>();

    static {
        FunctionLoader.loadRegisteredFunctions(DSOE_FUNCTIONS);
    }

    private DesignedNodeFuncHelper() {
    }

    /**
     * @param nodes Data of designed nodes
     * @param copyData If need clone data
     * @return nodes with functions erased, a copy if copyData is set
     */
    public static Map<String, NodeInstance> eraseFunction(Map<String, NodeInstance> nodes, boolean copyData) {
        // A null or empty map is returned as it was given, so a caller can get null back.
        if (MapUtils.isEmpty(nodes)) {
            return nodes;
        }

        // With copyData the caller's nodes stay untouched. Without it they are changed in place,
        // and the same map is returned.
        if (copyData) {
            final Map<String, NodeInstance> nodeInstanceMap = cloneNodes(nodes);
            deepParse(nodeInstanceMap);
            return nodeInstanceMap;
        } else {
            deepParse(nodes);
        }

        return nodes;
    }

    private static void deepParse(Map<String, NodeInstance> nodes) {
        // Each call builds a fresh eraser over the shared function map.
        final FunctionEraser functionEraser = new FunctionEraser(DSOE_FUNCTIONS);

        nodes.forEach((id, node) -> {
            final Object properties = node.getProperties();
            if (null != properties) {
                // 擦除function，实现循环扫描替换
                functionEraser.erase(properties);
            }
            final Object attributes = node.getAttributes();
            if (null != attributes) {
                functionEraser.erase(attributes);
            }
        });
    }

    private static Map<String, NodeInstance> cloneNodes(Map<String, NodeInstance> nodes) {
        Map<String, NodeInstance> copy = new HashMap<>(nodes.size());

        nodes.forEach((id, node) -> {
            // The JSON round trip, which keeps null fields, makes a separate NodeInstance, so the
            // erase step cannot reach the original.
            final NodeInstance copyIns = JsonUtil.fromJson(JsonUtil.toJsonWithNull(node), NodeInstance.class);
            copy.put(id, copyIns);
        });

        return copy;
    }
}
