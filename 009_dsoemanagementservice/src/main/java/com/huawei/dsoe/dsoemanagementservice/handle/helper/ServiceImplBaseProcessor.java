/*
 * Walks a service implementation's nodes in dependency layers and, for each node whose node type
 * names a script under the subclass's metadata key, runs that Groovy script before a subclass
 * hook. inferFulfillmentTree puts the action into the thread context and calls preProcess. It then
 * builds the layers with calcImplTree, which orders the plan service's create graph into levels
 * through decide. Each node is then handled in turn by processNodeInstance, which always ends with
 * postProcess. Subclasses supply the logger, the metadata key, the thread-context key and both
 * hooks, and the action reaches the scripts through the thread context rather than as an argument.
 */
package com.huawei.dsoe.dsoemanagementservice.handle.helper;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.graph.Graphs;
import com.google.common.graph.MutableGraph;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.common.converter.JsonObjectConverter;
import com.huawei.dsoe.dsoemanagementservice.script.GroovyExecutor;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.plan.exception.DSOEPlanException;
import com.huawei.dsoe.plan.model.ToscaGraphNode;
import com.huawei.dsoe.plan.service.DSOEPlanService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;

public abstract class ServiceImplBaseProcessor {
    /**
     * Single plan service shared by every processor instance and thread; only calcImplTree uses
     * it.
     */
    private static final DSOEPlanService PLANSERVICE = new DSOEPlanService();

    public void inferFulfillmentTree(ServiceImplementation actualImpl, ServiceImplementation currentImpl, String action)
        throws ServiceException {
        // A null implementation or one without nodes returns before the thread context is touched,
        // so no hook or script runs.
        if ((Objects.isNull(actualImpl)) || (MapUtils.isEmpty(actualImpl.getNodes()))) {
            return;
        }
        // The action stays in the thread context under getScriptActionName() while the node
        // scripts run, and is removed when the walk ends, whether or not it fails.
        ThreadContextTransfer.appendThreadExtParam(this.getScriptActionName(), action);
        try {
            // preProcess runs before the layers are computed, so any change it makes to the nodes
            // is seen by calcImplTree.
            preProcess(actualImpl);
            List<List<Pair<String, NodeInstance>>> implTree = this.calcImplTree(actualImpl);
            // Layers arrive deepest first, and nodes within a layer come in the order decide
            // collected them; each node's script and postProcess finish before the next node
            // starts.
            for (List<Pair<String, NodeInstance>> nodeInstances : implTree) {
                for (Pair<String, NodeInstance> node : nodeInstances) {
                    processNodeInstance(node, actualImpl, currentImpl);
                }
            }
        } finally {
            ThreadContextTransfer.removeThreadExtParam(this.getScriptActionName());
        }
    }


    private void processNodeInstance(Pair<String, NodeInstance> node, ServiceImplementation actualImpl,
                                     ServiceImplementation currentImpl)
        throws ServiceException {
        // The script name comes from the node type metadata under getScriptName(); a blank value
        // or the literal "ignore" skips the script, but postProcess still runs.
        String recoverPolicy = getRecoveryPolicy(node.getValue());
        if ((StringUtils.isNotBlank(recoverPolicy)) && !("ignore".equals(recoverPolicy))) {
            getLogger().warn("<<SYNC>>exe recover script {}:{}:{}", node.getKey(), node.getValue().getType(),
                recoverPolicy);
            // Arguments are the package for script lookup, the script name, the node ID, the node,
            // then the actual and current implementations; an exception from here leaves
            // inferFulfillmentTree and the remaining nodes are not processed.
            GroovyExecutor.execute(node.getValue().getPackageName(),
                recoverPolicy, node.getKey(),
                node.getValue(), actualImpl, currentImpl);
        }
        postProcess(node, actualImpl);
    }

    String getRecoveryPolicy(NodeInstance node) throws ServiceException {
        // Returns null when the schema has no node type for the node or the type has no metadata.
        NodeType nodeType = SchemaHelper.getInstance().getNodeType(node);
        Map<String, String> metadata = nodeType != null ? nodeType.getMetadata() : null;
        return metadata != null ? metadata.get(getScriptName()) : null;
    }

    List<List<Pair<String, NodeInstance>>> calcImplTree(ServiceImplementation implementation) {
        List<List<Pair<String, NodeInstance>>> result = new ArrayList<>();
        try {
            // Only this call can raise DSOEPlanException, so a failure yields an empty list and
            // inferFulfillmentTree then processes no node without an error reaching its caller.
            MutableGraph<ToscaGraphNode> graph = PLANSERVICE.calcSimplexCreateGraph(implementation);
            Map<Integer, List<ToscaGraphNode>> sortedGraph = decide(graph);
            List<Integer> layers = new ArrayList<>(sortedGraph.keySet());
            Collections.sort(layers);
            // Descending level order: with edges A->B and B->C, decide gives {0:[A], 1:[B],
            // 2:[C]}, so the walk visits C, B, A, handling successors before their predecessors.
            Collections.reverse(layers);
            layers.forEach(layer -> {
                List<ToscaGraphNode> layerGraphNodes = sortedGraph.get(layer);
                List<Pair<String, NodeInstance>> layerNodes = new ArrayList<>();
                layerGraphNodes.forEach(layerGraphNode -> {
                    NodeInstance nodeInstance = implementation
                        .getNodeInstance(layerGraphNode.getCurrNodeId());
                    // Graph nodes without a matching instance in the implementation are dropped,
                    // so a layer can be empty but is still added.
                    if (nodeInstance != null) {
                        layerNodes.add(new ImmutablePair<>(layerGraphNode.getCurrNodeId(), nodeInstance));
                    }
                });
                result.add(layerNodes);
            });
        } catch (DSOEPlanException e) {
            getLogger().error("Calc impl tree failed", e);
        }
        return result;
    }

    // Groups graph nodes into levels: each level holds the nodes without predecessors once earlier levels are removed
    private Map<Integer, List<ToscaGraphNode>> decide(MutableGraph<ToscaGraphNode> taskGraph) {
        // Works on a copy because nodes are removed level by level, which leaves the caller's
        // graph intact.
        MutableGraph<ToscaGraphNode> copy = Graphs.copyOf(taskGraph);
        int level = 0;
        Map<Integer, List<ToscaGraphNode>> result = new HashMap<>();

        List<ToscaGraphNode> sameLevel;
        do {
            sameLevel = new LinkedList<>();
            // All current roots are collected before any is removed, so nodes freed by this
            // level's removals land in the next level and not in this one.
            for (ToscaGraphNode tn : copy.nodes()) {
                if (copy.predecessors(tn).isEmpty()) {
                    sameLevel.add(tn);
                }
            }
            if (!sameLevel.isEmpty()) {
                result.put(level, sameLevel);
                for (ToscaGraphNode tn : sameLevel) {
                    copy.removeNode(tn);
                }
            }
            level++;
        } while (!sameLevel.isEmpty());
        return result;
    }

    /**
     * Builds a new implementation by turning this one into a JSON tree and reading it back through
     * JsonObjectConverter.
     */
    public ServiceImplementation clone(ServiceImplementation implementation) throws ServiceException {
        JsonNode implNode = JsonObjectConverter.objToJsonNode(implementation);
        return JsonObjectConverter.jsonNodeToImpl(implNode);
    }

    abstract Logger getLogger();

    abstract String getScriptName();

    abstract void preProcess(ServiceImplementation implementation);

    abstract void postProcess(Pair<String, NodeInstance> node, ServiceImplementation implementation);

    abstract String getScriptActionName();
}
