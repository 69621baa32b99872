/*
 * Builds node instances from a response template by evaluating its expressions in an execution
 * context. build picks one of two shapes. If the template has properties or attributes, one node
 * is built from them. Otherwise responseProperties and responseAttributes are evaluated as maps
 * keyed by node, and entries with the same key are merged into one node. Locator names are pushed
 * and popped around each step, starting under "node", so reported errors point at the template
 * path.
 */
package com.huawei.dsoe.respkg.executor;

import com.huawei.dsoe.respkg.model.ActionTemplateResponse;
import com.huawei.dsoe.respkg.model.ExprExecuteContext;
import com.huawei.dsoe.respkg.model.RspNodeInstance;
import com.huawei.dsoe.respkg.model.RspNodeInstanceTemplate;
import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RspNodeInstanceBuilder {
    private RspNodeInstanceBuilder() {

    }

    public static Collection<RspNodeInstance> build(ExprExecuteContext ctx, ActionTemplateResponse rspTpl) {
        // A missing template or missing node section gives null, not an empty collection.
        if (rspTpl == null || rspTpl.getRspToNodes() == null) {
            return null;
        }

        RspNodeInstanceTemplate toNodes = rspTpl.getRspToNodes();
        ctx.pushLocator("node");
        Collection<RspNodeInstance> result;
        // The single-node form is used whenever either properties or attributes is set; the
        // response-level fields are then not evaluated at all.
        if (toNodes.getProperties() != null || toNodes.getAttributes() != null) {
            result = buildSingleNode(ctx, toNodes);
        } else {
            result = buildMultiNodes(ctx, toNodes);
        }

        ctx.popLocator();
        return result;
    }

    private static Collection<RspNodeInstance> buildSingleNode(ExprExecuteContext ctx,
            RspNodeInstanceTemplate toNodes) {
        // Each expression is evaluated on its own; a null result leaves that part of the node
        // unset without an error.
        Object props = toNodes.getProperties() == null ? null : toNodes.getProperties().coerceObject(ctx);
        Object attrs = toNodes.getAttributes() == null ? null : toNodes.getAttributes().coerceObject(ctx);

        RspNodeInstance node = new RspNodeInstance();
        if (props instanceof Map) {
            node.setProperties((Map) props);
        } else if (props != null) {
            ctx.reportError("properties", "should return map.");
        }

        if (attrs instanceof Map) {
            node.setAttributes((Map) attrs);
        } else if (attrs != null) {
            ctx.reportError("attributes", "should return map.");
        }

        // Always exactly one node, even when both results were null or of the wrong type.
        return Collections.singletonList(node);
    }

    private static Collection<RspNodeInstance> buildMultiNodes(ExprExecuteContext ctx,
            RspNodeInstanceTemplate toNodes) {
        Object props = toNodes.getResponseProperties() == null ? null :
                toNodes.getResponseProperties().coerceObject(ctx);
        Object attrs = toNodes.getResponseAttributes() == null ? null :
                toNodes.getResponseAttributes().coerceObject(ctx);
        // Nodes are keyed by outer key, so property and attribute entries for the same key end in
        // one node; e.g. props {a:{..}} and attrs {a:{..}, b:{..}} give two nodes, a with both
        // maps and b with attributes only.
        Map<String, RspNodeInstance> nodes = new HashMap<>();
        if (props instanceof Map) {
            ctx.pushLocator("responseProperties");
            // Properties are converted first because that pass creates the nodes, which the
            // attribute pass then reuses through computeIfAbsent.
            convertNodeProperties(ctx, nodes, (Map<?, ?>) props);
            ctx.popLocator();
        } else if (props != null) {
            ctx.reportError("responseProperties", "should return map of nodes.");
        }

        if (attrs instanceof Map) {
            ctx.pushLocator("responseAttributes");
            convertNodeAttributes(ctx, nodes, (Map<?, ?>) attrs);
            ctx.popLocator();
        } else if (attrs != null) {
            ctx.reportError("responseAttributes", "should return map of nodes.");
        }
        // The result is the map's values view, so its order follows HashMap order, not input
        // order.
        return nodes.values();
    }

    @SuppressWarnings("unchecked")
    private static void convertNodeProperties(JsonPathErrorCollector ctx, Map<String, RspNodeInstance> nodes,
            Map<?, ?> propsMap) {
        for (Map.Entry<?, ?> eachNode : propsMap.entrySet()) {
            // Keys are cast to String, so a non-string key throws ClassCastException. A null value
            // is skipped silently, and a non-map value is reported under the key's locator.
            String key = (String) eachNode.getKey();
            Object value = eachNode.getValue();
            if (value instanceof Map) {
                RspNodeInstance nodeIns = new RspNodeInstance();
                nodeIns.setOuterKey(key);
                nodeIns.setProperties((Map) value);
                nodes.put(key, nodeIns);
            } else if (value != null) {
                ctx.reportError(key, "should be map of properties.");
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void convertNodeAttributes(JsonPathErrorCollector ctx, Map<String, RspNodeInstance> nodes,
            Map<?, ?> attrsMap) {
        for (Map.Entry<?, ?> eachNode : attrsMap.entrySet()) {
            String key = (String) eachNode.getKey();
            Object value = eachNode.getValue();
            if (value instanceof Map) {
                // Reuses the node created by the properties pass for the same key, or creates one
                // that holds attributes only.
                RspNodeInstance nodeIns = nodes.computeIfAbsent(key, k -> new RspNodeInstance());

                nodeIns.setOuterKey(key);
                nodeIns.setAttributes((Map) value);
            } else if (value != null) {
                ctx.reportError(key, "should be map of attributes.");
            }
        }
    }
}
