/*
 * Assigns each task node a level by repeatedly taking off the nodes that have no remaining
 * predecessors, and groups nodes by that level. The work is done on a copy, so the caller's graph
 * keeps its nodes and edges, though setLevel is written on the node objects both graphs share.
 */
package com.huawei.dsoe.fulfillment.business.refresh;

import com.google.common.graph.Graphs;
import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.model.TaskNode;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GraphTopologySort {
    private static final Logger LOGGER = LoggerFactory.getLogger(GraphTopologySort.class);
    private static final String ERR_CIRCULAR_DEPEND = "There are circular dependence after process includeNodes";

    private GraphTopologySort() {
    }

    /*
     * 按层级对任务图进行拓扑排序，返回层级到节点列表的映射；存在依赖环时抛出异常
     */
    public static Map<Integer, List<TaskNode>> sort(MutableGraph<TaskNode> taskGraph) throws InnerServiceException {
        MutableGraph<TaskNode> copy = Graphs.copyOf(taskGraph);
        int level = 0;
        List<TaskNode> sameLevel;
        Map<Integer, List<TaskNode>> result = new HashMap<>();
        do {
            sameLevel = new LinkedList<>();

            for (TaskNode tn : copy.nodes()) {
                if (copy.predecessors(tn).isEmpty()) {
                    // 标记层级
                    tn.setLevel(level);
                    sameLevel.add(tn);

                }
            }
            if (!sameLevel.isEmpty()) {
                result.put(level, sameLevel);
            }
            // Removal happens after the scan, so a node whose last predecessor is removed in this
            // pass lands on the next level; for A→B, A→C and B→C the levels are A=0, B=1, C=2.
            for (TaskNode tn : sameLevel) {
                copy.removeNode(tn);
            }
            level++;

        } while (!sameLevel.isEmpty());

        // 有依赖环存在
        if (!copy.nodes().isEmpty()) {
            LOGGER.error(ERR_CIRCULAR_DEPEND);
            for (TaskNode tn : copy.nodes()) {
                LOGGER.error("node {} {}, action {}.", tn.getNodeType(), tn.getNodeId(), tn.getActionType());
            }
            throw new InnerServiceException("fulfillment.circle_dependence_error");
        }

        return result;
    }
}
