/*
 * Computes the change graph between a previous and a current service implementation. It compares
 * the two to get a node-id mapping, then builds a node-and-relation graph for each. A fixed
 * sequence of steps then works on one shared PlanCacheMgr and one mutable change graph: create,
 * modify and delete tasks; update resolution; delete back-fill; ordering; and a final terminate
 * step whose result is returned. Delete-related steps run only when some previous node is unmapped
 * or predefined as DELETE. Other entry points expose cycle search and the create-only graph of a
 * single implementation.
 */
package com.huawei.dsoe.plan.service;

import com.google.common.graph.GraphBuilder;
import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.implementation.ServiceImplComparator;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.plan.exception.DSOEPlanException;
import com.huawei.dsoe.plan.model.PlanReq;
import com.huawei.dsoe.plan.model.ToscaGraphNode;
import com.huawei.dsoe.plan.model.ToscaNodeAction;
import com.huawei.dsoe.plan.process.BuildToscaNodeGraph;
import com.huawei.dsoe.plan.process.ResolveCDNodes;
import com.huawei.dsoe.plan.process.ResolveDeleteBackFill;
import com.huawei.dsoe.plan.process.ResolveNodeUpdate;
import com.huawei.dsoe.plan.process.ResolveUCDNodesDepend;
import com.huawei.dsoe.plan.process.TerminateProcess;
import com.huawei.dsoe.plan.process.specific.BuildSimplexCreateGraph;
import com.huawei.dsoe.plan.utils.NodeAndRelation;
import com.huawei.dsoe.plan.utils.PlanCacheMgr;
import com.huawei.dsoe.plan.utils.ToscaGraphChecker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSOEPlanService {
    private static final Logger LOGGER = LoggerFactory.getLogger(DSOEPlanService.class);

    public MutableGraph<ToscaGraphNode> calcChangeGraph(PlanReq planReq) throws DSOEPlanException {
        // A missing request or meta model loader gives null rather than an empty graph.
        if (planReq == null || planReq.getMetaModelLoader() == null) {
            LOGGER.warn("planReq or MetaModelLoader is null");
            return null;
        }

        ServiceImplementation curImpl = planReq.getCurImpl();
        ServiceImplementation prevImpl = planReq.getPrevImpl();

        // A missing map is treated as empty, so checkDeletedNode can call get on it without a null
        // check.
        Map<String, ToscaNodeAction> preDefinedAction = planReq.getPreDefinedAction() != null
                ? planReq.getPreDefinedAction()
                : new HashMap<>();

        ServiceImplComparator comparator = new ServiceImplComparator();
        // Keys are previous node ids. A previous id absent from the keys is what checkDeletedNode
        // counts as deleted.
        Map<String, String> mapping = comparator.compare(prevImpl, curImpl);
        boolean hasDeletedNode = checkDeletedNode(mapping, prevImpl, preDefinedAction);

        LOGGER.warn("calc taskGraph : init");
        BuildToscaNodeGraph buildToscaGraph = new BuildToscaNodeGraph(planReq.getMetaModelLoader());
        NodeAndRelation pGraph = buildToscaGraph.prevGraph(prevImpl, hasDeletedNode, planReq);
        NodeAndRelation cGraph = buildToscaGraph.currGraph(curImpl, planReq);

        LOGGER.warn("calc taskGraph : resolveCDNodes");
        // The same cache goes to every following step, so later steps look up the nodes that
        // earlier steps put there; the order of the steps therefore matters.
        PlanCacheMgr nodeCache = new PlanCacheMgr();
        // Each step below adds to this graph in place, and no step builds its own.
        MutableGraph<ToscaGraphNode> changeGraph = GraphBuilder.directed().allowsSelfLoops(false).build();
        ResolveCDNodes resolveCDNodes = new ResolveCDNodes(nodeCache);
        resolveCDNodes.createTask(cGraph, mapping, changeGraph);
        resolveCDNodes.modifyTask(pGraph, cGraph, mapping, changeGraph);
        // deleteTask is needed only when checkDeletedNode found a node that is unmapped or marked
        // DELETE.
        if (hasDeletedNode) {
            resolveCDNodes.deleteTask(pGraph, mapping, changeGraph);
        }

        LOGGER.warn("calc taskGraph : resolveNodeUpdate");
        ResolveNodeUpdate resolveNodeUpdate = new ResolveNodeUpdate(nodeCache, mapping, pGraph, cGraph, changeGraph);
        resolveNodeUpdate.doProcess();

        LOGGER.warn("calc taskGraph : ResolveDeleteBackFill");
        ResolveDeleteBackFill deleteBackFill = new ResolveDeleteBackFill(nodeCache, pGraph, changeGraph);
        deleteBackFill.doProcess();

        LOGGER.warn("calc taskGraph : resolveUCDNodesDepend");
        ResolveUCDNodesDepend resolveUCDNodesDepend = new ResolveUCDNodesDepend(nodeCache);
        resolveUCDNodesDepend.orderForMake(cGraph, changeGraph);
        // The three delete orderings run in this order. deleteBeforeCreate also takes the
        // replacement map kept by the comparator from the compare call above.
        if (hasDeletedNode) {
            // delete
            resolveUCDNodesDepend.orderForDelete(pGraph, changeGraph);
            // delete before create
            resolveUCDNodesDepend.deleteBeforeCreate(cGraph, pGraph, changeGraph, comparator.getReplaceOld2New());
            // delete before create [policy] phase
            resolveUCDNodesDepend.deleteBeforeCreatePolicy(cGraph, pGraph, changeGraph);
        }

        LOGGER.warn("calc taskGraph : terminateProcess");
        TerminateProcess terminateProcess = new TerminateProcess(prevImpl, curImpl, pGraph, cGraph, nodeCache);
        // The graph returned by the terminate step, not changeGraph itself, is what the caller
        // receives.
        MutableGraph<ToscaGraphNode> graph = terminateProcess.doProcess(changeGraph, planReq.isHideUnChanged());

        LOGGER.warn("calc taskGraph : finished");
        return graph;
    }

    public List<ToscaGraphNode> checkGraphCircle(MutableGraph<ToscaGraphNode> graph) {
        return ToscaGraphChecker.findCycle(graph);
    }

    /**
     * @param impl 部署文件
     * @return 资源创建拓扑图
     * @throws DSOEPlanException DSOE算法执行异常
     */
    public MutableGraph<ToscaGraphNode> calcSimplexCreateGraph(ServiceImplementation impl) throws DSOEPlanException {
        // A new builder is made for each call, so its node cache and self-dependency marker never
        // carry over between requests.
        return new BuildSimplexCreateGraph().doProcess(impl);
    }

    private boolean checkDeletedNode(Map<String, String> mapping, ServiceImplementation prevImpl,
                                     Map<String, ToscaNodeAction> preDefinedAction) {
        // Returns true at the first previous node that is either unmapped or predefined as DELETE.
        // For example, previous nodes {a, b} with mapping {a -> x} give true because b has no
        // mapping. A null implementation or node map means nothing is deleted.
        if (prevImpl != null && prevImpl.getNodes() != null) {
            for (String prevNodeId : prevImpl.getNodes().keySet()) {
                if (!mapping.containsKey(prevNodeId)
                        || ToscaNodeAction.DELETE.equals(preDefinedAction.get(prevNodeId))) {
                    return true;
                }
            }
        }
        return false;
    }
}
