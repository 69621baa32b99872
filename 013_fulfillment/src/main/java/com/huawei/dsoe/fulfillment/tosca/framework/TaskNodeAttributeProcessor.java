/*
 * Resolves expression functions in a tosca node's current draft instance, either in its properties
 * or in its attributes. Each call uses a context over all known node instances, so functions can
 * read other nodes. The graph constructor collects the draft instance of every task that has a
 * tosca node, and snapshots their non-null attributes into saveDraftingAttributes. The map
 * constructor takes given instances and leaves the snapshot null, so attributes are resolved in
 * place on the node. process returns the errors gathered during that call, or null when there is
 * no tosca node or draft instance.
 */
package com.huawei.dsoe.fulfillment.tosca.framework;

import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.fulfillment.common.util.FuncExecutorUtil;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.ToscaNode;
import com.huawei.dsoe.fulfillment.tosca.context.FulfillDeepProcessContext;
import com.huawei.dsoe.fulfillment.tosca.process.NodeProcessHelper;
import com.huawei.dsoe.function.ExceptionTermExecute;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * for task node attribute function processor
 *
 */
public final class TaskNodeAttributeProcessor {

    private final static Logger LOGGER = LoggerFactory.getLogger(TaskNodeAttributeProcessor.class);

    /**
     * Node id to draft instance; every context built by process reads this same map.
     */
    private final Map<String, NodeInstance> currNodeInstances;

    /**
     * 保存草稿态的attributes，为null时直接处理节点自身的attributes
     */
    private final Map<String, Object> saveDraftingAttributes;

    /**
     * constructor for task nodes
     *
     * @param taskGraph all task graph nodes
     */
    public TaskNodeAttributeProcessor(MutableGraph<TaskNode> taskGraph) {
        this.currNodeInstances = new HashMap<>();
        this.saveDraftingAttributes = new HashMap<>();
        // Only nodes in the graph at construction time are indexed; nodes added later cannot be
        // resolved or referenced.
        for (TaskNode eachTask : taskGraph.nodes()) {

            ToscaNode toscaNode = eachTask.getToscaNode();
            if (null == toscaNode) {
                // Tasks without a tosca node have no draft instance to index.
                continue;
            }

            NodeInstance currNode = toscaNode.getCurrDraftNode();
            if (currNode != null) {
                this.currNodeInstances.put(toscaNode.getCurrNodeId(), currNode);
                // Nodes whose attributes are null get no snapshot entry, so attribute resolution
                // does nothing for them in graph mode.
                if (currNode.getAttributes() != null){
                    this.saveDraftingAttributes.put(toscaNode.getCurrNodeId(), currNode.getAttributes()); // 处理attributes用到
                }
            }
        }
    }

    /**
     * constructor for pretask
     *
     * @param nodeInstances node instances
     */
    public TaskNodeAttributeProcessor(Map<String, NodeInstance> nodeInstances) {
        // A null snapshot selects in-place attribute handling in solveTaskAttributes.
        this.saveDraftingAttributes = null;
        // The caller's map is used directly, so setPreAttributes changes the caller's instances.
        this.currNodeInstances = nodeInstances;
    }

    /**
     * 进行函数处理
     *
     * @param baseToscaNode top tosca node
     * @param isProcAttr 处理attributes 否则处理properties
     * @return 处理错误合集
     * @throws ExceptionTermExecute exception when executing
     * @throws ScriptExecuteException controllable exception
     */
    public Map<String, String> process(ToscaNode baseToscaNode, boolean isProcAttr) throws ExceptionTermExecute, ScriptExecuteException {

        if (baseToscaNode == null) {
            // Null rather than an empty map, so callers must check for null as well as for empty.
            return null;
        }

        NodeInstance nodeIns = baseToscaNode.getCurrDraftNode();
        if (nodeIns != null) {
            // A fresh context per call keeps errors from earlier calls out of the returned map.
            FulfillDeepProcessContext funcContext = new FulfillDeepProcessContext(currNodeInstances);
            if (isProcAttr) {
                solveTaskAttributes(baseToscaNode.getCurrNodeId(), nodeIns, funcContext);
            } else {
                solveTaskProperties(baseToscaNode.getCurrNodeId(), nodeIns, funcContext);
            }
            return funcContext.getErrors();
        }
        return null;
    }

    private void solveTaskProperties(String nodeId, NodeInstance solveThis, FulfillDeepProcessContext ctx) throws ExceptionTermExecute, ScriptExecuteException {
        Object properties = solveThis.getProperties();
        if (null != properties) {
            // 进行树形函数的解析
            FuncExecutorUtil.deepExecute(ctx, properties);
            // If the properties root is itself a function, deepExecute leaves the computed value
            // inside it, so the root is swapped for that value.
            if (properties instanceof Function) {
                solveThis.setProperties(((Function) properties).getValue());
            }

            // Runs after resolution to strip any functions that remain in the properties.
            NodeProcessHelper.removePropsFunc(nodeId, solveThis);
        }
    }

    private void solveTaskAttributes(String nodeId, NodeInstance solveThis, FulfillDeepProcessContext ctx) throws ExceptionTermExecute, ScriptExecuteException {
        // Pretask mode: the node's own attributes are resolved and cleaned in place.
        if (saveDraftingAttributes == null) {
            Object attributes = solveThis.getAttributes();
            if (attributes != null) {
                FuncExecutorUtil.deepExecute(ctx, attributes);
                NodeProcessHelper.removeAttrsFunc(nodeId, solveThis);
            }
        } else {
            // Graph mode resolves the snapshot taken at construction, not whatever
            // setPreAttributes may have set on the node since.
            Object attributes = saveDraftingAttributes.get(nodeId);
            if (attributes != null) {
                FuncExecutorUtil.deepExecute(ctx, attributes);

                Map<String, Object> data = CastUtil.castMap(attributes);
                // Leftover unresolved functions are stripped from the resolved data; a true result
                // only triggers a warning.
                boolean hasFunction = NodeProcessHelper.checkAndRemove(data, true);
                if (hasFunction) {
                    LOGGER.warn( "node {}:{} has function removed from attributes", nodeId, solveThis.getType());
                }

                // 赋回给草稿节点，已有attributes时合并
                Map<String, Object> existAttr = CastUtil.castMap(solveThis.getAttributes());
                // Merge rule: resolved keys overwrite existing ones. For example, existing {a:1,
                // b:2} plus resolved {b:3} gives {a:1, b:3}.
                if (existAttr == null) {
                    solveThis.setAttributes(data);
                } else {
                    existAttr.putAll(data);
                }
            }
        }
    }

    /**
     * 设置 attributes
     *
     * @param nodeId 节点ID
     * @param preAttributes 节点属性
     */
    public void setPreAttributes(String nodeId, Object preAttributes) {
        // An unknown node id is silently ignored.
        NodeInstance found = this.currNodeInstances.get(nodeId);
        if (found != null) {
            // Replaces the whole attributes object; nothing is merged here.
            found.setAttributes(preAttributes);
        }
    }
}
