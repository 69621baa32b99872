/*
 * Detects dependency cycles by a depth-first search that colours a node GRAY while its successors
 * are explored and BLACK once finished. A missing colour means the node is unvisited. Reaching a
 * GRAY node means a cycle: the search unwinds, appending each node on the path, and
 * extractRealCycle trims that list to the cycle itself. One overload works on NodeAndRelation with
 * a filter that chooses which relations count as edges; the others work on a Guava Graph through
 * successors.
 */
package com.huawei.dsoe.plan.utils;

import com.google.common.collect.Maps;
import com.google.common.graph.Graph;
import com.huawei.dsoe.plan.exception.CircularDependencyException;
import com.huawei.dsoe.plan.exception.DSOEPlanException;
import com.huawei.dsoe.plan.model.ToscaNode;
import com.huawei.dsoe.plan.model.ToscaNodeRelation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.commons.collections4.CollectionUtils;

public final class ToscaGraphChecker {

    /**
     * A node with no entry in the state map has not been visited yet.
     */
    private enum VisitState {
        GRAY, BLACK
    }

    private ToscaGraphChecker() {
    }

    /**
     * 对图中存在的 环形依赖进行检查
     *
     * @param graph     tosca graph
     * @param effective 是否仅仅处理关键顺序的边
     * @return 是否存在环形依赖
     * @throws DSOEPlanException 环形依赖异常
     */
    public static boolean checkGraphCircle(NodeAndRelation graph, final boolean effective) throws DSOEPlanException {
        // The method returns false when there is no graph or no cycle, and otherwise throws with
        // the cycle, so it never returns true.
        if (graph == null) {
            return false;
        }
        // With effective set, only relations whose effective() is true are followed; otherwise
        // only property or attribute get_attribute relations count.
        Predicate<ToscaNodeRelation> edgeFilter = new Predicate<ToscaNodeRelation>() {
            @Override
            public boolean test(ToscaNodeRelation t) {
                if (effective) {
                    return t.effective();
                }
                return t.isPropGetAttr() || t.isAttrGetAttr();
            }
        };

        List<ToscaNode> circle = findCycle(graph, edgeFilter);
        if (circle == null) {
            return false;
        }

        throw new CircularDependencyException(circle);
    }

    private static List<ToscaNode> findCycle(NodeAndRelation graph,
            Predicate<ToscaNodeRelation> edgeFilter) {
        Collection<ToscaNode> nodes = graph.nodes();
        if (nodes.isEmpty()) {
            return null;
        }
        // One colour map is shared across all start nodes, so nodes finished from an earlier start
        // are BLACK and skipped, and each node is expanded once at most.
        Map<Object, VisitState> visitState = Maps.newHashMapWithExpectedSize(nodes.size());
        for (ToscaNode node : nodes) {
            // The first cycle found ends the search, and no further cycles are reported.
            List<ToscaNode> circle = findCycleSubGraph(graph, visitState, node, edgeFilter);
            if (circle != null) {
                // 提取真的环状，即开头结尾的节点是相同的
                extractRealCycle(circle);
                return circle;
            }
        }
        return null;
    }
    /*
     * 对定义在graph中的边进行判环。
     * 仅在 graph中存在使用额边时有效；如果边是推导/自推导，则需要包装为一个graph
     */
    public static <N> List<N> findCycle(Graph<N> graph) {
        if (graph == null) {
            return null;
        }

        Set<N> nodes = graph.nodes();
        if (nodes.isEmpty()) {
            return null;
        }

        Map<Object, VisitState> visitState = Maps.newHashMapWithExpectedSize(nodes.size());
        for (N node : nodes) {
            List<N> circle = findCycleSubGraph(graph, visitState, node);
            if (circle != null) {
                // 提取真的环状，即开头结尾的节点是相同的
                extractRealCycle(circle);
                return circle;
            }
        }
        return null;
    }

