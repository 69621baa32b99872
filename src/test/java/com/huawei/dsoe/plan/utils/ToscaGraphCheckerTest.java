/*
 * Checks cycle finding on directed Guava graphs built from "X>Y" edge strings. Self loops are
 * allowed so that a one-node cycle can be tested too.
 */
package com.huawei.dsoe.plan.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.graph.GraphBuilder;
import com.google.common.graph.MutableGraph;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Cycle detection on the task graph of a plan.
 */
class ToscaGraphCheckerTest {
    private static MutableGraph<String> graph(String... edges) {
        // Guava's default builder refuses self loops, so allowsSelfLoops(true) is needed for the
        // "A>A" edge.
        MutableGraph<String> graph = GraphBuilder.directed().allowsSelfLoops(true).build();
        for (String edge : edges) {
            String[] ends = edge.split(">");
            // one object per node, as the plan's node cache gives
            graph.putEdge(ends[0].intern(), ends[1].intern());
        }
        return graph;
    }

    @Test
    void cycleIsReturnedInEdgeOrderWithoutTheLeadIn() {
        MutableGraph<String> graph = graph("A>B", "B>C", "C>D", "D>B");
        // A leads into the loop but is not on it, so the cycle is B, C, D in edge order, without
        // A.
        assertEquals(Arrays.asList("B", "C", "D"), ToscaGraphChecker.findCycle(graph));
        // Starting from A, which is off the cycle, checkCycle still reports the reachable loop.
        assertTrue(ToscaGraphChecker.checkCycle(graph, "A"));
    }

    @Test
    void acyclicGraphsAndSelfLoops() {
        MutableGraph<String> diamond = graph("A>B", "A>C", "B>D", "C>D");
        // Two paths that both reach D do not form a cycle, so findCycle gives null and checkCycle
        // false.
        assertNull(ToscaGraphChecker.findCycle(diamond));
        assertFalse(ToscaGraphChecker.checkCycle(diamond, "A"));
        // A self loop counts as a cycle of one node.
        assertEquals(Arrays.asList("A"), ToscaGraphChecker.findCycle(graph("A>A")));
    }
}