    /**
     * Returns null when no cycle is reachable from node through filtered edges. Otherwise it
     * returns the revisited node followed by every node on the path back to the first start, so A
     * to B to C to B yields [B, C, B, A].
     */
    private static List<ToscaNode> findCycleSubGraph(NodeAndRelation graph,
            Map<Object, VisitState> visitState, ToscaNode node, Predicate<ToscaNodeRelation> edgeFilter) {
        VisitState state = visitState.get(node);
        if (state == VisitState.BLACK) {
            return null;
        }
        if (state == VisitState.GRAY) {
            // find a cycle. contains start node (first) and end node(self)
            List<ToscaNode> circle = new ArrayList<>();
            circle.add(node);
            return circle;
        }
        // set it as processing
        visitState.put(node, VisitState.GRAY);

        // A null adjacency map means no outgoing edges, so the node goes straight to BLACK.
        Map<ToscaNode, ToscaNodeRelation> adjMap = graph.getAdjMap(node.getNodeId());
        if (adjMap != null) {
            for (Map.Entry<ToscaNode, ToscaNodeRelation> eachEdge : adjMap.entrySet()) {
                if (edgeFilter.test(eachEdge.getValue())) {
                    List<ToscaNode> circle = findCycleSubGraph(graph, visitState, eachEdge.getKey(), edgeFilter);
                    if (circle != null) {
                        // The node is appended after its descendant, so the list runs from the
                        // revisited node back toward the root.
                        circle.add(node);
                        return circle;
                    }
                }
            }
        }
        // finish processing
        visitState.put(node, VisitState.BLACK);
        return null;
    }

    private static <N> List<N> findCycleSubGraph(Graph<N> graph, Map<Object, VisitState> visitState, N node) {
        VisitState state = visitState.get(node);
        if (state == VisitState.BLACK) {
            return null;
        }
        if (state == VisitState.GRAY) {
            // find a cycle. contains start node (first) and end node(self)
            List<N> circle = new ArrayList<>();
            circle.add(node);
            return circle;
        }
        // set it as processing
        visitState.put(node, VisitState.GRAY);

        for (N nextNode : graph.successors(node)) {
            List<N> circle = findCycleSubGraph(graph, visitState, nextNode);
            if (circle != null) {
                circle.add(node);
                return circle;
            }
        }
        // finish processing
        visitState.put(node, VisitState.BLACK);
        return null;
    }

    /**
     * Truncates the list at the second occurrence of its first element and reverses the nodes in
     * between, so the cycle reads in edge order without repeating the revisited node. For example,
     * [B, D, C, B, A] finds B again at index 3, clears to [B, D, C] and swaps to [B, C, D],
     * matching the edges B to C, C to D and D to B. The match is by reference, which works because
     * the same object is appended on both visits.
     */
    private static <N> void extractRealCycle(List<N> circle) {
        N sentinel = circle.get(0);
        int start = 1;
        for (int end = 1; end < circle.size(); ++end) {
            if (sentinel == circle.get(end)) {
                // 丢弃后面部分，并且反转前面部分
                circle.subList(end, circle.size()).clear();
                // After the clear, end indexes the last kept element, which is the inner bound of
                // the reversal.
                --end;
                for (; start < end; ++start, --end) {
                    N temp = circle.get(start);
                    circle.set(start, circle.get(end));
                    circle.set(end, temp);
                }
                break;
            }
        }
    }

    /**
     * 判断从指定的节点是否存在环形依赖
     *
     * @param graph 目标图
     * @param src 指定起点
     * @return 是否存在环形依赖
     */
    public static <N> boolean checkCycle(Graph<N> graph, N src) {
        // Searches only from src, so only cycles reachable from src are found, and the list is
        // left untrimmed since only its presence matters.
        if (graph == null) {
            return false;
        }

        Set<N> nodes = graph.nodes();
        if (nodes.isEmpty()) {
            return false;
        }

        Map<Object, VisitState> visitState = Maps.newHashMapWithExpectedSize(nodes.size());
        // src must be a node of the graph, since Guava successors throws IllegalArgumentException
        // for an unknown node.
        List<N> circle = findCycleSubGraph(graph, visitState, src);
        return CollectionUtils.isNotEmpty(circle);
    }
}
